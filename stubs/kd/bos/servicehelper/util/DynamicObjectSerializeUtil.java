// Stands in for the host platform: rows to JSON text and back, references kept as entity and id.
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class DynamicObjectSerializeUtil {
    private DynamicObjectSerializeUtil() {
    }

    public static String serialize(Object[] rows, DynamicObjectType type) {
        JSONArray a = new JSONArray();
        for (Object row : rows) {
            a.add(row == null ? null : Store.toJson((DynamicObject) row));
        }
        return a.toJSONString();
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray a = JSONArray.parseArray(text);
        Object[] rows = new Object[a.size()];
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            rows[i] = o == null ? null : Store.get().row(type, o);
        }
        return rows;
    }
}
