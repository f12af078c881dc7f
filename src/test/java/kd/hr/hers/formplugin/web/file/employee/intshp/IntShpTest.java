package kd.hr.hers.formplugin.web.file.employee.intshp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The internship part, each job run through the launcher, on the data in runs/intshp/intshp.json. */
class IntShpTest {
    @Test
    void listActionsCheckPermissionAndStateThenWriteTheInternship() throws Exception {
        Transcript.check("intshp/list.run");
    }

    @Test
    void fileShowsItsPagesAndItsToolbarChangesTheInternship() throws Exception {
        Transcript.check("intshp/file.run");
    }

    @Test
    void severalFilesGoThroughTheConfirmPageToTheFittingOnes() throws Exception {
        Transcript.check("intshp/confirm.run");
    }
}
