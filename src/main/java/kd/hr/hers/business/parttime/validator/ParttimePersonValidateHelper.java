/*
 * Holds the checks that decide whether an employee may start a part-time post. Each check returns
 * "0" on pass or a single-digit result code that getValidateMsg turns into a localized message.
 * The checks only query quit bills, transfer bills, part-time application bills and post rows.
 * transferValidate and parttimeValidate compare posts through samePost, which matches on position
 * when one is given and otherwise on job plus admin org. The batch handler runs quitValidate,
 * transferValidate and parttimeValidate as hard checks and transferingValidate as a soft one.
 */
package kd.hr.hers.business.parttime.validator;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职人员校验：每个校验通过时返回"0"，否则返回校验结果码，由getValidateMsg转为提示
 */
public class ParttimePersonValidateHelper {

    /**
     * 通过
     */
    private static final String PASS = "0";

    /**
     * 离职流程中
     */
    private static final String QUITTING = "1";

    /**
     * 已离职（没有生效中的主任职）
     */
    private static final String QUITED = "2";

    /**
     * 正在调动到该兼职岗位
     */
    private static final String TRANSFER_SAME = "3";

    /**
     * 已有相同的兼职
     */
    private static final String PARTTIME_SAME = "4";

    /**
     * 存在进行中的调动
     */
    private static final String TRANSFERING = "5";

    /**
     * 待调动、调动中、待生效的调动单
     */
    private static final List<String> TRANSFERING_STATUS = Arrays.asList("0", "1", "4");

    private ParttimePersonValidateHelper() {
    }

