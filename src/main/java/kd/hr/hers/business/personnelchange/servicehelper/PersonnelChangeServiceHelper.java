package kd.hr.hers.business.personnelchange.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;

/**
 * 人事异动服务
 */
public class PersonnelChangeServiceHelper {

    /**
     * 暂存、已提交、审批通过、审批中、待重新提交的离职单
     */
    private static final List<String> QUIT_AUDIT_STATUS = Arrays.asList("A", "B", "C", "D", "G");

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
                new QFilter("auditstatus", "in", QUIT_AUDIT_STATUS)});
    }

    /**
     * 批量校验员工是否存在离职
     *
     * @param employeeIds 雇佣关系id
     * @return 每个雇佣关系id是否存在离职（同 isQuit）
     */
    public static Map<Long, Boolean> batchValidateEmpExistsQuit(List<Long> employeeIds) {
        Map<Long, Boolean> result = new HashMap<>(employeeIds.size() * 2);
        for (Long employeeId : employeeIds) {
            result.put(employeeId, Boolean.FALSE);
        }
        for (DynamicObject quitBill : new HRBaseServiceHelper("hers_quitapplybill").queryOriginalArray("bemployee",
                new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                        new QFilter("auditstatus", "in", QUIT_AUDIT_STATUS)})) {
            result.put(quitBill.getLong("bemployee"), Boolean.TRUE);
        }
        return result;
    }

    /**
     * 获取员工的离职单据
     *
     * @param employeeId 雇佣关系id
     * @return 最近的一张离职单（同 isQuit 的状态），没有时为null
     */
    public static DynamicObject getQuit(long employeeId) {
        return new HRBaseServiceHelper("hers_quitapplybill").queryOne(
                "id,billno,person,bemployee,auditstatus,quitstatus,effectdate",
                new QFilter[]{new QFilter("bemployee", "=", employeeId),
                        new QFilter("auditstatus", "in", QUIT_AUDIT_STATUS)}, "id desc");
    }

    /**
     * 校验员工是否存在流程中的转正单据
     * Submitted, in approval, returned for resubmission, or approved and waiting to take effect
     * (regstatus 1030), as the regularization checks count them.
     *
     * @param employeeId 雇佣关系id
     * @return 是否存在
     */
    public static boolean isRegular(Long employeeId) {
        DynamicObject[] regBills = RegBillValidatorServiceHelper.getExistRegBillByCondition(
                Collections.singletonList(employeeId), Collections.emptyList());
        return !RegBillValidatorServiceHelper.getRegMsg(regBills).isEmpty();
    }

    /**
     * 校验员工是否存在进行中的调动
     *
     * @param employeeId 雇佣关系id
     * @return 是否存在待调动、调动中或待生效的调动单
     */
    public static boolean isTransferByEmployee(Long employeeId) {
        return !RegBillValidatorServiceHelper.validatorTransferByEmployee(Collections.singletonList(employeeId))
                .isEmpty();
    }
}
