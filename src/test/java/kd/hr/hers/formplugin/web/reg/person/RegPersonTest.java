package kd.hr.hers.formplugin.web.reg.person;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee's regularization file page and its sections, run through the launcher on runs/reg/reg.json. */
class RegPersonTest {
    @Test
    void filePageFollowsTheStatusAndKeepsKeyEvents() throws Exception {
        Transcript.check("reg/personview.run");
    }

    @Test
    void attachmentsAreKeptOnTheFileUnlessRegular() throws Exception {
        Transcript.check("reg/attach.run");
    }
}
