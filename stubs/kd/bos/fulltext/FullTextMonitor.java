// Stands in for the host platform: reports on the in-memory full-text indexes.
package kd.bos.fulltext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;

public class FullTextMonitor {
    FullTextMonitor() {
    }

    /** For each named index that exists (has properties or documents), its state; others are left out. */
    public Map<String, List<MonitorValue>> entityNamesMonitor(String[] indexes) {
        Map<String, List<MonitorValue>> out = new LinkedHashMap<>();
        for (String index : indexes) {
            int count = Store.get().count(index, null);
            List<MatchProperty> properties = FullTextFactory.properties().get(index);
            if (count > 0 || (properties != null && !properties.isEmpty())) {
                out.put(index, List.of(new MonitorValue(index, properties == null ? List.of() : properties, count)));
            }
        }
        return out;
    }
}
