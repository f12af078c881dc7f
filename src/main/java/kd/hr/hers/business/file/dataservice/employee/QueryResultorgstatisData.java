/*
 * Reads the per-organisation completeness averages that PerCaculateCompleteStatis writes to
 * hers_resultorgstatis. Rows are filtered by HR business unit and administrative organisation, and
 * returned either as stored or ranked by average.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织完整度统计数据服务
 */
public class QueryResultorgstatisData {

    private QueryResultorgstatisData() {
    }

    /**
     * 查询行政组织的完整度统计
     *
     * @param hrbuIds     人力业务单元id
     * @param adminOrgIds 行政组织id
     * @return 统计（hrbu、adminorg、comorgavg、personcount）
     */
    public static DynamicObject[] queryResultorgstatis(List<Long> hrbuIds, List<Long> adminOrgIds) {
        return new HRBaseServiceHelper("hers_resultorgstatis").query("", new QFilter[]{
                new QFilter("hrbu", "in", hrbuIds), new QFilter("adminorg", "in", adminOrgIds)});
    }

    /**
     * 查询行政组织的完整度统计，平均完整度从高到低
     *
     * @param hrbuIds     人力业务单元id
     * @param adminOrgIds 行政组织id
     * @return 统计（hrbu、adminorg、comorgavg、personcount）
     */
    public static DynamicObject[] queryResultorgstatisByHrbuAndAdminorg(List<Long> hrbuIds, List<Long> adminOrgIds) {
        // Uses the same filter as queryResultorgstatis but sorts by comorgavg descending, so the
        // organisation with the highest average completeness comes first, for example 92.50 before
        // 78.00.
        return new HRBaseServiceHelper("hers_resultorgstatis").query("", new QFilter[]{
                new QFilter("hrbu", "in", hrbuIds), new QFilter("adminorg", "in", adminOrgIds)}, "comorgavg desc");
    }
}
