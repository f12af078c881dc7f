package kd.hr.hers.formplugin.mobile.transfer;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The mobile transfer flow, run through the launcher on runs/mobile-flows/mobtransfer.json. */
class MobileTransferTest {
    @Test
    void newIntentionIsCheckedSavedAndSubmitted() throws Exception {
        Transcript.check("mobile-flows/transfer-intention.run");
    }

    @Test
    void intentionListRefusesANewOneDuringATransferAndOpensTheBill() throws Exception {
        Transcript.check("mobile-flows/transfer-list.run");
    }
}
