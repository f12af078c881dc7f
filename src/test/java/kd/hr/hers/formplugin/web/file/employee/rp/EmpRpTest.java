package kd.hr.hers.formplugin.web.file.employee.rp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee file's sub-record pages (views, lists, edits), run through the launcher on runs/employee/rp.json. */
class EmpRpTest {
    @Test
    void appraisalsListEditAndNeedPermissionToAdd() throws Exception {
        Transcript.check("employee/appraise.run");
    }

    @Test
    void trainingRecordsCountMonthsOnSaveAndNeedPermissionToDelete() throws Exception {
        Transcript.check("employee/train.run");
    }

    @Test
    void protocolsShowAttachmentsAndValidLengthAndSocialSecurityIsSortedByDate() throws Exception {
        Transcript.check("employee/protocol.run");
    }
}
