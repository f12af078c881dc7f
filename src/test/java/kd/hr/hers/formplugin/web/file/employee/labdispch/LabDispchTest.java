package kd.hr.hers.formplugin.web.file.employee.labdispch;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The dispatch file list and file, run through the launcher on runs/employee/disp.json. */
class LabDispchTest {
    @Test
    void listTerminatesEligibleArchivesAndOpensFilesByType() throws Exception {
        Transcript.check("employee/labdispch.run");
    }

    @Test
    void fileShowsTerminateWhileTheDispatchRunsAndRefreshesAfterIt() throws Exception {
        Transcript.check("employee/dispchfile.run");
    }
}
