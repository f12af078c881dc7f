/*
 * Replays three transcripts under runs/search through Transcript.check, one per test; each fails
 * on a missing or out-of-order expected line or on an unlisted error line.
 */
package kd.hr.hers.formplugin.web;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The web part's own plug-ins (pictures import, maintenance guide, confirm page). */
class SearchAndFilesTest {
    @Test
    void picturesGoToTheirPersonsAndTheGuideOpensItsLists() throws Exception {
        Transcript.check("search/head.run");
    }

    @Test
    void confirmPageShowsTheCountsExportsAndRerunsTheSubmit() throws Exception {
        Transcript.check("search/confirm.run");
    }

    @Test
    void confirmPageCallsTheNamedMethodOnlyWithArgumentsThatFit() throws Exception {
        Transcript.check("search/confirmcall.run");
    }
}
