/*
 * Runs twenty transcripts of the person sub-record pages, one per test method, each a path under
 * person-rp/ passed once to Transcript.check; an exception from that call fails the test, and
 * nothing else is asserted in Java. No fields are declared, so no data moves between methods
 * through the class.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person sub-records part, each job run through the launcher, on the data in runs/person-rp/rp.json. */
class PersonRpTest {
    @Test
    void workExperienceListsFormatsSavesAndNeedsPermission() throws Exception {
        Transcript.check("person-rp/workexp.run");
    }
    @Test
    void managementRelationsListAndSaveTheirLength() throws Exception {
        Transcript.check("person-rp/managerel.run");
    }

    @Test
    void bankCardsShowAsCardsOpenDeleteAndNeedPermission() throws Exception {
        Transcript.check("person-rp/bankcard.run");
    }

    /**
     * Bank card history has its own bankcardhis.run beside bankcard.run, so the card list and its
     * history are checked apart and can fail separately.
     */
    @Test
    void bankCardHistoryMarksPendingCardsOrShowsNoData() throws Exception {
        Transcript.check("person-rp/bankcardhis.run");
    }
    @Test
    void credentialsShowAsCardsAndTheirSaveChecksMajorDatesAndIdNumber() throws Exception {
        Transcript.check("person-rp/credential.run");
    }
    @Test
    void educationListsShowsAttachmentsAndKeepsOneHighestDegree() throws Exception {
        Transcript.check("person-rp/education.run");
    }
    @Test
    void externalCertificatesListOnlyThePersonsAndCheckValidity() throws Exception {
        Transcript.check("person-rp/extcertify.run");
    }
    /**
     * person-rp/hobby.run is distinct from history/hobby.run in PersonHistoryTest; only this one
     * is named for the view permission and grouping by type.
     */
    @Test
    void hobbiesGroupByTypeOrShowNoDataAndNeedViewPermission() throws Exception {
        Transcript.check("person-rp/hobby.run");
    }
    @Test
    void immigrationDocumentsShowAsCardsAndTheirSaveChecksDates() throws Exception {
        Transcript.check("person-rp/immigration.run");
    }

    /**
     * Several names here state date-order rules: start not after end for records abroad, ordered
     * dates for practice qualifications and engagements, receive before send for personal files;
     * each rule sits in its own transcript.
     */
    @Test
    void recordAbroadNeedsStartNotAfterEnd() throws Exception {
        Transcript.check("person-rp/recordabroad.run");
    }
    @Test
    void insuranceListsPoliciesWithTheirStatus() throws Exception {
        Transcript.check("person-rp/insurance.run");
    }

    @Test
    void occupationalQualificationsListOnlyThePersonsAndNeedPermissionToDelete() throws Exception {
        Transcript.check("person-rp/ocpqual.run");
    }

    @Test
    void practiceQualificationsKeepTheirDatesInOrder() throws Exception {
        Transcript.check("person-rp/practqual.run");
    }

    @Test
    void professionalTitlesShowTheirTypeAndKeepEngagementsInOrder() throws Exception {
        Transcript.check("person-rp/protitle.run");
    }

    @Test
    void skillEvaluationsShowAndSaveTheEngagementLength() throws Exception {
        Transcript.check("person-rp/proskill.run");
    }

    @Test
    void personalFilesKeepReceiveBeforeSend() throws Exception {
        Transcript.check("person-rp/personalfiles.run");
    }
    @Test
    void languagesFollowTheirFamiliarityAndAreEditedAllAtOnce() throws Exception {
        Transcript.check("person-rp/language.run");
    }
    @Test
    void rewardsAndPunishmentsLinkTheirFieldsAndCheckFlagAndDates() throws Exception {
        Transcript.check("person-rp/rewpnm.run");
    }
    @Test
    void socialRelationsListOnlyThePersonsAndCheckPhoneAndDocument() throws Exception {
        Transcript.check("person-rp/socialrel.run");
    }
    /**
     * person-rp/contact.run differs from person/contact.run in PersonMainTest; this one is named
     * for showing the current version and checking what the editors save.
     */
    @Test
    void contactPageShowsTheCurrentVersionAndItsEditorsCheckWhatTheySave() throws Exception {
        Transcript.check("person-rp/contact.run");
    }
}
