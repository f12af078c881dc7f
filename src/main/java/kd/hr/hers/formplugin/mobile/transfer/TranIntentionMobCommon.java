/*
 * Static helpers that route a mobile user through the transfer-intention flow and open the related
 * forms. showTranIntenForm reads the object from MobCommonServiceHelper.getERManFileObject. If
 * that person already has an intention bill, it opens the intention list. Otherwise it runs the
 * leave and transfer checks and, if they pass, opens a new intention bill. isPassCheck and
 * personnelChangesCheck both return false right after opening the hers_intenbillcheck prompt form
 * through showIntenBillCheckForm, so callers only need to stop on false. openTransferBill uses
 * getTranInfoByIntenId to find which transfer form and record belong to an intention, then opens
 * that record.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.common.MobCommonServiceHelper;
import kd.hr.hers.business.transfer.validator.TransferIntenValidateHelper;

/***
 * @description 移动端调动意向单共用方法
 */
public class TranIntentionMobCommon {

    /**
     * Key shared by the prompt form's custom params and the map returned by getTranInfoByIntenId,
     * so readers of either must use this same string.
     */
    private static final String FORM_ID = "formId";

    /***
     * @description 显示提交意向单表单
     * */
    public static void showTranIntenForm(IFormView view) {
        DynamicObject erManFileObject = MobCommonServiceHelper.getERManFileObject();
        // The person's id, not the employee's, decides whether an intention bill already exists;
        // the employee id is used later for the leave and transfer checks.
        DynamicObject personObject = erManFileObject.getDynamicObject("person");

        HRBaseServiceHelper intenHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        // The filter has no status condition, so any intention bill for this person sends the user
        // to the list instead of a new bill.
        boolean isExistIntenBill = intenHelper.isExists(new QFilter("person", "=", personObject.getLong("id")));
        if (isExistIntenBill) {

            // The list is built over the hers_tranintentionbill bill but shown through the
            // hers_tranintenlist list form.
            MobileListShowParameter showParameter = new MobileListShowParameter();
            showParameter.setBillFormId("hers_tranintentionbill");
            showParameter.setFormId("hers_tranintenlist");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            view.showForm(showParameter);

        } else {

            //先检查离职和调动
            long employeeId = erManFileObject.getDynamicObject("employee").getLong("id");
            // On failure personnelChangesCheck has already shown its prompt, so nothing else is
            // done here.
            boolean isPassPersonChange = personnelChangesCheck(view, employeeId);
            if (isPassPersonChange) {
                MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
                billShowParameter.setFormId("hers_tranintentionbill_mob");
                billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                // ADDNEW opens an empty new bill rather than loading an existing one.
                billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
                billShowParameter.setCaption(ResManager.loadKDString("发起调动意向", "TranIntentionMobCommon_0", "hr-hers-formplugin", new Object[0]));
                view.showForm(billShowParameter);
            }
        }

    }

