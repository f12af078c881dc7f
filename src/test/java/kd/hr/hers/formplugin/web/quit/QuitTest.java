/*
 * Exercises the quit part through sixteen transcripts under quit/, one per test method, each
 * passed once to Transcript.check with any exception failing the test. QuitFileTest reads its own
 * files from the same quit/ folder, so names such as file.run, fileview.run and filetrans.run
 * belong to that class, not this one. No fields are declared, so methods share nothing through the
 * class.
 */
package kd.hr.hers.formplugin.web.quit;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The quit part, each job run through the launcher, on the data in runs/quit/quit.json. */
class QuitTest {
    @Test
    void agentApplicationChecksThePersonAndDatesAndMatchesAPlan() throws Exception {
        Transcript.check("quit/agent.run");
    }

    /**
     * agent2.run is a separate transcript from agent.run: the first test covers the checks on the
     * agent application, this one the fast quit path through submit and effect.
     */
    @Test
    void fastQuitConfirmsAndRunsSubmitAndEffect() throws Exception {
        Transcript.check("quit/agent2.run");
    }

    @Test
    void listChecksStatusesAndOpensBillsUrgeAndTransfer() throws Exception {
        Transcript.check("quit/list.run");
    }

    @Test
    void detailNeedsPermissionsAndTransfersWithAReason() throws Exception {
        Transcript.check("quit/view.run");
    }

    @Test
    void personCardShowsTheRecordsOrTheQuitLabourState() throws Exception {
        Transcript.check("quit/panel.run");
    }

    @Test
    void basicDataPageOpensListsAndTheProcessGetsASubject() throws Exception {
        Transcript.check("quit/basic.run");
    }

    @Test
    void planListGuardsDeletesAndThePlanEditsItsLinks() throws Exception {
        Transcript.check("quit/plan.run");
    }

    /**
     * The schedule task transcript is quit/task.run; the completeness part keeps its own
     * complete/task.run, so the two never share a file.
     */
    @Test
    void scheduleTaskEffectsTheBillsThatAreDue() throws Exception {
        Transcript.check("quit/task.run");
    }

    @Test
    void retainingFromTheApplicationStopsBothBills() throws Exception {
        Transcript.check("quit/urge.run");
    }

    /**
     * urge2.run pairs with urge.run: retaining from the application and retaining from the
     * handling list are checked in separate transcripts.
     */
    @Test
    void retainingFromTheHandlingListNeedsOneBillInHandling() throws Exception {
        Transcript.check("quit/urge2.run");
    }

    @Test
    void certificatePrintsOnlyBillsPendingEffectOrQuit() throws Exception {
        Transcript.check("quit/print.run");
    }

    @Test
    void handlingChecksTheActualDatesAndConfirmsTheQuit() throws Exception {
        Transcript.check("quit/transact.run");
    }

    @Test
    void collaborationLinkIsSignedAndTheApplierToldWhenAllAreDone() throws Exception {
        Transcript.check("quit/colla.run");
    }

    @Test
    void approvalPageCopiesTheFirstRowAndShowsTheCard() throws Exception {
        Transcript.check("quit/approve.run");
    }

    @Test
    void handlingListCountsSignedLinksAndFiltersByStatus() throws Exception {
        Transcript.check("quit/showlist.run");
    }

    @Test
    void personPageFillsFieldsAndLabelsFromTheOpenersMap() throws Exception {
        Transcript.check("quit/personinfo.run");
    }

    @Test
    void collaborationListShowsTheHandlersLinksWithTheirBillAndApplier() throws Exception {
        Transcript.check("quit/collashow.run");
    }
}
