// Stands in for the host platform's HR base layer: an app's shared cache, values kept as JSON.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
