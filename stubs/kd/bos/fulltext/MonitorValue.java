// Stands in for the host platform: the state of a full-text index: its name, properties and number of documents.
package kd.bos.fulltext;

import java.util.List;

public class MonitorValue {
    private final String entityName;
    private final List<MatchProperty> properties;
    private final int count;

    MonitorValue(String entityName, List<MatchProperty> properties, int count) {
        this.entityName = entityName;
        this.properties = properties;
        this.count = count;
    }

    @Override
    public String toString() {
        return entityName + properties + " " + count + " documents";
    }
}
