/*
 * Checks the retirement part through eight transcripts under retire/, one per test method, each
 * passed once to Transcript.check with any exception failing the test. The class keeps no fields.
 * retire/chgorg.run is separate from quit/chgorg.run and quit/chgorg2.run; here one transcript
 * carries both the single-file check and the count over several files.
 */
package kd.hr.hers.formplugin.web.retire;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The retirement part, each job run through the launcher, on the data in runs/retire/retire.json. */
class RetireTest {
    @Test
    void applicationChecksThePersonAndDatesAndTheListSubmitsTheFitBills() throws Exception {
        Transcript.check("retire/apply.run");
    }

    @Test
    void filesGetKeyEventsAndWelfareRecordsInBulkAndEachEmployeesListEditsThem() throws Exception {
        Transcript.check("retire/keyinfo.run");
    }

    @Test
    void handlingChecksTheLastWorkDayAndConfirmsOrEffectsTheRetirement() throws Exception {
        Transcript.check("retire/manage.run");
    }

    @Test
    void endingNeedsABillInHandlingAndVoidsItsApplication() throws Exception {
        Transcript.check("retire/end.run");
    }

    @Test
    void adminOrgChangeChecksOneFileAndCountsSeveral() throws Exception {
        Transcript.check("retire/chgorg.run");
    }

    @Test
    void peopleNearRetirementStartAnApplicationFromTheirFile() throws Exception {
        Transcript.check("retire/pre.run");
    }

    @Test
    void filePageShowsTheRetirementAndChangesTheOrg() throws Exception {
        Transcript.check("retire/fileview.run");
    }

    @Test
    void basicDataPageOpensTheListsOfRetirementBaseData() throws Exception {
        Transcript.check("retire/basic.run");
    }
}
