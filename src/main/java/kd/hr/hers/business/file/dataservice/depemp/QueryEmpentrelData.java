/*
 * Reads the employment relationship of an employee from hers_empentrel.
 */
package kd.hr.hers.business.file.dataservice.depemp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 雇佣关系数据服务
 */
public class QueryEmpentrelData {

    private QueryEmpentrelData() {
    }

    /**
     * 员工最近开始的雇佣关系
     *
     * @param employeeId 员工id
     * @return 雇佣关系；没有时为null
     */
    public static DynamicObject queryEmpentrelByEmp(long employeeId) {
        // Sorting by startdate descending makes queryOne yield the relationship that started last
        // when the employee has several.
        return new HRBaseServiceHelper("hers_empentrel").queryOne("",
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "startdate desc");
    }
}
