// Stands in for the host platform: gives the full-text search's updater, query and monitor. The
// index is kept in memory: each index's documents are the store's rows of an entity of its name, the
// document key being the row's id.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;

public final class FullTextFactory {
    private static final Map<String, List<MatchProperty>> PROPERTIES = new LinkedHashMap<>();
    private static Store run;

    private FullTextFactory() {
    }

    public static FullTextUpdater getFullTextUpdater(String region) {
        return new FullTextUpdater();
    }

    public static FullTextQuery getFullTextQuery(String region) {
        return new FullTextQuery();
    }

    public static FullTextMonitor getFullTextMonitor(String region) {
        return new FullTextMonitor();
    }

    /** The properties registered on each index in this run (a new store starts with none). */
    static synchronized Map<String, List<MatchProperty>> properties() {
        if (run != Store.get()) {
            run = Store.get();
            PROPERTIES.clear();
        }
        return PROPERTIES;
    }

    static List<MatchProperty> properties(String index) {
        return properties().computeIfAbsent(index, k -> new ArrayList<>());
    }
}
