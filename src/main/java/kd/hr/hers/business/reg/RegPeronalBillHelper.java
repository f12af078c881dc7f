/*
 * Static lookups for an employee's regularization: a filter that keeps only employees whose
 * employment relation is on probation, the employee's regularization bills narrowed by audit
 * status, and the regstatus held on the employee's process row. Nothing is kept between calls, and
 * the calls may come in any order.
 */
package kd.hr.hers.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 个人转正档案服务
 */
public class RegPeronalBillHelper {

    private RegPeronalBillHelper() {
    }

    /**
     * 试用期人员过滤条件（试用期人员查询 hers_probationquery）
     *
     * @return 雇佣关系有试用期的条件
     */
    public static QFilter getProbationFilter() {
        return new QFilter("hers_empentrel.isprobation", "=", Boolean.TRUE);
    }

    /**
     * 查询员工的转正申请
     *
     * @param employeeId  雇佣关系id
     * @param compare     审核状态的比较符
     * @param auditStatus 审核状态
     * @return 转正申请单（含转正类别、评语等引用），按单据id从新到旧
     */
    public static DynamicObject[] queryRegApplyInfo(Long employeeId, String compare, String auditStatus) {
        // The caller supplies the operator, so "=" picks one audit status and "!=" excludes one.
        // Sorting by id descending puts the highest bill id at index 0.
        return new HRBaseServiceHelper("hers_regbasebill").query(
                "id,billno,bemployee,person,auditstatus,regstatus,regbilltype,effectdate,regcategory,regcomment",
                new QFilter[]{new QFilter("bemployee", "=", employeeId),
                        new QFilter("auditstatus", compare, auditStatus)}, "id desc");
    }

    /**
     * 查询员工的转正状态
     *
     * @param employeeId 雇佣关系id
     * @return 转正流程的转正状态，没有流程时为null
     */
    public static String queryRegularStatus(Long employeeId) {
        // Reads the process table through the helper that RegProcessServiceHelper writes to,
        // selecting only regstatus.
        DynamicObject process = RegProcessServiceHelper.processServiceHelper.queryOriginalOne("regstatus",
                new QFilter[]{new QFilter("bemployee", "=", employeeId)});
        return process == null ? null : process.getString("regstatus");
    }
}
