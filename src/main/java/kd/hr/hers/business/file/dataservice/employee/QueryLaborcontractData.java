/*
 * Reads a person's labour contracts from hers_empcontract, either all of them newest first or the
 * one starting on a given date.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 劳动合同数据服务
 */
public class QueryLaborcontractData {

    private static final String EMPCONTRACT = "hers_empcontract";

    private QueryLaborcontractData() {
    }

    /**
     * 人员的劳动合同
     *
     * @param personId 人员id
     * @return 劳动合同，最近开始的在前
     */
    public static DynamicObject[] queryLaborcontractInfo(Long personId) {
        // Latest startdate comes first, so the first element is the most recently started
        // contract.
        return new HRBaseServiceHelper(EMPCONTRACT).query("", new QFilter[]{new QFilter("person", "=", personId)},
                "startdate desc");
    }

    /**
     * 人员在某日开始的劳动合同
     *
     * @param personId  人员id
     * @param startDate 开始日期
     * @return 劳动合同；没有时为null
     */
    public static DynamicObject queryLaborcontractDateInfo(Long personId, Date startDate) {
        // The start date must equal the stored value exactly for a row to match.
        return new HRBaseServiceHelper(EMPCONTRACT).queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("startdate", "=", startDate)});
    }
}
