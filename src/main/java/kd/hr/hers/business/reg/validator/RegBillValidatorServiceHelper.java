/*
 * Checks run before a regularization is started or acted on. Each method queries the employees'
 * quit bills, regularization bills still in process or running transfers, and turns any hits into
 * a localized message that joins person names with 、. An empty string, list or map means nothing
 * blocks. getQuitMsg, validatExistQuit and queryQuitBillByEmployee share one quit query; isQuited
 * narrows it further by quit status.
 */
package kd.hr.hers.business.reg.validator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单据校验服务
 */
public class RegBillValidatorServiceHelper {

    /**
     * 暂存、已提交、审批通过、审批中、待重新提交的离职单
     */
    private static final List<String> QUIT_AUDIT_STATUS = Arrays.asList("A", "B", "C", "D", "G");

    /**
     * 待调动、调动中、待生效的调动单
     */
    private static final List<String> TRANSFERRING_STATUS = Arrays.asList("0", "1", "4");

    /**
     * 离职办理中、待生效、已离职的离职状态
     */
    private static final List<String> QUITED_STATUS = Arrays.asList("2", "3", "4");

    private RegBillValidatorServiceHelper() {
    }

    /**
     * 查询员工的离职单据
     *
     * @param employeeIds 雇佣关系id
     * @return 离职中的离职单据
     */
    public static DynamicObject[] queryQuitBillByEmployee(List<String> employeeIds) {
        // The ids here are strings; the shared query takes a list of any element type for its in
        // filter.
        return queryQuitBill(employeeIds);
    }

    /**
     * 校验员工是否存在离职单据
     *
     * @param employeeIds 雇佣关系id
     * @return 存在离职单据的雇佣关系id
     */
    public static List<Long> validatExistQuit(List<Long> employeeIds) {
        // distinct keeps an employee with several quit bills to a single entry.
        return Arrays.stream(queryQuitBill(employeeIds)).map(bill -> bill.getLong("bemployee.id"))
                .distinct().collect(Collectors.toList());
    }

    /**
     * 离职提示信息
     *
     * @param employeeIds 雇佣关系id
     * @return 存在离职单据的人员提示；没有时为空字符串
     */
    public static String getQuitMsg(List<Long> employeeIds) {
        DynamicObject[] quitBills = queryQuitBill(employeeIds);
        // Callers can test the returned text for emptiness to decide whether to block.
        if (quitBills.length == 0) {
            return "";
        }
        // Names are de-duplicated, so two quit bills of one person show that name once.
        String personNames = Arrays.stream(quitBills).map(bill -> bill.getString("person.name")).distinct()
                .collect(Collectors.joining("、"));
        return MessageFormat.format(ResManager.loadKDString("{0}正在离职流程中，不可发起转正申请",
                "RegBillValidatorServiceHelper_0", "hr-hers-business"), personNames);
    }

    /**
     * 按条件查询员工存在的转正单据（不含已废弃、已删除）
     *
     * @param employeeIds 雇佣关系id
     * @param conditions  附加条件
     * @return 转正单据
     */
    public static DynamicObject[] getExistRegBillByCondition(List<Long> employeeIds, List<QFilter> conditions) {
        // Copying leaves the caller's list untouched by the two filters added next.
        List<QFilter> filters = new ArrayList<>(conditions);
        filters.add(new QFilter("bemployee", "in", employeeIds));
        // These statuses are excluded whatever the caller's conditions say.
        filters.add(new QFilter("auditstatus", "not in", Arrays.asList("F", "LD")));
        return new HRBaseServiceHelper("hers_regbasebill").query(
                "id,billno,bemployee,person,creator,auditstatus,regstatus,regbilltype", filters.toArray(new QFilter[0]));
    }

