/*
 * Reads a person's primary position assignment from hers_empposorgrel.
 */
package kd.hr.hers.business.file.dataservice.employee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 部门员工任职数据服务
 */
public class QueryDepempData {

    private QueryDepempData() {
    }

    /**
     * 人员的主任职
     *
     * @param selectFields 查询字段
     * @param personId     人员id
     * @return 生效中的主任职；没有时为null
     */
    public static DynamicObject queryDepempInfo(String selectFields, Long personId) {
        // Only primary assignments (isprimary 1) in business status 1 qualify. When there are
        // several, the one with the latest startdate is returned, holding only selectFields.
        return new HRBaseServiceHelper("hers_empposorgrel").queryOne(selectFields, new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1"),
                new QFilter("businessstatus", "=", "1")}, "startdate desc");
    }
}
