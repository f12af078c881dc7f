/*
 * Reads the per-item completeness statistics that PerCaculateCompleteStatis writes, for the given
 * HR business units and administrative organisations.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 完整度分项统计数据服务
 */
public class QueryResultitemstatisData {

    private QueryResultitemstatisData() {
    }

    /**
     * 查询行政组织各分项的完整度统计
     *
     * @param hrbuIds     人力业务单元id
     * @param adminOrgIds 行政组织id
     * @return 统计（hrbu、adminorg、completeitem、comavgitem）
     */
    public static DynamicObject[] queryResultorgstatis(List<Long> hrbuIds, List<Long> adminOrgIds) {
        // Both conditions must hold, and no sort order is requested.
        return new HRBaseServiceHelper("hers_resultitemstatis").query("", new QFilter[]{
                new QFilter("hrbu", "in", hrbuIds), new QFilter("adminorg", "in", adminOrgIds)});
    }
}
