// Stands in for the host platform's HR base layer: copies one row's field values onto another.
package kd.hr.hbp.common.util;

import java.util.Map;

import host.Rows;
import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every field of the source but its id onto the target; entries are copied row by row. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : Rows.copy(source, false).values().entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }
}
