package kd.hr.hers.business.reg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 转正流程服务
 * Each employee on probation has one process row (hers_regprocess): regstatus 1010 待转正,
 * 1020 转正中, 1030 转正待生效, 1040 已转正, 1050 不予转正; askstatus and examstatus 1010 not
 * started, 1020 in progress, 1030 all answered.
 */
public class RegProcessServiceHelper {

    public static final HRBaseServiceHelper processServiceHelper = new HRBaseServiceHelper("hers_regprocess");

    private static final String REG_WAIT = "1010";

    private static final String REG_ING = "1020";

    private RegProcessServiceHelper() {
    }

    /**
     * 更新转正征询状态
     *
     * @param employeeId 雇佣关系id
     * @param personId   人员id
     * @param askStatus  征询状态
     */
    public static void updateWhenAsk(Long employeeId, Long personId, String askStatus) {
        updateFlowStatus(employeeId, personId, "askstatus", "examstatus", askStatus);
    }

    /**
     * 更新转正考评状态
     *
     * @param employeeId 雇佣关系id
     * @param personId   人员id
     * @param examStatus 考评状态
     */
    public static void updateWhenExam(Long employeeId, Long personId, String examStatus) {
        updateFlowStatus(employeeId, personId, "examstatus", "askstatus", examStatus);
    }

    /**
     * A started ask or exam moves a waiting process to 转正中; when both are back to not started,
     * a process in 转正中 returns to 待转正.
     */
    private static void updateFlowStatus(Long employeeId, Long personId, String field, String otherField,
                                         String status) {
        DynamicObject process = loadOrNew(employeeId, personId);
        process.set(field, status);
        String regStatus = process.getString("regstatus");
        String otherStatus = process.getString(otherField);
        if (REG_ING.equals(status) && (HRStringUtils.isEmpty(regStatus) || REG_WAIT.equals(regStatus))) {
            process.set("regstatus", REG_ING);
        } else if (REG_WAIT.equals(status) && REG_ING.equals(regStatus)
                && (HRStringUtils.isEmpty(otherStatus) || REG_WAIT.equals(otherStatus))) {
            process.set("regstatus", REG_WAIT);
        }
        processServiceHelper.save(process);
    }

    /**
     * 批量更新转正状态
     *
     * @param employeeIds     雇佣关系id
     * @param personIds       人员id，与雇佣关系id一一对应
     * @param isDirectRegular 是否直接转正
     * @param regStatus       转正状态
     */
    public static void updateWhenRegBatch(List<Long> employeeIds, List<Long> personIds, boolean isDirectRegular,
                                          String regStatus) {
        for (int i = 0; i < employeeIds.size(); i++) {
            DynamicObject process = loadOrNew(employeeIds.get(i), personIds.get(i));
            process.set("regstatus", regStatus);
            process.set("isdirectregular", isDirectRegular);
            processServiceHelper.save(process);
        }
    }

    private static DynamicObject loadOrNew(Long employeeId, Long personId) {
        DynamicObject process = processServiceHelper.queryOne("", new QFilter("bemployee", "=", employeeId));
        if (process == null) {
            process = processServiceHelper.generateEmptyDynamicObject();
            process.set("bemployee", RegDataRef.of(RegDataRef.EMPLOYEE, employeeId));
            process.set("person", RegDataRef.of(RegDataRef.PERSON, personId));
            process.set("regstatus", REG_WAIT);
        }
        return process;
    }
}
