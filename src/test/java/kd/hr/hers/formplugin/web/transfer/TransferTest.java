/*
 * Runs seven transfer transcripts under transfer/, one per test method, each passed once to
 * Transcript.check with any exception failing the test. Its file names are hyphenated
 * (in-edit.run, effect-task.run), so the strings must match those names exactly. The in and out
 * list tests both hinge on permission to open the opposite bill, each in its own transcript.
 */
package kd.hr.hers.formplugin.web.transfer;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The transfer part, each job run through the launcher, on the data in runs/transfer/transfer.json. */
class TransferTest {
    @Test
    void transferInBillCascadesTargetOrgAndChecksOnSave() throws Exception {
        Transcript.check("transfer/in-edit.run");
    }

    @Test
    void transferInListOpensTheOutBillOnlyWithItsPermissionAndHidesPanelsInApproval() throws Exception {
        Transcript.check("transfer/in-list.run");
    }

    @Test
    void transferOutListOpensTheInBillOnlyWithItsPermission() throws Exception {
        Transcript.check("transfer/out-list.run");
    }

    @Test
    void transferOutBillPicksPersonChecksAndKeepsRoles() throws Exception {
        Transcript.check("transfer/out-edit.run");
    }

    @Test
    void intraTransferAsksAboutAWaitingBillAndSaves() throws Exception {
        Transcript.check("transfer/intra-edit.run");
    }

    @Test
    void effectTaskEffectsDueBillsAndMovesThePrimaryPost() throws Exception {
        Transcript.check("transfer/effect-task.run");
    }

    @Test
    void basicDataPageOpensItsLists() throws Exception {
        Transcript.check("transfer/basicdata.run");
    }
}
