package kd.hr.hers.formplugin.web.file.person.worktable.filechange;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The file change bills (person/worktable/filechange), run through the launcher on runs/person/filechange.json. */
class FileChangeTest {
    @Test
    void changeBillsAreApprovedOrReturnedOnlyWhenSubmittedAndOpenWithTheirChanges() throws Exception {
        Transcript.check("person/filechange.run");
    }
}
