// Stands in for the host platform: copies a row, optionally into another (e.g. extended) type.
package kd.bos.dataentity.entity;

import java.util.Map;

import host.Rows;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class CloneUtils {
    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A copy of the row in the given type: the type's fields start at their defaults, then take the row's values. */
    public Object clone(DynamicObjectType type, Object source) {
        DynamicObject src = (DynamicObject) source;
        DynamicObject out = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).getDefaultValue() != null) {
                out.set(p.getName(), ((DynamicSimpleProperty) p).getDefaultValue());
            }
        }
        DynamicObject copy = Rows.copy(src, false);
        for (Map.Entry<String, Object> e : copy.values().entrySet()) {
            IDataEntityProperty p = type.getProperty(e.getKey());
            if (onlyDbProperty && p instanceof DynamicProperty && ((DynamicProperty) p).isDbIgnore()) {
                continue;
            }
            out.set(e.getKey(), e.getValue());
        }
        if (clearPrimaryKeyValue) {
            out.values().remove("id");
        }
        out.setFromDatabase(src.isFromDatabase() && !clearPrimaryKeyValue);
        return out;
    }
}
