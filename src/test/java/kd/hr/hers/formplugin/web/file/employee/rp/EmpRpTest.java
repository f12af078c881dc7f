/*
 * Exercises the employee file's sub-record pages through ten transcripts, each test method handing
 * one path under employee/ to Transcript.check once and letting any exception it throws fail the
 * test. The class has no fields, so the methods share nothing through it; everything a test
 * verifies lives in the named run file and in that call.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee file's sub-record pages (views, lists, edits), run through the launcher on runs/employee/rp.json. */
class EmpRpTest {
    @Test
    void appraisalsListEditAndNeedPermissionToAdd() throws Exception {
        Transcript.check("employee/appraise.run");
    }

    @Test
    void trainingRecordsCountMonthsOnSaveAndNeedPermissionToDelete() throws Exception {
        Transcript.check("employee/train.run");
    }

    @Test
    void protocolsShowAttachmentsAndValidLengthAndSocialSecurityIsSortedByDate() throws Exception {
        Transcript.check("employee/protocol.run");
    }

    @Test
    void contractsAreCountedListedAndCheckedOnSave() throws Exception {
        Transcript.check("employee/contract.run");
    }

    @Test
    void employmentRecordsFormatDatesAndComputeServiceLength() throws Exception {
        Transcript.check("employee/empentrel.run");
    }

    @Test
    void positionsListChartAndEditCountTheirLength() throws Exception {
        Transcript.check("employee/jobrel.run");
    }

    @Test
    void immigrationCardsShowAttachments() throws Exception {
        Transcript.check("employee/immi.run");
    }

    @Test
    void peopleInAPositionOrJobCarryTheirLaborRelation() throws Exception {
        Transcript.check("employee/jobstaff.run");
    }

    /**
     * The history part reads its own history/servicelen.run; this one under employee/ is a
     * separate file, so changing one transcript leaves the other test untouched.
     */
    @Test
    void serviceLengthAndProjectExperienceAreCheckedOnSave() throws Exception {
        Transcript.check("employee/servicelen.run");
    }

    @Test
    void probationShowsRegularizationProbationOrNoData() throws Exception {
        Transcript.check("employee/probation.run");
    }
}
