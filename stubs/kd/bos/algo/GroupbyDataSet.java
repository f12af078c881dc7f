// Stands in for the host platform: a data set being grouped: the group columns and the sums asked for.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Values;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields.clone();
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /** One row per group, in the order the groups first appear: the group columns, then each sum. */
    public DataSet finish() {
        Map<List<String>, Object[]> groups = new LinkedHashMap<>();
        for (Row r : new ArrayList<>(source.rest())) {
            List<String> key = new ArrayList<>();
            for (String g : groupFields) {
                key.add(Values.format(r.get(g)));
            }
            Object[] out = groups.get(key);
            if (out == null) {
                out = new Object[groupFields.length + sums.size()];
                for (int i = 0; i < groupFields.length; i++) {
                    out[i] = r.get(groupFields[i]);
                }
                groups.put(key, out);
            }
            for (int i = 0; i < sums.size(); i++) {
                BigDecimal n = Values.number(r.get(sums.get(i)));
                BigDecimal was = (BigDecimal) out[groupFields.length + i];
                out[groupFields.length + i] = was == null ? (n == null ? BigDecimal.ZERO : n) : n == null ? was : was.add(n);
            }
        }
        source.close();
        List<String> names = new ArrayList<>(List.of(groupFields));
        names.addAll(sums);
        return new DataSet(names.toArray(new String[0]), new ArrayList<>(groups.values()));
    }
}
