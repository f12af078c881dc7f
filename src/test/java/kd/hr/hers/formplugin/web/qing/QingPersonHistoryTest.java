package kd.hr.hers.formplugin.web.qing;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The person history analysis, its data extracted on runs/search/qing.sql. */
class QingPersonHistoryTest {
    @Test
    void analysisTakesTheFilesOfTheOrgValidOnTheDay() throws Exception {
        Transcript.check("search/qing.run");
    }
}
