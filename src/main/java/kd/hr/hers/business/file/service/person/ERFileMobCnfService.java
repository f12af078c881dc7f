/*
 * Builds and caches the mobile archive layout of a scheme: one map per shown entity, each with its
 * list of field maps. getFileMobCnf serves the cached list and falls back to updateFileMobCnf,
 * which reads the scheme and its field rows, orders them and overwrites the cache entry for that
 * scheme id. Code that changes a scheme must call updateFileMobCnf, or readers keep getting the
 * old layout.
 */
package kd.hr.hers.business.file.service.person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * 移动端档案配置服务
 * A scheme (hers_erfilemobcnf) lists, in its entry entryentity, the archive entities shown on
 * mobile (entitykey, a hers_erfileentity) in their order (entityorder), whether they can be edited
 * (isentityedit) and whether changes need HR's check (isentitycheck); each entity's fields are the
 * rows of hers_filemobfieldbase whose entitycnfid is the entry's id. A scheme read once is kept in
 * the app cache until it is updated.
 */
public class ERFileMobCnfService {

    /**
     * Prefix of the cache key; the scheme id is appended, so each scheme has its own entry.
     */
    private static final String CACHE_KEY = "erfilemobcnf";

    /**
     * 获取移动端档案配置
     *
     * @param erfileCnfId 配置方案id
     * @return 每个实体一项，按顺序：entitycnfid、entityidentity、entityname、isentityedit、isentitycheck、entityorder、
     *     fieldinfo（每个字段：id、fieldname、fieldkey、isfieldedit、isfieldshow、isfieldinput、isfieldcheck、
     *     fieldorder）；没有该方案时为空列表
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getFileMobCnf(long erfileCnfId) {
        List<Map<String, Object>> cached = HRAppCache.get("hers").get(CACHE_KEY + erfileCnfId, List.class);
        if (cached == null) {
            // A scheme that is not found is cached as an empty list, so later reads return that
            // list without querying until the scheme is updated.
            return updateFileMobCnf(erfileCnfId);
        }
        for (Map<String, Object> entity : cached) {
            // Orders are turned back into Integer whatever Number type the cache returns, and
            // anything else becomes null; the cached maps are changed in place.
            entity.put("entityorder", toInt(entity.get("entityorder")));
            for (Map<String, Object> field : (List<Map<String, Object>>) entity.get("fieldinfo")) {
                field.put("fieldorder", toInt(field.get("fieldorder")));
            }
        }
        return cached;
    }

    /**
     * 从保存的方案重新生成配置缓存
     *
     * @param erfileCnfId 配置方案id
     * @return 方案的配置，同getFileMobCnf
     */
    public List<Map<String, Object>> updateFileMobCnf(long erfileCnfId) {
        List<Map<String, Object>> cnf = new ArrayList<>();
        DynamicObject scheme = new HRBaseServiceHelper("hers_erfilemobcnf").queryOne("entryentity", erfileCnfId);
        if (scheme != null) {
            // Copied so that sorting does not reorder the scheme's own entry collection; entries
            // with equal orders keep their stored order, because List.sort is stable.
            List<DynamicObject> entries = new ArrayList<>(scheme.getDynamicObjectCollection("entryentity"));
            entries.sort((a, b) -> Integer.compare(a.getInt("entityorder"), b.getInt("entityorder")));
            for (DynamicObject entry : entries) {
                DynamicObject entityKey = entry.getDynamicObject("entitykey");
                Map<String, Object> entity = new LinkedHashMap<>(8);
                entity.put("entitycnfid", entry.getLong("id"));
                entity.put("entityidentity", entityKey == null ? null : entityKey.getString("entityidentity"));
                entity.put("entityname", entityKey == null ? null : entityKey.getString("name"));
                entity.put("isentityedit", entry.getBoolean("isentityedit"));
                entity.put("isentitycheck", entry.getBoolean("isentitycheck"));
                entity.put("entityorder", entry.getInt("entityorder"));
                // Field rows are found through the entry id, the same value that is returned as
                // entitycnfid.
                entity.put("fieldinfo", fieldInfo(entry.getLong("id")));
                cnf.add(entity);
            }
        }
        // Overwrites any earlier entry, even with an empty list.
        HRAppCache.get("hers").put(CACHE_KEY + erfileCnfId, cnf);
        return cnf;
    }

    private static List<Map<String, Object>> fieldInfo(long entityCnfId) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("hers_filemobfieldbase").queryOriginalArray(
                "id,fieldname,fieldkey,isfieldedit,isfieldshow,isfieldinput,isfieldcheck,fieldorder",
                new QFilter[]{new QFilter("entitycnfid", "=", entityCnfId)}, "fieldorder,id")) {
            Map<String, Object> field = new LinkedHashMap<>(16);
            field.put("id", row.getLong("id"));
            field.put("fieldname", row.getString("fieldname"));
            field.put("fieldkey", row.getString("fieldkey"));
            for (String flag : new String[]{"isfieldedit", "isfieldshow", "isfieldinput", "isfieldcheck"}) {
                field.put(flag, row.getBoolean(flag));
            }
            field.put("fieldorder", row.getInt("fieldorder"));
            fields.add(field);
        }
        return fields;
    }

    private static Integer toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }
}
