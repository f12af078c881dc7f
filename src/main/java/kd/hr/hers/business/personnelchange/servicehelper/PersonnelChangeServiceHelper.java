package kd.hr.hers.business.personnelchange.servicehelper;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人事异动服务
 */
public class PersonnelChangeServiceHelper {

    private PersonnelChangeServiceHelper() {
    }

    /**
     * 校验员工是否存在离职
     * A quit bill that is saved, submitted, in approval, approved or returned for resubmission
     * counts, whether the quit is still pending or already effective.
     *
     * @param employeeId 雇佣关系id
     * @return 是否存在离职
     */
    public static boolean isQuit(long employeeId) {
        return new HRBaseServiceHelper("hers_quitapplybill").isExists(new QFilter[]{
                new QFilter("bemployee", "=", employeeId),
                new QFilter("auditstatus", "in", Arrays.asList("A", "B", "C", "D", "G"))});
    }
}
