// Stands in for the host platform's HR base layer: null-safe object helpers.
package kd.hr.hbp.common.util;

import java.util.Date;
import java.util.Objects;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(o);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * A field's value as text, read from a model or a row: a referenced row by its name, a date as
     * yyyy-MM-dd; null when the holder or the value is none.
     */
    public static String getStringValue(Object holder, String field) {
        Object v = holder instanceof IDataModel ? ((IDataModel) holder).getValue(field)
                : holder instanceof DynamicObject ? ((DynamicObject) holder).get(field) : null;
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            v = d.containsProperty("name") && d.get("name") != null ? d.get("name") : d.getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return HRDateTimeUtils.format((Date) v);
        }
        return v == null ? null : Values.format(v);
    }
}
