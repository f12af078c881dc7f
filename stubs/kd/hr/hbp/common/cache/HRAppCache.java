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
        return JSON.parseObject(text, type);
    }

    @Override
    public synchronized void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            // a Long is written with its L, so that Integers and Longs come back as such
            values.put(key, value instanceof String ? (String) value : JSON.toJSONString(value,
                    com.alibaba.fastjson2.JSONWriter.Feature.WriteClassName,
                    com.alibaba.fastjson2.JSONWriter.Feature.NotWriteHashMapArrayListClassName));
        }
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
    }
}
