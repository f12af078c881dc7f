package kd.hr.hers.business.reg;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正轨迹服务
 * A trace row (hers_regtrace) records who (trace, a user) did what (type, see RegTraceEnum) in an
 * employee's regularization, and when (optime).
 */
public class RegTraceServiceHelper {

    public static final HRBaseServiceHelper regTraceServiceHelper = new HRBaseServiceHelper("hers_regtrace");

    private RegTraceServiceHelper() {
    }

    /**
     * 员工是否有转正轨迹
     *
     * @param employeeId 雇佣关系id
     * @return 是否存在
     */
    public static boolean isExistTrace(Long employeeId) {
        return regTraceServiceHelper.isExists(new QFilter("bemployee", "=", employeeId));
    }

    /**
     * 记录转正轨迹
     *
     * @param employeeId 雇佣关系id
     * @param personId   人员id
     * @param traceId    操作人用户id
     * @param type       轨迹类型
     */
    public static void logRegular(Long employeeId, Long personId, Long traceId, String type) {
        DynamicObject trace = regTraceServiceHelper.generateEmptyDynamicObject();
        trace.set("bemployee", RegDataRef.of(RegDataRef.EMPLOYEE, employeeId));
        trace.set("person", RegDataRef.of(RegDataRef.PERSON, personId));
        trace.set("trace", RegDataRef.of(RegDataRef.USER, traceId));
        trace.set("type", type);
        trace.set("optime", new Date());
        regTraceServiceHelper.save(trace);
    }

    /**
     * 批量记录转正轨迹
     *
     * @param employeeIds 雇佣关系id
     * @param personIds   人员id，与雇佣关系id一一对应
     * @param traceId     操作人用户id
     * @param type        轨迹类型
     */
    public static void logBatchRegular(List<Long> employeeIds, List<Long> personIds, long traceId, String type) {
        for (int i = 0; i < employeeIds.size(); i++) {
            logRegular(employeeIds.get(i), personIds.get(i), traceId, type);
        }
    }
}
