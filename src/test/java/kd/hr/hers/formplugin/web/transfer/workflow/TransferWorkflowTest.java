package kd.hr.hers.formplugin.web.transfer.workflow;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The transfer workflow plug-ins, run through the launcher on runs/transfer/transfer.json. */
class TransferWorkflowTest {
    @Test
    void workflowNamesTheProcessAfterTheBill() throws Exception {
        Transcript.check("transfer/workflow.run");
    }
}
