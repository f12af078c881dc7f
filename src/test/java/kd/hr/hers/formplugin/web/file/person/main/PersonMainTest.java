/*
 * Drives fourteen transcripts of the person file pages, each a path under person/ handed to
 * Transcript.check once, with any exception from that call failing the test. The person/ folder is
 * also read by PersonWorktableTest and PersonFileTest, so a file name added here must not clash
 * with theirs. No fields exist, so methods share nothing through the class.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person file pages (person/main), each job run through the launcher on the data in runs/person. */
class PersonMainTest {
    @Test
    void commonHeaderShowsPersonTagsAndUpToTwoSuperiors() throws Exception {
        Transcript.check("person/common.run");
    }

    /**
     * person/contact.run here differs from person-rp/contact.run in PersonRpTest; the two contact
     * transcripts are separate files and can fail separately.
     */
    @Test
    void contactPageShowsFieldsAndEmergencyContactAndUpdateSaves() throws Exception {
        Transcript.check("person/contact.run");
    }

    @Test
    void laborContractShowsYearsOnlyForAFixedTerm() throws Exception {
        Transcript.check("person/labor.run");
    }

    @Test
    void educationListShowsHighestDegreeAndUpdateTiesFreeTextToOtherSchool() throws Exception {
        Transcript.check("person/edu.run");
    }

    @Test
    void dynamicRecordsOpenTheirPageTheChatAndTheDetailList() throws Exception {
        Transcript.check("person/dynrec.run");
    }

    @Test
    void credentialCardFollowsTheTypeAndOpensItsAttachments() throws Exception {
        Transcript.check("person/percre.run");
    }

    @Test
    void prewarningHidesItsPanel() throws Exception {
        Transcript.check("person/prewarning.run");
    }

    @Test
    void photoWordLabelShowsItsPageInTheMainPanel() throws Exception {
        Transcript.check("person/photoword.run");
    }

    @Test
    void jobStructureButtonsAndTaskDoNothingYet() throws Exception {
        Transcript.check("person/jobcount.run");
    }

    @Test
    void baseInfoLoadsPropertiesNeedsModifyRightAndDerivesFromBirthday() throws Exception {
        Transcript.check("person/personinfo.run");
    }

    /**
     * personupdate.run is a separate transcript from personinfo.run: the earlier test is named for
     * loading and the modify right, this one for writing the correction back on save.
     */
    @Test
    void baseInfoCorrectionWritesBackOnSave() throws Exception {
        Transcript.check("person/personupdate.run");
    }

    @Test
    void familyMemberSavedFromTheListGetsPersonAndPrimaryFile() throws Exception {
        Transcript.check("person/autoset.run");
    }

    @Test
    void honorSavedFromAPageGetsPersonOrStopsOnAChangeAwaitingAudit() throws Exception {
        Transcript.check("person/autosetdyn.run");
    }

    @Test
    void preFilePageShowsThePersonTakesAHeadImageAndOpensThePreviewWithItsRight() throws Exception {
        Transcript.check("person/fileinfo.run");
    }
}
