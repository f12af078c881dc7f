/*
 * Each test replays one transcript under runs/mobile through Transcript.check. Transcript.check
 * runs the transcript's commands through the launcher and fails when an expected line is missing
 * or out of order, or when an error line appears that the transcript does not list. What each test
 * checks is defined in its .run file, and the output that check returns is not used.
 */
package kd.hr.hers.formplugin.mobile;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The mobile home part, each job run through the launcher, on the data in runs/mobile/home.json. */
class MobileHomeTest {
    @Test
    void mainPageShowsThePersonAndOpensItsMenus() throws Exception {
        Transcript.check("mobile/mainpage.run");
    }

    @Test
    void mainPageBranchesOnStartDateCompletenessAndQuitBill() throws Exception {
        Transcript.check("mobile/mainpage-other.run");
    }

    @Test
    void applyProgressShowsUnfinishedRecords() throws Exception {
        Transcript.check("mobile/progress.run");
    }

    @Test
    void businessRecordListOpensTheBillOfATappedRow() throws Exception {
        Transcript.check("mobile/buzrecord.run");
    }

    @Test
    void myHrbpShowsFiveCardsAndStartsChats() throws Exception {
        // The five-card count is asserted by the expected lines in hrbp.run, not in this class.
        Transcript.check("mobile/hrbp.run");
    }

    @Test
    void sendPageNeedsPhoneAndCode() throws Exception {
        // Here the expected errors for a missing phone or code are listed in the transcript, which
        // is what lets those error lines pass.
        Transcript.check("mobile/send.run");
    }

    @Test
    void passwordPageMovesFocusAndConfirms() throws Exception {
        Transcript.check("mobile/password.run");
    }

    @Test
    void successPageLeadsToPasswordEntry() throws Exception {
        Transcript.check("mobile/success.run");
    }

    @Test
    void passwordEntryOpensSalaryOrSend() throws Exception {
        Transcript.check("mobile/pwd.run");
    }

    @Test
    void salaryPageOpensHistory() throws Exception {
        Transcript.check("mobile/salary.run");
    }

    @Test
    void regularPageSubmitsAndCloses() throws Exception {
        Transcript.check("mobile/regular.run");
    }

    @Test
    void mobileListTogglesTheSalaryLabel() throws Exception {
        Transcript.check("mobile/moblist.run");
    }

    @Test
    void moreFunctionsEntersQuitOrShowsNotOpen() throws Exception {
        Transcript.check("mobile/more.run");
    }

    @Test
    void relatePanelShowsTheTappedPage() throws Exception {
        Transcript.check("mobile/relate.run");
    }
}
