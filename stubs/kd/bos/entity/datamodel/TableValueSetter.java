// Stands in for the host platform: rows for an entry, column by column, for the model to add in one go.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String f : fields) {
            addField(f);
        }
    }

    /** A column, with the values of its first rows when given. */
    public void addField(String field, Object... values) {
        columns.put(field, new ArrayList<>(Arrays.asList(values)));
    }

    /** A row: one value per column, in the order the columns were added. */
    public void addRow(Object... values) {
        int row = getCount();
        int i = 0;
        for (List<Object> column : columns.values()) {
            while (column.size() < row) {
                column.add(null);
            }
            column.add(i < values.length ? values[i] : null);
            i++;
        }
    }

    public List<String> getFields() {
        return new ArrayList<>(columns.keySet());
    }

    public int getCount() {
        int n = 0;
        for (List<Object> column : columns.values()) {
            n = Math.max(n, column.size());
        }
        return n;
    }

    public Object getValue(String field, int row) {
        List<Object> column = columns.get(field);
        return row < column.size() ? column.get(row) : null;
    }
}
