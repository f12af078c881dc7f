/*
 * Keeps the main page configuration in the "hers" app cache as a list of maps, each with panel,
 * page and pagetype. initPageCache reads the enabled rows and stores the list; cleanPageCacheAll
 * removes it. Once cleared, the entry stays absent until initPageCache runs again.
 */
package kd.hr.hers.business.file.factory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * 日常档案主页面配置工厂
 * The main page configuration (hers_erfilemainpagecnf: the page shown in each panel and its page
 * type) is kept in the app cache.
 */
public class ERFileMainPageCnfFactory {

    private static final String CACHE_KEY = "erfilemainpagecnf";

    private ERFileMainPageCnfFactory() {
    }

    /**
     * 清除主页面配置缓存
     */
    public static void cleanPageCacheAll() {
        HRAppCache.get("hers").remove(CACHE_KEY);
    }

    /**
     * 从主页面配置生成缓存
     */
    public static void initPageCache() {
        List<Map<String, String>> cnf = new ArrayList<>();
        // Rows whose enable is "0" are left out, and the rest are ordered by sequence and then id,
        // so the list keeps the configured display order.
        for (DynamicObject row : new HRBaseServiceHelper("hers_erfilemainpagecnf").queryOriginalArray(
                "panel,page,pagetype", new QFilter[]{new QFilter("enable", "!=", "0")}, "sequence,id")) {
            // LinkedHashMap keeps the keys in panel, page, pagetype order; a capacity of 4 holds
            // the three entries.
            Map<String, String> page = new LinkedHashMap<>(4);
            page.put("panel", row.getString("panel"));
            page.put("page", row.getString("page"));
            page.put("pagetype", row.getString("pagetype"));
            cnf.add(page);
        }
        // Stored under the same key that cleanPageCacheAll removes.
        HRAppCache.get("hers").put(CACHE_KEY, cnf);
    }
}
