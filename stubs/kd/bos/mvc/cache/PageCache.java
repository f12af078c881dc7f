// Stands in for the host platform: the page cache of a page id, shared by every form and plug-in that names it.
package kd.bos.mvc.cache;

import java.util.Map;

import host.Host;
import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private final IPageCache cache;

    public PageCache(String pageId) {
        this.cache = Host.get().pageCache(pageId);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public void put(Map<String, String> values) {
        cache.put(values);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public Map<String, String> getAll() {
        return cache.getAll();
    }
}
