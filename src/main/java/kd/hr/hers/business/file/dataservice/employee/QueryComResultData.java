/*
 * Reads current completeness results and turns per-item statistics into an average completeness
 * per plan item. queryComResultByHrbuAndAdmorg narrows hers_comresult by HR business unit,
 * administrative organisation and the current-timepoint filter of ERFileIntegrityService, sorted
 * by person. getItemAvgCom takes plan items in the map shape that queryCompleteItem returns and
 * matches each to the statistic rows carrying the same item id.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * 档案完整度结果数据服务
 */
public class QueryComResultData {

    private QueryComResultData() {
    }

    /**
     * 按人力业务单元、行政组织和方案查询人员当前的完整度结果
     *
     * @param hrbuIds     人力业务单元id
     * @param adminOrgIds 行政组织id
     * @param complanIds  方案id；为null时不限方案
     * @return 完整度结果（分项与总完整度）
     */
    public static DynamicObject[] queryComResultByHrbuAndAdmorg(List<Long> hrbuIds, List<Long> adminOrgIds,
                                                                Long[] complanIds) {
        // A capacity of 4 covers the three fixed filters plus the optional plan filter.
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("hrbu", "in", hrbuIds));
        filters.add(new QFilter("adminorg", "in", adminOrgIds));
        // Keeps only results valid at the current timepoint, the same filter
        // PerCaculateCompleteStatis uses when it rebuilds the statistics.
        filters.add(ERFileIntegrityService.timepointFilter(ERFileIntegrityService.NOW));
        // A null array leaves results of every plan in.
        if (complanIds != null) {
            filters.add(new QFilter("complan", "in", complanIds));
        }
        return new HRBaseServiceHelper("hers_comresult").query("", filters.toArray(new QFilter[0]), "person");
    }

    /**
     * 计算方案各分项的平均完整度
     *
     * @param complanItems 方案分项（completeitem、completeitemname）
     * @param itemStatis   分项完整度统计（completeitem、comavgitem）
     * @return 分项名称到统计的平均完整度；没有一个分项有统计时为null
     */
    public static List<Map.Entry<String, BigDecimal>> getItemAvgCom(List<Map<String, Object>> complanItems,
                                                                   DynamicObject[] itemStatis) {
        List<Map.Entry<String, BigDecimal>> itemAvgs = new ArrayList<>(complanItems.size());
        for (Map<String, Object> complanItem : complanItems) {
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            for (DynamicObject statis : itemStatis) {
                // Items with no completeness item are skipped; ids are compared as long values
                // after unboxing.
                if (complanItem.get("completeitem") != null
                        && statis.getLong("completeitem.id") == (Long) complanItem.get("completeitem")) {
                    sum = sum.add(statis.getBigDecimal("comavgitem"));
                    count++;
                }
            }
            // For example, statistics of 80.00 and 91.00 for one item give 171.00 / 2 = 85.50,
            // kept to two decimals and rounded half up. Items with no matching statistic are left
            // out rather than shown as zero.
            if (count > 0) {
                itemAvgs.add(new AbstractMap.SimpleEntry<>((String) complanItem.get("completeitemname"),
                        sum.divide(new BigDecimal(count), 2, RoundingMode.HALF_UP)));
            }
        }
        // Returns null, not an empty list, when no item had statistics.
        return itemAvgs.isEmpty() ? null : itemAvgs;
    }
}
