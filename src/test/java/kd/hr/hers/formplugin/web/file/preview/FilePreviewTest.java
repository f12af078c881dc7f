package kd.hr.hers.formplugin.web.file.preview;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee file preview (web/file/preview), run through the launcher on runs/preview/preview.json. */
class FilePreviewTest {
    @Test
    void previewShowsEachConfiguredPageMarksWaitingChangesAndShowsTheirDetail() throws Exception {
        Transcript.check("preview/preview.run");
    }
}
