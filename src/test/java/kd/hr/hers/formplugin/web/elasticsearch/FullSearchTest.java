package kd.hr.hers.formplugin.web.elasticsearch;

import org.junit.jupiter.api.Test;

import host.Transcript;

/** The full-text search of persons: the index task, the search page and its results, on runs/search/search.json. */
class FullSearchTest {
    @Test
    void taskIndexesPersonsAndTheSearchFindsThemByArea() throws Exception {
        Transcript.check("search/fullsearch.run");
    }
}
