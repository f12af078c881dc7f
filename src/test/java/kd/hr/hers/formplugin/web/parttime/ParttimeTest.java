/*
 * Runs six part-time transcripts under parttime/, one per test method, each passed once to
 * Transcript.check so that an exception fails the test. Its file-list.run path uses a hyphen where
 * most names do not; the string must match the file name exactly. The same folder also holds
 * regular.run and testmodel.run, read by RegularTest.
 */
package kd.hr.hers.formplugin.web.parttime;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The part-time part, each job run through the launcher, on the data in runs/parttime. */
class ParttimeTest {
    @Test
    void fileListEndsPartTimeOneByOneOrThroughTheTipsPage() throws Exception {
        Transcript.check("parttime/file-list.run");
    }

    @Test
    void tasksTakeBillsWhoseDateHasComeAndTheWorkflowNamesTheProcess() throws Exception {
        Transcript.check("parttime/tasks.run");
    }

    @Test
    void fileShowsPositionsAndKeyEventsAndEndsThePartTime() throws Exception {
        Transcript.check("parttime/file.run");
    }

    @Test
    void relatePanelShowsTheSuperiorAndAttachmentsAreKeptOnTheFile() throws Exception {
        Transcript.check("parttime/attach.run");
    }

    @Test
    void applicationFillsThePrimaryPositionChecksDatesAndNeedsAPosition() throws Exception {
        Transcript.check("parttime/apply.run");
    }

    @Test
    void workRolesFollowThePositionAndKeepItsOwnRole() throws Exception {
        Transcript.check("parttime/workrole.run");
    }
}
