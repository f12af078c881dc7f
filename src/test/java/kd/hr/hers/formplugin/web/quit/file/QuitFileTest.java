/*
 * Checks the quit files through seven transcripts stored under quit/ beside QuitTest's, one per
 * test method, each passed once to Transcript.check with any exception failing the test.
 */
package kd.hr.hers.formplugin.web.quit.file;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The quit files, each job run through the launcher, on the data in runs/quit/file.json. */
class QuitFileTest {
    @Test
    void listAddsLabelsAndKeyEventsToTheSelectedFiles() throws Exception {
        Transcript.check("quit/file.run");
    }

    @Test
    void adminOrgChangeChecksTheOrgAndDateAndTheTaskEffectsItLater() throws Exception {
        Transcript.check("quit/chgorg.run");
    }

    @Test
    void detailShowsTheFileAndChangesTheContact() throws Exception {
        Transcript.check("quit/fileview.run");
    }

    /**
     * chgorg2.run follows chgorg.run for several files at once, counting them by outcome, while
     * chgorg.run covers one change and its later effect by task.
     */
    @Test
    void severalFilesAreCountedByOutcomeBeforeTheChange() throws Exception {
        Transcript.check("quit/chgorg2.run");
    }

    @Test
    void departmentChangeIsRecordedOnTheFile() throws Exception {
        Transcript.check("quit/deprec.run");
    }

    @Test
    void postsPageFoldsEachRelationAndTheListMarksGaps() throws Exception {
        Transcript.check("quit/posorg.run");
    }

    @Test
    void handlingPageShowsTheBillAndOpensIt() throws Exception {
        Transcript.check("quit/filetrans.run");
    }
}
