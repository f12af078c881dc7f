package kd.hr.hers.formplugin.web.transfer.person;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The transfer person list, run through the launcher on runs/transfer/transfer.json. */
class TransferPersonTest {
    @Test
    void personListPresetsTheTypeAndOpensBillsItMayShow() throws Exception {
        Transcript.check("transfer/person-list.run");
    }
}
