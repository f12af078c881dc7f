/*
 * Covers the person history pages with twenty-five transcripts under history/, one per test
 * method, each passed once to Transcript.check with any exception failing the test. Most method
 * names end in HistoryListFormatsItsCells, marking transcripts of plain list formatting; the rest
 * name an extra behaviour such as pending-row marks, an audit block or a page reload. The class
 * keeps no fields, so nothing passes between methods through it.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person file history pages (person/hisrp), each run through the launcher on the data in runs/history. */
class PersonHistoryTest {
    @Test
    void depPerformanceFileHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/emppfmfile.run");
    }

    /**
     * Position history and social relation history are the two names that promise pending-row
     * marking; their transcripts are emporgrelall.run and persocialrel.run.
     */
    @Test
    void positionHistoryFormatsCellsAndMarksPendingRows() throws Exception {
        Transcript.check("history/emporgrelall.run");
    }

    @Test
    void depprojectexpHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empproexp.run");
    }

    /**
     * Only the contract history name speaks of blocking a new record while a change awaits audit,
     * so that rule belongs to empcontract.run rather than to the list-formatting transcripts.
     */
    @Test
    void contractHistoryFormatsCellsAndBlocksNewWhileAChangeAwaitsAudit() throws Exception {
        Transcript.check("history/empcontract.run");
    }

    @Test
    void empImmiRecordHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empimmrec.run");
    }

    @Test
    void empProtocolHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empprotocol.run");
    }

    @Test
    void empTrainFileHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/emptrainfile.run");
    }

    @Test
    void empappraiseHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empappraise.run");
    }

    @Test
    void empentrelHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empentrel.run");
    }

    @Test
    void empjobrelHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/empjobrel.run");
    }

    @Test
    void perInsuranceHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perinsurance.run");
    }

    /**
     * The language history name covers two outcomes in one transcript, opening the edit-all page
     * and hiding it when there are no records, so perlgability.run has to hold both cases.
     */
    @Test
    void languageHistoryOpensEditAllOrHidesItWithoutRecords() throws Exception {
        Transcript.check("history/perlgability.run");
    }

    @Test
    void perPerextcertifyHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perextcer.run");
    }

    @Test
    void perProSkillEvaluHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perproskival.run");
    }

    @Test
    void perProtitleHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perprotitle.run");
    }

    @Test
    void rewardHistoryFormatsCellsAndFiltersByRecordFlag() throws Exception {
        Transcript.check("history/perrprecord.run");
    }

    @Test
    void perWorkExpHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perworkexp.run");
    }

    @Test
    void perocpqualHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perocpqual.run");
    }

    @Test
    void perpractqualHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/perpractqual.run");
    }

    @Test
    void socialRelationHistoryFormatsCellsAndMarksPendingRows() throws Exception {
        Transcript.check("history/persocialrel.run");
    }

    @Test
    void personEduHistoryListFormatsItsCells() throws Exception {
        Transcript.check("history/pereduexp.run");
    }

    /**
     * history/hobby.run and history/servicelen.run are distinct from person-rp/hobby.run and
     * employee/servicelen.run used by other classes; each test reads only its own path.
     */
    @Test
    void hobbyHistoryShowsLabelsAndStatusAndAddReloadsThePage() throws Exception {
        Transcript.check("history/hobby.run");
    }

    @Test
    void serviceLengthHistoryEditsAndReloadsThePage() throws Exception {
        Transcript.check("history/servicelen.run");
    }

    @Test
    void credentialHistoryCardsWithStatusOrNoDataAndPreview() throws Exception {
        Transcript.check("history/percrehis.run");
    }

    @Test
    void immigrationHistoryCardsWithStatusOrNoData() throws Exception {
        Transcript.check("history/immigration.run");
    }
}
