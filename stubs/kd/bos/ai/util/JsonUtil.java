// Stands in for the host platform: JSON text to and from values.
package kd.bos.ai.util;

import com.alibaba.fastjson2.JSON;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String encodeToString(Object value) {
        return JSON.toJSONString(value);
    }

    /** The value of the JSON text as the given type; null for no text. */
    public static <T> T decodeFromString(String json, Class<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }
}
