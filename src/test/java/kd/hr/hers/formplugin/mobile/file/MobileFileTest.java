/*
 * Replays the transcripts under runs/mobile-file, one or two per test, through Transcript.check. A
 * test passes only when every command prints its expected lines in order and no error line appears
 * that the transcript does not ask for. The output that check returns is not used.
 */
package kd.hr.hers.formplugin.mobile.file;

import org.junit.jupiter.api.Test;

import host.Transcript;

/**
 * The mobile file part, each job run through the launcher, on the data in runs/mobile-file/file.json
 * (home.json for the guide's file home).
 */
class MobileFileTest {
    @Test
    void mainPageShowsTheHeaderAndOneCardPerConfiguredEntity() throws Exception {
        Transcript.check("mobile-file/main.run");
    }

    @Test
    void cardsOpenTheirShowPagesWithEffectiveAndChangedRecords() throws Exception {
        Transcript.check("mobile-file/cards.run");
    }

    @Test
    void educationChangesGoIntoTheChangeBill() throws Exception {
        Transcript.check("mobile-file/edu.run");
    }

    @Test
    void newCertificateIsCheckedThenWaitsInTheChangeBill() throws Exception {
        Transcript.check("mobile-file/percre.run");
    }

    /**
     * The two transcripts run one after the other; if relation.run fails, the assertion error ends
     * the test and relation-new.run is not run.
     */
    @Test
    void relationCardsOpenTheLabourRelationAndThePositionHistory() throws Exception {
        Transcript.check("mobile-file/relation.run");
        Transcript.check("mobile-file/relation-new.run");
    }

    @Test
    void hobbyListTogglesHobbiesAndRefusesAnEmptyChoice() throws Exception {
        Transcript.check("mobile-file/hobby.run");
    }

    @Test
    void changeBillIsCheckedThenSubmittedOrDiscarded() throws Exception {
        Transcript.check("mobile-file/change.run");
    }

    /**
     * The submitted-bill transcript runs first; first.run is reached only when it passes.
     */
    @Test
    void submittedBillLocksTheCardsAndFirstChangeOpensABill() throws Exception {
        Transcript.check("mobile-file/submitted.run");
        Transcript.check("mobile-file/first.run");
    }

    /**
     * complete.run and complete-full.run are checked in that order, and the first failure stops
     * the test.
     */
    @Test
    void completenessCardListsTheItemsToComplete() throws Exception {
        Transcript.check("mobile-file/complete.run");
        Transcript.check("mobile-file/complete-full.run");
    }

    /**
     * Two transcripts cover the file home; a failure in home.run leaves home-two.run unchecked.
     */
    @Test
    void fileHomeShowsItsCardsAndSavesTheContact() throws Exception {
        Transcript.check("mobile-file/home.run");
        Transcript.check("mobile-file/home-two.run");
    }

    @Test
    void fileHomeEducationIsReadManagedAndAdded() throws Exception {
        Transcript.check("mobile-file/homeedu.run");
    }

    @Test
    void baseInfoIsCheckedAndItsChangesShowOnTheCheckPage() throws Exception {
        Transcript.check("mobile-file/baseinfo.run");
    }

    @Test
    void schemeListDeletesOnlySavedSchemes() throws Exception {
        Transcript.check("mobile-file/cnflist.run");
    }

    /**
     * cnfbill.run and cnfmove.run run in sequence, so a failure while saving stops the test before
     * the move transcript.
     */
    @Test
    void schemeFieldsAreMovedAndTheSchemeSaved() throws Exception {
        Transcript.check("mobile-file/cnfbill.run");
        Transcript.check("mobile-file/cnfmove.run");
    }

    @Test
    void staticBaseInfoPageShowsTheConfiguredFieldsUnderTheirHersNames() throws Exception {
        Transcript.check("mobile-file/personbaseinfo.run");
    }

    @Test
    void educationImagesAreUploadedRemovedAndKeptUnderTheRecord() throws Exception {
        Transcript.check("mobile-file/images.run");
    }

    @Test
    void schemeAddsEntitiesOnceAndMovesBaseInfoFieldsUpAndDown() throws Exception {
        Transcript.check("mobile-file/cnfadd.run");
    }

    @Test
    void copiedSchemeSavesCopiesOfTheFieldRows() throws Exception {
        Transcript.check("mobile-file/cnfcopy.run");
    }

    @Test
    void newProjectNeedsItsStartBeforeItsEnd() throws Exception {
        Transcript.check("mobile-file/proexp.run");
    }
}