    /**
     * 处于离职流程中的离职单：已提交、审批中、待重新提交，或审批通过且离职办理中、待生效
     *
     * @param employeeIds 雇佣关系id
     * @return 雇佣关系id与其离职单（含billno）；不在离职流程中的员工不在其中
     */
    public static Map<Long, DynamicObject> quitBillValidate(List<Long> employeeIds) {
        // A quit bill is in process when it is submitted, in approval or awaiting resubmission, or
        // when it is approved with quitstatus "2" or "3".
        QFilter inProcess = new QFilter("auditstatus", "in", Arrays.asList("B", "D", "G"))
                .or(new QFilter("auditstatus", "=", "C").and(new QFilter("quitstatus", "in", Arrays.asList("2", "3"))));
        DynamicObject[] bills = new HRBaseServiceHelper("hers_quitapplybill").queryOriginalArray("id,billno,bemployee",
                new QFilter[]{new QFilter("bemployee", "in", employeeIds), inProcess}, "id");
        Map<Long, DynamicObject> result = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            result.putIfAbsent(bill.getLong("bemployee"), bill);
        }
        return result;
    }

    /**
     * 离职流程中校验
     *
     * @param employeeId 雇佣关系id
     * @return 结果码
     */
    public static String quitValidate(long employeeId) {
        // Runs the batch query on a one-item list; any match means the employee is quitting.
        return quitBillValidate(Arrays.asList(employeeId)).isEmpty() ? PASS : QUITTING;
    }

    /**
     * 已离职校验：员工没有生效中的主任职即已离职
     *
     * @param employeeId 雇佣关系id
     * @return 结果码
     */
    public static String quitedValidate(long employeeId) {
        // Looks for an active primary post row; none means the employee has left.
        boolean inService = new HRBaseServiceHelper("hers_empposorgrel").isExists(new QFilter[]{
                new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", "1"),
                new QFilter("businessstatus", "=", "1")});
        return inService ? PASS : QUITED;
    }

    /**
     * 调动校验：进行中的调动单的调入岗位（没有岗位时为职位及行政组织）与兼职的相同
     *
     * @param employeeId 雇佣关系id
     * @param positionId 兼职岗位id
     * @param jobId      兼职职位id
     * @param adminorgId 兼职行政组织id
     * @return 结果码
     */
    public static String transferValidate(long employeeId, long positionId, long jobId, long adminorgId) {
        // Compares against the transfer's target fields, not the employee's current post.
        QFilter sameTarget = samePost("aposition", "ajob", "aadminorg", positionId, jobId, adminorgId);
        boolean exists = new HRBaseServiceHelper("hers_basetransferbill").isExists(new QFilter[]{
                new QFilter("bemployee", "=", employeeId), new QFilter("transferstatus", "in", TRANSFERING_STATUS),
                sameTarget});
        return exists ? TRANSFER_SAME : PASS;
    }

    /**
     * 相同兼职校验：员工在相同岗位（没有岗位时为职位及行政组织）已有其他未废弃的兼职申请单，或已有生效中的兼职
     *
     * @param billno     当前申请单编号，不与自身比较
     * @param employeeId 雇佣关系id
     * @param positionId 兼职岗位id
     * @param jobId      兼职职位id
     * @param adminorgId 兼职行政组织id
     * @return 结果码
     */
    public static String parttimeValidate(String billno, long employeeId, long positionId, long jobId, long adminorgId) {
        QFilter otherBill = new QFilter("primaryemployee", "=", employeeId);
        // A null billno adds no exclusion, so every bill of the employee is compared.
        if (billno != null) {
            otherBill.and(new QFilter("billno", "!=", billno));
        }
        boolean billExists = new HRBaseServiceHelper("hers_parttimeapplybill").isExists(new QFilter[]{otherBill,
                new QFilter("auditstatus", "not in", Arrays.asList("E", "F")),
                samePost("aposition", "bjob", "aadminorg", positionId, jobId, adminorgId)});
        // Active part-time rows (postype 1020, status "1") on the same post also fail the check.
        boolean relExists = new HRBaseServiceHelper("hers_empposorgrel").isExists(new QFilter[]{
                new QFilter("employee", "=", employeeId), new QFilter("postype", "=", 1020L),
                new QFilter("businessstatus", "=", "1"),
                samePost("position", "job", "adminorg", positionId, jobId, adminorgId)});
        // A match in either place yields code "4".
        return billExists || relExists ? PARTTIME_SAME : PASS;
    }

    /**
     * 调动中校验：员工有待调动、调动中或待生效的调动单
     *
     * @param employeeId 雇佣关系id
     * @return 结果码
     */
    public static String transferingValidate(long employeeId) {
        boolean exists = new HRBaseServiceHelper("hers_basetransferbill").isExists(new QFilter[]{
                new QFilter("bemployee", "=", employeeId), new QFilter("transferstatus", "in", TRANSFERING_STATUS)});
        return exists ? TRANSFERING : PASS;
    }

    /**
     * 校验结果码对应的提示
     *
     * @param personName 人员姓名
     * @param validResult 结果码
     * @return 提示；通过时为空字符串
     */
    public static String getValidateMsg(String personName, String validResult) {
        String msg;
        // Codes "1" to "5" have messages.
        switch (validResult) {
            case QUITTING:
                msg = ResManager.loadKDString("{0}当前处于离职流程中，不可发起兼职", "ParttimePersonValidateHelper_0",
                        "hr-hers-business");
                break;
            case QUITED:
                msg = ResManager.loadKDString("{0}已离职，不可发起兼职", "ParttimePersonValidateHelper_1",
                        "hr-hers-business");
                break;
            case TRANSFER_SAME:
                msg = ResManager.loadKDString("{0}正在调动到该岗位，不可在该岗位兼职", "ParttimePersonValidateHelper_2",
                        "hr-hers-business");
                break;
            case PARTTIME_SAME:
                msg = ResManager.loadKDString("{0}已有相同岗位的兼职申请或兼职", "ParttimePersonValidateHelper_3",
                        "hr-hers-business");
                break;
            case TRANSFERING:
                msg = ResManager.loadKDString("{0}存在进行中的调动，是否继续？", "ParttimePersonValidateHelper_4",
                        "hr-hers-business");
                break;
            // "0" and unknown codes return "" without formatting.
            default:
                return "";
        }
        // {0} is filled with the name, or with "" when the name is null.
        return MessageFormat.format(msg, personName == null ? "" : personName);
    }

    private static QFilter samePost(String positionField, String jobField, String adminorgField, long positionId,
                                    long jobId, long adminorgId) {
        // A position id of 0 (the value an empty reference reads as in ParttimeServiceHelper)
        // switches to matching job and admin org together. For example, positionId 0, jobId 7,
        // adminorgId 9 filters job = 7 and adminorg = 9.
        if (positionId != 0L) {
            return new QFilter(positionField, "=", positionId);
        }
        return new QFilter(jobField, "=", jobId).and(new QFilter(adminorgField, "=", adminorgId));
    }
}
