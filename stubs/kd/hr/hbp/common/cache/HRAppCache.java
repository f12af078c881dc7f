// Stands in for the host platform's HR base layer: the shared cache of each app, kept for the run.
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import host.Store;

public final class HRAppCache implements IHRAppCache {
    private static final Map<String, HRAppCache> CACHES = new HashMap<>();
    private static Store run;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Object> objects = new HashMap<>();

    private HRAppCache() {
    }

    /** The cache of an app; a new run (a new store) starts with empty caches. */
    public static synchronized IHRAppCache get(String appId) {
        if (run != Store.get()) {
            run = Store.get();
            CACHES.clear();
        }
        return CACHES.computeIfAbsent(appId, a -> new HRAppCache());
    }

    @Override
    public synchronized <T> T get(String key, Class<T> type) {
        String text = values.get(key);
        if (text == null || type == String.class) {
            return type.cast(text);
        }
        Object kept = copy(objects.get(key));
        if (type.isInstance(kept)) {
            return type.cast(kept); // the value as put, its numbers keeping their classes
        }
        return JSON.parseObject(text, type, JSONReader.Feature.UseLongForInts);
    }

    /** A copy of maps and lists, down to the values they hold. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> out = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(k, copy(v)));
            return out;
        }
        if (value instanceof java.util.List) {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object v : (java.util.List<?>) value) {
                out.add(copy(v));
            }
            return out;
        }
        return value;
    }

    @Override
    public synchronized void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
            objects.remove(key);
        } else {
            values.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
            objects.put(key, copy(value));
        }
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
        objects.remove(key);
    }
}
