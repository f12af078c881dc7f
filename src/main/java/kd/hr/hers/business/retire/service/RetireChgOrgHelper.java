package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.quit.ChgOrgHelper;

/**
 * 退休后管理部门变更
 * The same versions as the post-quit admin org; the effect date of a retirement file is the
 * retire date of the person's effective (mretirestatus 3) retirement manage bill.
 */
public class RetireChgOrgHelper extends ChgOrgHelper {

    private static final RetireChgOrgHelper INSTANCE = new RetireChgOrgHelper();

    private RetireChgOrgHelper() {
    }

    public static RetireChgOrgHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询退休档案
     *
     * @param erManFileIds 退休档案（人员档案）id
     * @return 每个档案的 id、person、employee、effectdate（退休日期）、empnumber、adminorg、bsed
     */
    public List<Map<String, Object>> getRetireFileById(List<Long> erManFileIds) {
        HRBaseServiceHelper manageHelper = new HRBaseServiceHelper("hers_retiremanagebill");
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject erManFile : new HRBaseServiceHelper("hers_ermanfile").queryOriginalArray(
                "id,person,employee", new QFilter[]{new QFilter("id", "in", erManFileIds)})) {
            DynamicObject manageBill = manageHelper.queryOriginalOne("retiredate",
                    new QFilter[]{new QFilter("person", "=", erManFile.getLong("person")),
                            new QFilter("mretirestatus", "=", "3")});
            result.add(toFileData(erManFile.getLong("id"), erManFile.getLong("person"), erManFile.getLong("employee"),
                    manageBill == null ? null : manageBill.getDate("retiredate")));
        }
        return result;
    }
}
