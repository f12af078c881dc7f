/*
 * Checks eight resume cards, each test method handing one path under resume/ to Transcript.check
 * once, with any exception from it failing the test. The Java code asserts nothing further; what a
 * card must show lives in its run file. The class keeps no fields.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The personal resume part, each card run through the launcher, on the data in runs/resume/resume.json. */
class PantalResumeTest {
    @Test
    void personCardsShowHeaderWorkContactEducationTeamAndRadar() throws Exception {
        Transcript.check("resume/person.run");
    }

    /**
     * collaboration.run covers two cards, collaboration and interview, as the method name states,
     * so a failure in this one transcript may point at either card.
     */
    @Test
    void collaborationAndInterviewCardsSwitchTheirTabs() throws Exception {
        Transcript.check("resume/collaboration.run");
    }

    @Test
    void competencyCardShowsTheChosenPositionsScores() throws Exception {
        Transcript.check("resume/ability.run");
    }

    @Test
    void attendanceCardComparesMonthAndYear() throws Exception {
        Transcript.check("resume/attendance.run");
    }

    @Test
    void learningCardShowsOverviewAndRecentCourses() throws Exception {
        Transcript.check("resume/learnskills.run");
    }

    @Test
    void performanceCardCountsRatingsAndSortsTheDetail() throws Exception {
        Transcript.check("resume/performance.run");
    }

    @Test
    void salaryCardShowsComparisonsAndAdjustments() throws Exception {
        Transcript.check("resume/salary.run");
    }

    @Test
    void careerCardEmbedsThePositionRelationPage() throws Exception {
        Transcript.check("resume/career.run");
    }
}