    /**
     * 转正流程中的提示信息
     * Only bills in process count: submitted, in approval, returned for resubmission, or approved
     * with regstatus 1030.
     *
     * @param regBills 转正单据
     * @return 流程中单据的提示；没有时为空字符串
     */
    public static String getRegMsg(DynamicObject[] regBills) {
        // && binds tighter than ||, so the regstatus test applies only to C: a B, G or D bill
        // counts whatever its regstatus, while a C bill counts only with regstatus 1030.
        List<DynamicObject> inProcessBills = Arrays.stream(regBills)
                .filter(bill -> Arrays.asList("B", "G", "D").contains(bill.getString("auditstatus"))
                        || "C".equals(bill.getString("auditstatus")) && "1030".equals(bill.getString("regstatus")))
                .collect(Collectors.toList());
        if (inProcessBills.isEmpty()) {
            return "";
        }
        // Names are de-duplicated but bill numbers are not, so one person with two bills gives one
        // name and two numbers.
        String personNames = inProcessBills.stream().map(bill -> bill.getString("person.name")).distinct()
                .collect(Collectors.joining("、"));
        String billNos = inProcessBills.stream().map(bill -> bill.getString("billno"))
                .collect(Collectors.joining("、"));
        return MessageFormat.format(ResManager.loadKDString("{0}已有流程中的转正单据{1}，不可重复发起转正申请",
                "RegBillValidatorServiceHelper_1", "hr-hers-business"), personNames, billNos);
    }

    /**
     * 校验员工是否存在进行中的调动
     *
     * @param employeeIds 雇佣关系id
     * @return 调动单的人员姓名（person）和单据编号（billno）；没有时为空Map
     */
    public static Map<String, Object> validatorTransferByEmployee(List<Long> employeeIds) {
        // With no transfer found the map stays empty rather than null.
        Map<String, Object> result = new HashMap<>(4);
        // Only one matching transfer is read, so with several employees in transfer the message
        // names just one of them.
        DynamicObject transferBill = new HRBaseServiceHelper("hers_basetransferbill").queryOriginalOne(
                "billno,person.name", new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                        new QFilter("transferstatus", "in", TRANSFERRING_STATUS)});
        if (transferBill != null) {
            result.put("person", transferBill.getString("person.name"));
            result.put("billno", transferBill.getString("billno"));
        }
        return result;
    }

    /**
     * 批量校验员工是否存在进行中的调动
     *
     * @param employeeIds 雇佣关系id
     * @return 有待调动、调动中或待生效调动单的雇佣关系id
     */
    public static List<Long> batchValidatTransferByEmployee(List<Long> employeeIds) {
        // Uses the same status filter as validatorTransferByEmployee but returns every employee
        // with such a transfer, each once.
        return Arrays.stream(new HRBaseServiceHelper("hers_basetransferbill").queryOriginalArray("bemployee",
                new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                        new QFilter("transferstatus", "in", TRANSFERRING_STATUS)}))
                .map(bill -> bill.getLong("bemployee")).distinct().collect(Collectors.toList());
    }

    /**
     * 已进入离职办理的提示信息
     * A quit whose follow-up transaction has started counts: quit status 2 (in handling),
     * 3 (waiting to take effect) or 4 (quit).
     *
     * @param employeeIds 雇佣关系id
     * @return 提示信息；没有时为空字符串
     */
    public static String isQuited(List<Long> employeeIds) {
        // A bill must match both lists: an allowed audit status and a quit status of 2, 3 or 4, so
        // a quit bill with any other quit status is not reported here, though getQuitMsg still
        // reports it.
        DynamicObject[] quitBills = new HRBaseServiceHelper("hers_quitapplybill").queryOriginalArray("person.name",
                new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                        new QFilter("auditstatus", "in", QUIT_AUDIT_STATUS),
                        new QFilter("quitstatus", "in", QUITED_STATUS)});
        if (quitBills.length == 0) {
            return "";
        }
        String personNames = Arrays.stream(quitBills).map(bill -> bill.getString("person.name")).distinct()
                .collect(Collectors.joining("、"));
        return MessageFormat.format(ResManager.loadKDString("{0}已进入离职办理，不可进行转正操作",
                "RegBillValidatorServiceHelper_2", "hr-hers-business"), personNames);
    }

    private static DynamicObject[] queryQuitBill(List<?> employeeIds) {
        // Selects exactly the fields its callers read: bemployee.id for validatExistQuit and
        // person.name for getQuitMsg.
        return new HRBaseServiceHelper("hers_quitapplybill").queryOriginalArray("id,billno,bemployee.id,person.name",
                new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                        new QFilter("auditstatus", "in", QUIT_AUDIT_STATUS)});
    }
}
