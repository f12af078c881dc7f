package kd.hr.hers.formplugin.web.reg.exam;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization exam, started from the employee's file page, run through the launcher on runs/reg/reg.json. */
class RegExamTest {
    @Test
    void examSendsTheTemplateItemsAndShowsTheirScores() throws Exception {
        Transcript.check("reg/exam.run");
    }

    @Test
    void replyListsTheItemsByTypeAndKeepsTheStars() throws Exception {
        Transcript.check("reg/examreply.run");
    }
}