    /***
     * @description 显示调动单
     * */
    public static void openTransferBill(IFormView view, Object pkId) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        //根据pkId查询调动申请单、调入单的formId和id
        Map<String, Object> tranInfo = getTranInfoByIntenId(pkId);
        showParameter.setFormId((String) tranInfo.get(FORM_ID));
        showParameter.setPkId(tranInfo.get("id"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCaption(ResManager.loadKDString("调动审批单", "TranIntentionMobCommon_1", "hr-hers-formplugin", new Object[0]));
        view.showForm(showParameter);
    }

    /***
     * @description 返回移动端首页
     * */
    public static void showAppHomePage(IFormView view) {
        MobileFormShowParameter showMobParameter = new MobileFormShowParameter();
        showMobParameter.setFormId("hr_mobileapphome");
        showMobParameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(showMobParameter);
    }

    /***
     * @description 判断是否通过离职、调动检查和调动意向单检查
     * @param view
     * @param erManFileId
     * @param employeeId
     * @return 是否通过
     * */
    public static boolean isPassCheck(IFormView view, long erManFileId, long employeeId) {
        String formId = "";
        String imageap = "/images/mobile/emotion/hr_lzlcz_120_120.png";
        Object pkId = null;
        // Leave and transfer checks run before the intention check, and each failing check shows
        // exactly one prompt before false is returned.
        boolean personnelChanges = personnelChangesCheck(view, employeeId);
        if (!personnelChanges) {
            return false;
        }
        //移动端意向单检查
        //检查该员工是否存在未完成的调动意向单据，如果存在则显示提示界面：LZicon（存在意向单）
        //“您已经提交调动意向” “请前往查看进行中的调动意向，或撤回后重新发起。”
        DynamicObject existIntenObject = TransferIntenValidateHelper.hasIntenBill(erManFileId);
        if (existIntenObject != null) {
            String caption = ResManager.loadKDString("存在意向单", "TranIntentionMobCommon_2", "hr-hers-formplugin", new Object[0]);
            String lblmessageone = ResManager.loadKDString("您已经提交调动意向", "TranIntentionMobCommon_3", "hr-hers-formplugin", new Object[0]);
            String lblmessagetwo = ResManager.loadKDString("请前往查看进行中的调动意向，或撤回后重新发起。", "TranIntentionMobCommon_4", "hr-hers-formplugin", new Object[0]);
            // Only this prompt carries a real bill form and pk, namely the existing intention
            // bill, so that bill can be reached from the prompt.
            formId = "hers_tranintentionbill_mob";
            pkId = existIntenObject.get("id");
            showIntenBillCheckForm(view, caption, imageap, lblmessageone, lblmessagetwo, formId, pkId);
            return false;
        }
        return true;
    }

    /***
     * @description 离职和调动检查
     * @param view
     * @param employeeId
     * @return 是否通过
     * */
    private static boolean personnelChangesCheck(IFormView view, long employeeId) {
        String formId = "";
        String imageap = "/images/mobile/emotion/hr_lzlcz_120_120.png";
        // formId stays "" and pkId stays null in both prompts below, so these prompts reference no
        // bill.
        Object pkId = null;
        //检查该员工是否有未完成的离职申请单，如果存在则显示提示界面：LZicon（存在离职申请）
        // “您正在离职流程中”和“正在离职中的员工不允许发起调动意向”
        boolean existQuit = TransferIntenValidateHelper.isQuit(employeeId);
        if (existQuit) {
            String caption = ResManager.loadKDString("存在离职申请", "TranIntentionMobCommon_8", "hr-hers-formplugin", new Object[0]);
            String lblmessageone = ResManager.loadKDString("您正在离职流程中", "TranIntentionMobCommon_9", "hr-hers-formplugin", new Object[0]);
            String lblmessagetwo = ResManager.loadKDString("正在离职中的员工不允许发起调动意向", "TranIntentionMobCommon_10", "hr-hers-formplugin", new Object[0]);
            showIntenBillCheckForm(view, caption, imageap, lblmessageone, lblmessagetwo, formId, pkId);
            return false;
        }
        //检查该员工是否有未完成的调动申请单，如果存在则显示提示界面：LZicon（存在调动申请）
        //“您正在调动流程中”和“正在调动中的员工不允许发起调动意向”
        boolean existTransfer = TransferIntenValidateHelper.isTransferByEmployee(employeeId);
        if (existTransfer) {
            String caption = ResManager.loadKDString("存在调动申请", "TranIntentionMobCommon_5", "hr-hers-formplugin", new Object[0]);
            String lblmessageone = ResManager.loadKDString("您正在调动流程中", "TranIntentionMobCommon_6", "hr-hers-formplugin", new Object[0]);
            String lblmessagetwo = ResManager.loadKDString("正在调动中的员工不允许发起调动意向", "TranIntentionMobCommon_7", "hr-hers-formplugin", new Object[0]);
            showIntenBillCheckForm(view, caption, imageap, lblmessageone, lblmessagetwo, formId, pkId);
            return false;
        }
        return true;
    }

    /***
     * @description 打开调动提示界面
     * */
    private static void showIntenBillCheckForm(IFormView view, String caption, String imageap, String lblmessageone, String lblmessagetwo, String formId, Object pkId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hers_intenbillcheck");
        showParameter.setCaption(caption);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // The image path, both message lines, the bill form id and the pk are passed under fixed
        // keys; the prompt form must read these same keys.
        Map<String, Object> params = new HashMap<>();
        params.put("imageap", imageap);
        params.put("lblmessageone", lblmessageone);
        params.put("lblmessagetwo", lblmessagetwo);
        params.put(FORM_ID, formId);
        params.put("pkId", pkId);
        showParameter.setCustomParams(params);

        view.showForm(showParameter);
    }

    /**
     * @return java.util.Map 包括表单id和调动单id
     * @Description 根据调动意向单id返回调动申请单、调入单的情况
     */
    private static Map<String, Object> getTranInfoByIntenId(Object pkId) {
        Map<String, Object> result = new HashMap<>();
        String formId = "";
        long id = 0L;
        //调用调动申请单查询意向单id=pkId的单据
        HRBaseServiceHelper transferHelper = new HRBaseServiceHelper("hers_basetransferbill");
        // This filter is reused for the transfer-in query below, so both lookups match the same
        // intention id.
        QFilter filter = new QFilter("intention", "=", pkId);
        // Only the newest transfer bill by createtime is taken when several point to the same
        // intention.
        DynamicObject transferObject = transferHelper.queryOriginalOne("transfertype,id", new QFilter[]{filter},
                "createtime desc");
        // A missing bill becomes type "" and id 0L, which falls to the switch's default and leaves
        // formId empty.
        String type = transferObject == null ? "" : transferObject.getString("transfertype");//调动类型
        id = transferObject == null ? 0L : transferObject.getLong("id");
        // For example, transfertype "1020" gives hers_crosstransferbill_mob, and "1010" gives
        // hers_intratransferbill_mob; any other value leaves formId "".
        switch (type) {
            case "1010":
                formId = "hers_intratransferbill_mob";
                break;
            case "1020":
                formId = "hers_crosstransferbill_mob";
                break;
            default:
                break;
        }

        //调用调入单查询意向单id=pkId的单据
        HRBaseServiceHelper transferInHelper = new HRBaseServiceHelper("hers_transferinbill");
        // Transfer-in bills whose auditstatus is "A" are excluded from the second query.
        QFilter statusFilter = new QFilter("auditstatus", "!=", "A");
        DynamicObject tranInObject = transferInHelper.queryOriginalOne("id", filter.and(statusFilter));
        // A matching transfer-in bill overrides both the formId and the id found above, so when
        // both bills exist the transfer-in bill is opened.
        if (tranInObject != null) {
            formId = "hers_transferinbill_mob";
            id = tranInObject.getLong("id");
        }


        result.put(FORM_ID, formId);
        // The long id is autoboxed to Long here; openTransferBill passes it straight to setPkId.
        result.put("id", id);
        return result;
    }


}
