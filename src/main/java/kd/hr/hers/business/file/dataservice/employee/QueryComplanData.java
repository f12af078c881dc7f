/*
 * Loads the weighting mode, status and preset flag of one completeness plan by primary key from
 * hers_completeplan, returning null when there is no such plan.
 */
package kd.hr.hers.business.file.dataservice.employee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案完整度方案数据服务
 */
public class QueryComplanData {

    private QueryComplanData() {
    }

    /**
     * 查询完整度方案
     *
     * @param complanId 方案id
     * @return 方案（radiogroupstatus、status、issyspreset）；没有时为null
     */
    public static DynamicObject queryComplanData(Long complanId) {
        return new HRBaseServiceHelper("hers_completeplan").queryOne("radiogroupstatus,status,issyspreset", complanId);
    }
}
