package kd.hr.hers.formplugin.web.reg.applybill;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization bill, its list and the submit dialog, run through the launcher on runs/reg/reg.json. */
class RegApplyBillTest {
    @Test
    void billFillsFromTheEmploymentChecksDatesAndConfirmsOtherBills() throws Exception {
        Transcript.check("reg/applybill.run");
    }

    @Test
    void listSubmitOfSeveralBillsCountsWhatCanBeSubmitted() throws Exception {
        Transcript.check("reg/message.run");
    }
}
