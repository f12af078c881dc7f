package kd.hr.hers.formplugin.web.file.config;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The file page settings lists, run through the launcher on runs/depfile/depfile.json. */
class FileConfigTest {
    @Test
    void previewSettingsAreReadAgainAfterAnOperation() throws Exception {
        Transcript.check("depfile/config.run");
    }
}
