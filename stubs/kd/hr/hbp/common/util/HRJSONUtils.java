// Stands in for the host platform's HR base layer: JSON text to and from values.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.TypeReference;

import host.Values;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * JSON text as the given type; a collection's element type, or a map's key and value types,
     * follow it. Whole numbers where no type is given come back as Long, as ids are.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<T> type, Class<?>... itemTypes) throws IOException {
        Type t = itemTypes.length == 0 ? type : TypeReference.parametricType(type, itemTypes);
        try {
            return (T) JSON.parseObject(json, t, JSONReader.Feature.UseLongForInts);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A JSON object's text as a map. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> convertJSONObjectToMap(String json) throws IOException {
        try {
            return (Map<K, V>) JSON.parseObject(json, Map.class);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A custom parameter as a Long: a number or its text; null when it is none. */
    public static Long getLongValOfCustomParam(Object value) {
        BigDecimal n = Values.number(value);
        return n == null ? null : n.longValue();
    }
}
