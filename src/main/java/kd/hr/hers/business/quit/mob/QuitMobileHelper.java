package kd.hr.hers.business.quit.mob;

import java.util.Arrays;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hers.business.common.PersonInitHelper;

/**
 * 移动端离职申请
 */
public class QuitMobileHelper {

    /**
     * 已提交、审批通过、审批中
     */
    private static final List<String> IN_PROCESS_STATUS = Arrays.asList("B", "C", "D");

    /**
     * 暂存、待重新提交
     */
    private static final List<String> EDITABLE_STATUS = Arrays.asList("A", "G");

    private QuitMobileHelper() {
    }

    public static QuitMobileHelper getInstance() {
        return QuitMobileHelperHolder.INSTANCE;
    }

    private static class QuitMobileHelperHolder {
        private static final QuitMobileHelper INSTANCE = new QuitMobileHelper();
    }

    /**
     * 进入离职申请
     * The current person's quit bill decides what opens. A new-type (applytype 1) bill that is
     * submitted, approved or in approval opens read-only; a new-type draft or returned bill opens
     * for editing; any other bill in process only shows a tip. Without such a bill the quit guide
     * page opens.
     *
     * @param view 当前视图
     */
    public void enterQuitApply(IFormView view) {
        Long personId = PersonInitHelper.initPersonId();
        DynamicObject bill = new HRBaseServiceHelper("hers_quitapplybill_view").queryOriginalOne(
                "id,auditstatus,applytype", new QFilter[]{new QFilter("person", "=", personId)});
        String auditStatus = bill == null ? null : bill.getString("auditstatus");
        boolean isApply = bill != null && "1".equals(bill.getString("applytype"));
        if (isApply && IN_PROCESS_STATUS.contains(auditStatus)) {
            showQuitBill(view, bill.getLong("id"), "hers_mobquitapplybill", true);
        } else if (isApply && EDITABLE_STATUS.contains(auditStatus)) {
            showQuitBill(view, bill.getLong("id"), "hers_quitapplybillmob", false);
        } else if (IN_PROCESS_STATUS.contains(auditStatus) || "G".equals(auditStatus)) {
            view.showTipNotification(ResManager.loadKDString("你已在其他离职单据中", "QuitMobileHelper_0",
                    "hr-hers-business"));
        } else {
            FormModel guideModel = new FormModel("hers_mobquitchikensoup", ResManager.loadKDString("我要离职",
                    "QuitMobileHelper_1", "hr-hers-business"), "5");
            guideModel.getCustomParam().put("person", personId);
            view.showForm(guideModel.getFormShowParameter());
        }
    }

    private void showQuitBill(IFormView view, long billId, String formId, boolean isView) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("id", billId);
        showParameter.setPkId(billId);
        if (isView) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        view.showForm(showParameter);
    }
}
