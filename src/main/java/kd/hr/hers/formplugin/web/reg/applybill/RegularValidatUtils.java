/*
 * Collects the checks run before a regularization application is created or submitted from a list;
 * each check reports a problem as a thrown KDBizException, a returned message or a YesNo confirm
 * dialog. validatorProbationList chains them for the selected row: selection check, then a quit
 * check and existing-bill check (which throw), then bills by other creators in audit status A or G
 * (confirm), then pending transfers (confirm). The confirm helpers pass their action id to a
 * ConfirmCallBackListener on the plugin. When given an operation event, they also set an option
 * variable so the answered operation can be recognized. Bill lookups go to
 * RegBillValidatorServiceHelper or query hers_regapplysource directly.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;

public class RegularValidatUtils {

    /**
     * Option variable set to "true" when the other-bill confirm is raised during an operation.
     */
    private static final String EXIST_OTHER_BILL = "existotherbill";

    private RegularValidatUtils() {

    }

    /**
     * Returns FALSE when a confirm dialog has been shown and the caller must wait for the answer,
     * and TRUE when every check passes; hard failures throw instead.
     */
    public static Boolean validatorProbationList(AbstractFormPlugin plugin, String billType) {
        checkIsSelect(plugin);
        DynamicObject rowObj = RegularBaseUtils.getEmployeeByRowIdSingle(plugin);
        // Only the employee of the row returned by RegularBaseUtils is checked, so the whole check
        // is judged by that one row.
        List<Long> employeeList = Collections.singletonList(rowObj.getLong("hers_empentrel.employee.id"));
        String validatResult = RegularValidatUtils.checkExistBillForm(plugin, employeeList);
        if (!HRStringUtils.isEmpty(validatResult)) {
            throw new KDBizException(validatResult);
        }
        // A null event means no option variable is set, and billType becomes the confirm
        // callback's action id.
        List<DynamicObject> existOtherBillLits = RegularValidatUtils.validatorExistOtherBill(plugin, employeeList, billType, null);
        if (null != existOtherBillLits && !existOtherBillLits.isEmpty()) {
            return Boolean.FALSE;
        }
        // The suffix gives the transfer confirm its own action id; a billType of X yields
        // X_istransfervalidat.
        List<Boolean> validatTransferForList = RegularValidatUtils.validatTransferForList(plugin, billType + "_istransfervalidat");
        if (validatTransferForList.size() > 0) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }


    public static DynamicObject[] getExistBill(List<Long> employeeList) {
        return RegBillValidatorServiceHelper.getExistRegBillByCondition(employeeList, Collections.emptyList());
    }

    /**
     * An empty billno adds no filter, so this behaves like getExistBill; otherwise the bill with
     * that number is excluded, which lets a bill ignore itself.
     */
    public static DynamicObject[] getExistBillUnSelf(List<Long> employeeList, String billNo) {
        return RegBillValidatorServiceHelper.getExistRegBillByCondition(
                employeeList,
                HRStringUtils.isEmpty(billNo) ? Collections.emptyList() : Collections.singletonList(new QFilter("billno", "!=", billNo))
        );
    }


    public static DynamicObject[] getExistMoreBillByEmployee(List<Long> employeeList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_regapplysource");
        List<String> statusList = Arrays.asList("A", "G");
        String currentUserId = RequestContext.get().getUserId();
        // All three filters must hold: the employee is in the list, the audit status is A or G,
        // and the creator is not the current user, so the caller's own bills never match.
        return serviceHelper.query("id,bemployee,person,billno,regstatus,creator,auditstatus",
                new QFilter[]{new QFilter("bemployee.id", "in", employeeList), new QFilter("auditstatus", "in", statusList),
                        new QFilter("creator", "!=", currentUserId)});
    }

    /**
     * 创建单据时校验人员
     */
    public static String checkExistBillForm(AbstractFormPlugin plugin, List<Long> employeeList) {
        // The quit check comes first and short-circuits. Existing bills are looked up only when no
        // employee is flagged, and getRegMsg's result is returned as is; callers treat an empty
        // message as no conflict.
        List<Long> validatExistQuit = RegBillValidatorServiceHelper.validatExistQuit(employeeList);
        if (null != validatExistQuit && validatExistQuit.size() > 0) {
            return RegBillValidatorServiceHelper.getQuitMsg(employeeList);
        }
        DynamicObject[] existWfObjs = getExistBill(employeeList);
        return RegBillValidatorServiceHelper.getRegMsg(existWfObjs);
    }

    public static void checkIsSelect(AbstractFormPlugin plugin) {
        IListView listView = (IListView) plugin.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("请选择要执行的数据", "RegularValidatUtils_0", "hr-hers-formplugin", new Object[]{}));
        }
    }

    public static List<Boolean> validatTransferForList(AbstractFormPlugin plugin, String billType) {
        List<Boolean> isPassList = new ArrayList<>();
        IListView listView = (IListView) plugin.getView();
        // Transfer checking applies only when exactly one row is selected; any other count returns
        // an empty list, which callers treat as a pass.
        if (listView.getSelectedRows().size() != 1) {
            return isPassList;
        }
        Map<String, Object> focusRowIdMap = RegularBaseUtils.getFocusRowId((Long) listView.getFocusRowPkId());
        Map<String, Object> validatorTransferMap = RegularValidatUtils.validatorTransfer(plugin, Collections.singletonList((Long) focusRowIdMap.get("employee")), billType, null);
        if (null != validatorTransferMap && !validatorTransferMap.isEmpty()) {
            // At most one FALSE is ever added, so a non-empty list means a transfer confirm is now
            // showing.
            isPassList.add(Boolean.FALSE);
            return isPassList;
        }
        return isPassList;
    }

    public static Map<String, Object> validatorTransfer(AbstractFormPlugin plugin, List<Long> employeeList, String actionId, BeforeDoOperationEventArgs e) {
        Map<String, Object> validatorTransferMap = RegBillValidatorServiceHelper.validatorTransferByEmployee(employeeList);
        if (null != validatorTransferMap && !validatorTransferMap.isEmpty()) {
            // The helper's map supplies the person for {0} and the billno for {1} of the localized
            // pattern.
            String msg = MessageFormat.format(
                    ResManager.loadKDString("检测到{0}已有进行中的调动事务，单据编码为{1}，是否继续？", "RegularValidatUtils_1", "hr-hers-formplugin", new Object[]{}),
                    validatorTransferMap.get("person"),
                    validatorTransferMap.get("billno"));
            plugin.getView().showConfirm(msg, MessageBoxOptions.YesNo, new ConfirmCallBackListener(actionId, plugin));
            // With an event, the operation's option gets op_afterconfirm = true; without one, as
            // in the list checks that pass null, only the dialog is shown.
            if (null != e) {
                FormOperate operate = (FormOperate) e.getSource();
                operate.getOption().setVariableValue("op_afterconfirm", "true");
            }
            return validatorTransferMap;
        }
        // Null, not an empty map, tells the caller there is no pending transfer.
        return null;
    }

    public static List<DynamicObject> validatorExistOtherBill(AbstractFormPlugin plugin, List<Long> employeeList, String actionId, BeforeDoOperationEventArgs e) {
        DynamicObject[] existWfObjs = getExistMoreBillByEmployee(employeeList);
        // Null is returned when nothing is found; otherwise the confirm is shown and the found
        // bills are returned as a list.
        if (null != existWfObjs && existWfObjs.length > 0) {
            String msg = ResManager.loadKDString("该员工当前已有暂存中的转正申请，请确认是否继续？", "RegularValidatUtils_3", "hr-hers-formplugin", new Object[]{});
            plugin.getView().showConfirm(msg, MessageBoxOptions.YesNo, new ConfirmCallBackListener(actionId, plugin));
            if (null != e) {
                FormOperate operate = (FormOperate) e.getSource();
                operate.getOption().setVariableValue(EXIST_OTHER_BILL, "true");
            }
            return Arrays.asList(existWfObjs);
        }
        return null;
    }

    public static void validatEmployeeForList(AbstractFormPlugin plugin) {
        IListView listView = (IListView) plugin.getView();
        Map<String, Object> focusRowMap = RegularBaseUtils.getFocusRowId((Long) listView.getFocusRowPkId());
        String regStatus = (String) focusRowMap.get("regstatus");
        // Only status code 1040 throws; an empty status or any other status lets the check pass.
        if (!HRStringUtils.isEmpty(regStatus)) {
            switch (regStatus) {
                case "1040":
                    throw new KDBizException(ResManager.loadKDString("该员工已转正", "RegularValidatUtils_2", "hr-hers-formplugin", new Object[]{}));
                default:
                    break;
            }
        }
    }
}
