/*
 * Runs six completeness scenarios, one per test method, by passing a run-file path under complete/
 * to Transcript.check; the Java side asserts nothing itself, so what is verified is decided by
 * that call and the named file. The class holds no fields, so nothing passes between methods
 * through it, and any exception from the call fails its test.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The completeness part, each job run through the launcher, on the data in runs/complete/complete.json. */
class CompleteTest {
    @Test
    void itemListKeepsToManagedOrgs() throws Exception {
        Transcript.check("complete/baseitem.run");
    }

    @Test
    void planListOpensDeletesAndGuardsPresetPlans() throws Exception {
        Transcript.check("complete/plan.run");
    }

    @Test
    void overviewEmbedsItsAnalysesAndNarrowsThemToTheChosenUnit() throws Exception {
        Transcript.check("complete/overview.run");
    }

    @Test
    void nightlyTaskScoresEffectiveFilesAndRebuildsAverages() throws Exception {
        Transcript.check("complete/task.run");
    }

    @Test
    void recheckScoresThePersonAndListsEmptyFields() throws Exception {
        Transcript.check("complete/check.run");
    }

    @Test
    void itemFieldsShareTheItemAndAreStoredWithThePlan() throws Exception {
        Transcript.check("complete/field.run");
    }
}
