package kd.hr.hers.formplugin.web.reg;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The probation list and the result fix dialog, run through the launcher on runs/reg/reg.json. */
class RegProbationListTest {
    @Test
    void buttonsCheckPermissionStatusAndQuitBeforeOpeningTheirForms() throws Exception {
        Transcript.check("reg/probation.run");
    }

    @Test
    void resultFixNeedsAReasonAndPutsTheEmployeeBackOnProbation() throws Exception {
        Transcript.check("reg/resultfix.run");
    }

    @Test
    void confirmCountsWhoIsSentWithAndWithoutTheAskedAlready() throws Exception {
        Transcript.check("reg/confirm.run");
    }
}
