package kd.hr.hers.formplugin.web.reg;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The regularization trace timeline, run through the launcher on runs/reg/reg.json. */
class RegTraceTest {
    @Test
    void timelineListsTracesOldestFirstOrEmptiesTheContent() throws Exception {
        Transcript.check("reg/trace.run");
    }
}
