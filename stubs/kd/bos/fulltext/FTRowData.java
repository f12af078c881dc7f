// Stands in for the host platform: a document found by a full-text search: its key and the asked fields.
package kd.bos.fulltext;

import java.util.Map;

public class FTRowData {
    private final String pkId;
    private final Map<String, Object> values;

    FTRowData(String pkId, Map<String, Object> values) {
        this.pkId = pkId;
        this.values = values;
    }

    public String getPkId() {
        return pkId;
    }

    public Object get(String field) {
        return values.get(field.toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return pkId + values;
    }
}
