// Stands in for the host platform's HR base layer: a page cache that keeps values as JSON.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache cache;
    /** Rows inside a cached map are kept in their JSON form too. */
    private static final com.alibaba.fastjson.serializer.ValueFilter ROWS = (owner, name, v) ->
            v instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                    ? ((kd.bos.dataentity.entity.DynamicObjectCollection) v).stream().map(host.Store::toJson)
                            .collect(java.util.stream.Collectors.toList())
                    : v instanceof DynamicObject ? host.Store.toJson((DynamicObject) v) : v;

    public HRPageCache(IPageCache cache) {
        this.cache = cache;
    }

    public HRPageCache(IFormView view) {
        this(view.getPageCache());
    }

    /** The cache of the open form with this page id. */
    public HRPageCache(String pageId) {
        this(Host.get().pageCache(pageId));
    }

    public <T> T get(String key, Class<T> type) {
        String text = cache.get(key);
        if (text == null) {
            return null;
        }
        if (type == String.class) {
            return type.cast(text);
        }
        return JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        if (value instanceof DynamicObject[]) { // rows are kept in their JSON form, references as {entity, id}
            com.alibaba.fastjson.JSONArray rows = new com.alibaba.fastjson.JSONArray();
            for (DynamicObject row : (DynamicObject[]) value) {
                rows.add(host.Store.toJson(row));
            }
            value = rows;
        }
        cache.put(key, value == null ? null : value instanceof String ? (String) value
                : JSON.toJSONString(value, ROWS, com.alibaba.fastjson.serializer.SerializerFeature.WriteNonStringKeyAsString));
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
