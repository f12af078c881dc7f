/*
 * Puts retirement manage bills into effect. Each manage bill is marked retired and saved, then the
 * application bills named by their retireapplyid are loaded and marked too. The service holds no
 * state and is reached through its single instance.
 */
package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 退休办理服务
 */
public class RetManageService {

    private static final RetManageService INSTANCE = new RetManageService();

    private RetManageService() {
    }

    public static RetManageService getInstance() {
        return INSTANCE;
    }

    /**
     * 退休生效
     * The manage bills become 已退休 (mretirestatus 3) and their retirement applications are
     * marked retired (retirestatus 2), which takes the persons off the pre-retirement list.
     *
     * @param retireManageBills 退休办理单
     */
    public void effectRetire(DynamicObject[] retireManageBills) {
        // The application ids are gathered in the same pass, so all applications are fetched with
        // a single in query.
        List<Long> applyIds = new ArrayList<>(retireManageBills.length);
        for (DynamicObject manageBill : retireManageBills) {
            manageBill.set("mretirestatus", "3");
            applyIds.add(manageBill.getLong("retireapplyid"));
        }
        new HRBaseServiceHelper("hers_retiremanagebill").save(retireManageBills);
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hers_retireapplybill");
        // Applications that no longer exist are simply left out of the update.
        DynamicObject[] applyBills = applyHelper.query("", new QFilter[]{new QFilter("id", "in", applyIds)});
        for (DynamicObject applyBill : applyBills) {
            applyBill.set("retirestatus", "2");
        }
        applyHelper.save(applyBills);
    }
}
