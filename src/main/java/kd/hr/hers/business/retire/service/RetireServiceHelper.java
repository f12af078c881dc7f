package kd.hr.hers.business.retire.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 退休服务
 */
public class RetireServiceHelper {

    private RetireServiceHelper() {
    }

    /**
     * 人员的退休办理单
     * mretirestatus: 1 办理中, 2 待生效, 3 已退休, 4 退休终止; a terminated bill does not count.
     *
     * @param personId 人员id
     * @return 退休日期最近的未终止退休办理单（含引用），没有时为null
     */
    public static DynamicObject getRetireManageBillId(long personId) {
        return new HRBaseServiceHelper("hers_retiremanagebill").queryOne("", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("mretirestatus", "!=", "4")}, "retiredate desc");
    }
}
