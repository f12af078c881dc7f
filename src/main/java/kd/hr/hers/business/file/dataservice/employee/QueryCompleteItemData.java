/*
 * Reads and edits the items of a completeness plan, which are entry rows inside the
 * hers_completeplan object rather than a separate entity. queryCompleteItem flattens the entries
 * into plain maps. deleteCompleteItem and saveItemStatus load the whole plan, change its entries
 * and save the plan back, so an entry change is persisted by saving its parent. Lookups by entry
 * id first load the owning plan through byEntry, then pick the entry with findEntry.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案完整度方案分项数据服务
 * The items of a plan are the rows of its entry entryentity: each names a completeness item
 * (completeitem), the way its fields are weighted (radiogroupstatus: 1 even, 2 custom) and the
 * item's share of the plan (avgpercent, custompercent).
 */
public class QueryCompleteItemData {

    private static final String COMPLETEPLAN = "hers_completeplan";

    private static final String ENTRY = "entryentity";

    private QueryCompleteItemData() {
    }

    /**
     * 查询方案的分项
     *
     * @param complanId 方案id
     * @return 每个分项的entryid、completeitem（分项id）、completeitemname、radiogroupstatus、avgpercent、
     *     custompercent、ispreset，按分项顺序
     */
    public static List<Map<String, Object>> queryCompleteItem(Long complanId) {
        List<Map<String, Object>> items = new ArrayList<>();
        // A missing plan yields an empty list, not null.
        DynamicObject plan = new HRBaseServiceHelper(COMPLETEPLAN).loadSingle(complanId);
        if (plan == null) {
            return items;
        }
        for (DynamicObject entry : plan.getDynamicObjectCollection(ENTRY)) {
            // Each map holds seven keys; completeitem and completeitemname are null for an entry
            // with no item chosen.
            Map<String, Object> item = new HashMap<>(16);
            item.put("entryid", entry.getPkValue());
            DynamicObject completeItem = entry.getDynamicObject("completeitem");
            item.put("completeitem", completeItem == null ? null : completeItem.getLong("id"));
            item.put("completeitemname", completeItem == null ? null : completeItem.getString("name"));
            item.put("radiogroupstatus", entry.getString("radiogroupstatus"));
            item.put("avgpercent", entry.getBigDecimal("avgpercent"));
            item.put("custompercent", entry.getBigDecimal("custompercent"));
            item.put("ispreset", entry.getBoolean("ispreset"));
            items.add(item);
        }
        return items;
    }

    /**
     * 删除方案的全部分项
     *
     * @param complanId 方案id
     */
    public static void deleteCompleteItem(long complanId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(COMPLETEPLAN);
        DynamicObject plan = helper.loadSingle(complanId);
        if (plan != null) {
            // Clearing the collection and saving the plan removes every entry while keeping the
            // plan itself.
            plan.getDynamicObjectCollection(ENTRY).clear();
            helper.save(plan);
        }
    }

    /**
     * 查询分项的字段占比方式
     *
     * @param entryId 方案分项id
     * @return radiogroupstatus；没有该分项时为null
     */
    public static Map<String, Object> queryCompleteItemRadiogroupstatus(Long entryId) {
        // Loads the plan that contains the entry and reads that entry's status; the result is null
        // when no plan has this entry id.
        DynamicObject entry = findEntry(new HRBaseServiceHelper(COMPLETEPLAN).loadDynamicObject(byEntry(entryId)),
                entryId);
        if (entry == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("radiogroupstatus", entry.getString("radiogroupstatus"));
        return result;
    }

    /**
     * 保存分项的字段占比方式
     *
     * @param entryId          方案分项id
     * @param radiogroupstatus 1 平均，2 自定义
     */
    public static void saveItemStatus(Long entryId, String radiogroupstatus) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(COMPLETEPLAN);
        // The whole plan is loaded and saved because the entry is stored as part of it; an unknown
        // entry id changes nothing.
        DynamicObject plan = helper.loadDynamicObject(byEntry(entryId));
        DynamicObject entry = findEntry(plan, entryId);
        if (entry != null) {
            entry.set("radiogroupstatus", radiogroupstatus);
            helper.save(plan);
        }
    }

    /**
     * Filters plans on an entry's id, so loading with it yields the plan that owns that entry.
     */
    private static QFilter byEntry(Long entryId) {
        return new QFilter(ENTRY + ".id", "=", entryId);
    }

    private static DynamicObject findEntry(DynamicObject plan, Long entryId) {
        if (plan == null) {
            return null;
        }
        DynamicObjectCollection entries = plan.getDynamicObjectCollection(ENTRY);
        for (DynamicObject entry : entries) {
            // The loaded plan carries all its entries, so the matching one is picked by comparing
            // ids as long values.
            if (entry.getLong("id") == entryId) {
                return entry;
            }
        }
        return null;
    }
}
