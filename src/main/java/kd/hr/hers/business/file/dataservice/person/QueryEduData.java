/*
 * Reads and maintains the highest-degree flag on a person's education records in hers_pereduexp,
 * so that one record can be kept as the one marked highest.
 */
package kd.hr.hers.business.file.dataservice.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员教育经历数据服务
 */
public class QueryEduData {

    private static final String PEREDUEXP = "hers_pereduexp";

    private QueryEduData() {
    }

    /**
     * 查询人员的最高学历
     *
     * @param personId 人员id
     * @return 标为最高学历的教育经历；没有时为null
     */
    public static DynamicObject queryPersonHighestEduInfo(Long personId) {
        return new HRBaseServiceHelper(PEREDUEXP).queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("ishighestdegree", "=", "1")});
    }

    /**
     * 将人员除指定教育经历外的教育经历设为非最高学历
     *
     * @param personId 人员id
     * @param pkId     保留为最高学历的教育经历id，新增时为null
     */
    public static void updateIsHighdegree(Long personId, Long pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PEREDUEXP);
        // Clears the flag on the person's other flagged records. A null pkId is replaced by 0L so
        // the id condition still has a value for a new record.
        for (DynamicObject eduExp : helper.query("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("ishighestdegree", "=", "1"), new QFilter("id", "!=", pkId == null ? 0L : pkId)})) {
            eduExp.set("ishighestdegree", Boolean.FALSE);
            // Each record is saved on its own, so records cleared before a failed save stay
            // cleared.
            helper.save(eduExp);
        }
    }
}
