package kd.hr.hers.formplugin.web.importdata;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The initial import of persons from a sheet, run through the launcher on runs/search/search.json. */
class HRInitPersonImportTest {
    @Test
    void importKeepsANewPersonAndRefusesATakenNumber() throws Exception {
        Transcript.check("search/import.run");
    }
}
