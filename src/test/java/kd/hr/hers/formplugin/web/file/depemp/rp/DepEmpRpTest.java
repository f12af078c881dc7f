/*
 * Replays four record-page transcripts under runs/depfile through Transcript.check. Each test
 * fails on a missing or out-of-order expected line, or on an error line that its transcript does
 * not expect; the returned output is ignored.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The department file's record pages, run through the launcher on runs/depfile/depfile.json. */
class DepEmpRpTest {
    @Test
    void recordViewsEmbedThePersonsListsAndCountPerformanceLevels() throws Exception {
        Transcript.check("depfile/views.run");
    }

    @Test
    void leaveChartAndListFollowTheChosenYear() throws Exception {
        Transcript.check("depfile/holiday.run");
    }

    @Test
    void positionHistoryCountsChangesAndSavesTheServiceLength() throws Exception {
        Transcript.check("depfile/deprel.run");
    }

    @Test
    void entryAndDimissionTimelineOrNoData() throws Exception {
        Transcript.check("depfile/apply.run");
    }
}
