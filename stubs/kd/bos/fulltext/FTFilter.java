// Stands in for the host platform: a filter on a full-text index's documents; and/or join further
// filters to it in place, evaluated left to right.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class FTFilter {
    private final String field;
    private final FTCompare compare;
    private final FTValue value;
    private final List<Object[]> joined = new ArrayList<>();

    public FTFilter(String field, FTCompare compare, FTValue value) {
        this.field = field;
        this.compare = compare;
        this.value = value;
    }

    public FTFilter and(FTFilter other) {
        joined.add(new Object[]{true, other});
        return this;
    }

    public FTFilter or(FTFilter other) {
        joined.add(new Object[]{false, other});
        return this;
    }

    boolean test(DynamicObject doc) {
        boolean result = testSelf(doc);
        for (Object[] j : joined) {
            boolean next = ((FTFilter) j[1]).test(doc);
            result = (Boolean) j[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject doc) {
        Object actual = field.isEmpty() ? null : doc.values().get(field.toLowerCase(Locale.ROOT));
        if (compare == FTCompare.NOTNULL || actual == null) {
            return actual != null;
        }
        for (Object v : value.getValues()) {
            boolean hit = value.getType() == FTDataType.STRING
                    ? Values.format(actual).toLowerCase(Locale.ROOT).contains(Values.format(v).toLowerCase(Locale.ROOT))
                    : Values.same(actual, v);
            if (hit) {
                return true;
            }
        }
        return false;
    }
}
