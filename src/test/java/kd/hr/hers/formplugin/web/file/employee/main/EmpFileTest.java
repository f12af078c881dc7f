package kd.hr.hers.formplugin.web.file.employee.main;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee file pages, each job run through the launcher, on the data in runs/employee/emp.json. */
class EmpFileTest {
    @Test
    void fileShowsItsPanelsOrNoDataImagesAndOpensRelatedPages() throws Exception {
        Transcript.check("employee/empfile.run");
    }

    @Test
    void relatedPageShowsTheSuperiorByReportingLineOrOrgLeader() throws Exception {
        Transcript.check("employee/relate.run");
    }

    @Test
    void fileBlocksEditSaveAndCancelUnderPermissionAndPendingChanges() throws Exception {
        Transcript.check("employee/empfileedit.run");
    }
}
