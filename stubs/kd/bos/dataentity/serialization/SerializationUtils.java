// Stands in for the host platform: JSON serialization of values.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        // as the host writes them: a date as text, a data row as its values (references as entity and id)
        return JSON.toJSONString(value, (com.alibaba.fastjson.serializer.ValueFilter) (owner, key, v) ->
                v instanceof kd.bos.dataentity.entity.DynamicObject ? host.Store.toJson((kd.bos.dataentity.entity.DynamicObject) v) : v,
                com.alibaba.fastjson.serializer.SerializerFeature.WriteDateUseDateFormat);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return text == null ? null : JSON.parseObject(text, type);
    }
}
