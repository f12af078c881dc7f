/*
 * Recomputes the completeness statistics in one pass over the current completeness results.
 * saveData groups each result by HR business unit and administrative organisation. Total rows go
 * into one map, and item rows, further split by item, go into another. save then replaces the
 * whole content of each statistics entity with one average row per group, so every call rebuilds
 * both tables from scratch.
 */
package kd.hr.hers.business.file.dataservice.employee.percaculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * 档案完整度统计
 * Rebuilds the statistics from the current completeness results: per HR business unit and
 * administrative organisation the average total (hers_resultorgstatis), and per item the average of
 * the item (hers_resultitemstatis).
 */
public class PerCaculateCompleteStatis {

    /**
     * 重新生成完整度统计数据
     */
    public void saveData() {
        DynamicObject[] results = new HRBaseServiceHelper("hers_comresult").query("hrbu,adminorg,completeitem,"
                + "istotal,comresult", new QFilter[]{ERFileIntegrityService.timepointFilter(ERFileIntegrityService.NOW)});
        Map<String, List<DynamicObject>> orgGroups = new LinkedHashMap<>();
        Map<String, List<DynamicObject>> itemGroups = new LinkedHashMap<>();
        for (DynamicObject result : results) {
            // The key joins ids as text: unit 10 and organisation 20 give "10/20", and an item 5
            // row gets "10/20/5". LinkedHashMap keeps groups in the order they first appear.
            String orgKey = result.getLong("hrbu.id") + "/" + result.getLong("adminorg.id");
            // istotal separates a person's overall result from the per-item results.
            if (result.getBoolean("istotal")) {
                orgGroups.computeIfAbsent(orgKey, k -> new ArrayList<>()).add(result);
            } else {
                itemGroups.computeIfAbsent(orgKey + "/" + result.getLong("completeitem.id"),
                        k -> new ArrayList<>()).add(result);
            }
        }
        save("hers_resultorgstatis", orgGroups, "comorgavg");
        save("hers_resultitemstatis", itemGroups, "comavgitem");
    }

    private static void save(String entity, Map<String, List<DynamicObject>> groups, String avgField) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // An empty filter array deletes every existing row, so each run replaces the table rather
        // than adding to it.
        helper.deleteByFilter(new QFilter[0]);
        List<DynamicObject> rows = new ArrayList<>(groups.size());
        for (List<DynamicObject> group : groups.values()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject result : group) {
                sum = sum.add(result.getBigDecimal("comresult"));
            }
            // A group holds at least one row, since it is created when its first row arrives; that
            // first row supplies the references shared by the whole group.
            DynamicObject first = group.get(0);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("hrbu", first.getDynamicObject("hrbu"));
            row.set("adminorg", first.getDynamicObject("adminorg"));
            // Only the item statistics carry a completeitem field.
            if ("comavgitem".equals(avgField)) {
                row.set("completeitem", first.getDynamicObject("completeitem"));
            }
            // For example, results 70, 85 and 90 give 245 / 3 = 81.67, kept to two decimals and
            // rounded half up, with personcount 3.
            row.set(avgField, sum.divide(new BigDecimal(group.size()), 2, RoundingMode.HALF_UP));
            row.set("personcount", group.size());
            row.set("statisdate", new Date());
            rows.add(row);
        }
        helper.save(rows.toArray(new DynamicObject[0]));
    }
}
