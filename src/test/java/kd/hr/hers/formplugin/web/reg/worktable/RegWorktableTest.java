package kd.hr.hers.formplugin.web.reg.worktable;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization workbench and its cards, run through the launcher on runs/reg/reg.json. */
class RegWorktableTest {
    @Test
    void cardsCountTheUsersWorkAndOpenTheirLists() throws Exception {
        Transcript.check("reg/worktable.run");
    }
}
