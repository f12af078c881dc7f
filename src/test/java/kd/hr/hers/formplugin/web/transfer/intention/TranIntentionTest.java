/*
 * Runs four transfer intention scenarios, each test passing one run script under transfer/ to
 * Transcript.check; a test fails only when that call throws.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The transfer intention part, each job run through the launcher on runs/transfer/transfer.json. */
class TranIntentionTest {
    @Test
    void acceptingAnIntentionChangesTypeAndOpensAFilledTransferBill() throws Exception {
        // Any exception from check passes through the throws clause, so JUnit reports it as this
        // test's failure.
        Transcript.check("transfer/intention-bill.run");
    }

    @Test
    void intentionWithABillLeadsToItAndDecliningKeepsTheReason() throws Exception {
        Transcript.check("transfer/intention-cancel.run");
    }

    @Test
    void intentionListDeclinesOneWaitingIntention() throws Exception {
        Transcript.check("transfer/intention-list.run");
    }

    @Test
    void savedTransferBillIsWrittenBackOnItsIntention() throws Exception {
        Transcript.check("transfer/intention-accept.run");
    }
}
