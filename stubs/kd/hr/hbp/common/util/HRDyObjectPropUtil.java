// Stands in for the host platform's HR base layer: null-safe reads of a row's properties.
package kd.hr.hbp.common.util;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {
    private HRDyObjectPropUtil() {
    }

    /** The row's id; 0 when there is no row. */
    public static long getId(DynamicObject row) {
        java.math.BigDecimal id = row == null ? null : Values.number(row.getPkValue());
        return id == null ? 0L : id.longValue();
    }

    /** The row a reference field holds; null when there is no row or the field is not on it. */
    public static DynamicObject getDynamicObject(DynamicObject row, String field) {
        return row == null || !row.containsProperty(field) ? null : row.getDynamicObject(field);
    }
}
