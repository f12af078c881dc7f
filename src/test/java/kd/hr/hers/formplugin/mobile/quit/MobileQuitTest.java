package kd.hr.hers.formplugin.mobile.quit;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The mobile quit flow, run through the launcher on runs/mobile-flows/mobquit.json. */
class MobileQuitTest {
    @Test
    void quitApplicationIsCheckedSubmittedShownAndWithdrawn() throws Exception {
        Transcript.check("mobile-flows/quit-apply.run");
    }

    @Test
    void quitPagesListTheBillsAndShowTheProcessItems() throws Exception {
        Transcript.check("mobile-flows/quit-list.run");
    }
}
