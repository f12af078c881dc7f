package kd.hr.hers.formplugin.web.reg.ask;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization ask, started from the employee's file page, run through the launcher on runs/reg/reg.json. */
class RegAskTest {
    @Test
    void askIsSentToTheTickedPeopleThenUrgedAndRetracted() throws Exception {
        Transcript.check("reg/ask.run");
    }

    @Test
    void replyShowsTheProbationAndKeepsTheComment() throws Exception {
        Transcript.check("reg/askreply.run");
    }
}
