/*
 * Replays the three employee-file transcripts under runs/search through Transcript.check. Each
 * test passes when its commands print the expected lines in order and no error lines that the
 * transcript does not list.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The employee-file plug-ins, run through the launcher on runs/search/erfile.json. */
class ErFileTest {
    @Test
    void fileTypeGatesItsFieldsAndAsksBeforeASecondDefault() throws Exception {
        Transcript.check("search/erfiletype.run");
    }

    @Test
    void fileListKeepsEmployedPersonsAndRefusesAnUnknownFileType() throws Exception {
        Transcript.check("search/erfilelist.run");
    }

    @Test
    void personLookupNeedsTheUnitAndFillsTheBillFromTheFile() throws Exception {
        Transcript.check("search/f7.run");
    }
}
