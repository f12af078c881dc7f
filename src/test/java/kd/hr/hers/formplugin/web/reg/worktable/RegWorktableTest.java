/*
 * Runs two workbench transcripts through Transcript.check; the second test then finds the error
 * card's view among the host's views and checks, on its parent grid, that two page cache keys are
 * empty.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import host.Host;
import host.Transcript;
import kd.bos.form.IFormView;

/** The regularization workbench and its cards, run through the launcher on runs/reg/reg.json. */
class RegWorktableTest {
    @Test
    void cardsCountTheUsersWorkAndOpenTheirLists() throws Exception {
        Transcript.check("reg/worktable.run");
    }

    @Test
    void errorCardCountsProbationersWhoQuitAndClosingDropsTheFilterChoices() throws Exception {
        Transcript.check("reg/errorcard.run");
        // The search runs after the transcript so it sees the views left by it; orElseThrow fails
        // the test when no hers_regerrorcard view is found.
        IFormView grid = Host.get().views().stream().filter(v -> v.getFormId().equals("hers_regerrorcard"))
                .findFirst().orElseThrow().getParentView();
        assertNull(grid.getPageCache().get(RegGridPlugin.ADMINORGID));
        assertNull(grid.getPageCache().get(RegGridPlugin.HRBUIDS));
    }
}
