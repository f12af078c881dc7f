/*
 * Terminates the pending retirement manage bills of a batch of retirement applications. The
 * application ids are gathered, and the matching manage bills in status 1 or 2 are queried, set to
 * 4 and saved in one call. Bills already retired or terminated are left as they are.
 */
package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 退休事务服务
 */
public class RetireEventService {

    private RetireEventService() {
    }

    /**
     * 批量作废退休
     * Every manage bill of the applications that has not yet taken effect (mretirestatus 1 or 2)
     * is terminated (4).
     *
     * @param retireApplyBills 退休申请单
     */
    public static void batchDiscardRetire(DynamicObject[] retireApplyBills) {
        // Manage bills link to an application through retireapplyid, which holds the application's
        // primary key.
        List<Object> applyIds = new ArrayList<>(retireApplyBills.length);
        for (DynamicObject applyBill : retireApplyBills) {
            applyIds.add(applyBill.getPkValue());
        }
        HRBaseServiceHelper manageHelper = new HRBaseServiceHelper("hers_retiremanagebill");
        DynamicObject[] manageBills = manageHelper.query("", new QFilter[]{new QFilter("retireapplyid", "in", applyIds),
                new QFilter("mretirestatus", "in", new String[]{"1", "2"})});
        for (DynamicObject manageBill : manageBills) {
            manageBill.set("mretirestatus", "4");
        }
        manageHelper.save(manageBills);
    }
}
