package kd.hr.hers.formplugin.web.reg;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization settings, exam type and tutor forms, run through the launcher on runs/reg/setting.json. */
class RegSettingTest {
    @Test
    void settingsOpenTheirListsAndTutorsShowTheirDepartment() throws Exception {
        Transcript.check("reg/setting.run");
    }
}
