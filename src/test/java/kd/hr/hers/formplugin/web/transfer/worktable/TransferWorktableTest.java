package kd.hr.hers.formplugin.web.transfer.worktable;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The transfer worktable, run through the launcher on runs/transfer/transfer.json and worktable.json. */
class TransferWorktableTest {
    @Test
    void worktableCardsCountOpenAndFollowTheFilters() throws Exception {
        Transcript.check("transfer/worktable.run");
    }
}
