package kd.hr.hers.formplugin.mobile.reg;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The mobile regularization flow, run through the launcher on runs/mobile-flows/mobreg.json. */
class MobileRegTest {
    @Test
    void probationerAppliesWithWorkSummaryAndSeesTheBill() throws Exception {
        Transcript.check("mobile-flows/reg-apply.run");
    }

    @Test
    void regularPersonGetsAMessageAndAnotherEditsTheDraftFromTheList() throws Exception {
        Transcript.check("mobile-flows/reg-other.run");
    }
}
