package kd.hr.hers.formplugin.web.file;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The file attachment page, run through the launcher on runs/depfile/depfile.json. */
class FileAttachTest {
    @Test
    void attachmentsOfTheRelationsFileAreShownAndUploaded() throws Exception {
        Transcript.check("depfile/attach.run");
    }
}
