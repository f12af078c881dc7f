package kd.hr.hers.business.quit.mob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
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
        showQuitApplyBillMob(billId, formId, isView, view, null);
    }

    /**
     * 打开移动端离职申请单
     * The bill opens floating with its id as the primary key and the "id" parameter, plus the
     * given parameters; a view-only bill opens read-only.
     *
     * @param billId 单据id
     * @param formId 表单标识
     * @param isView 是否查看
     * @param view   当前视图
     * @param params 其他自定义参数，可为null
     */
    public void showQuitApplyBillMob(long billId, String formId, boolean isView, IFormView view,
                                     Map<String, Object> params) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("id", billId);
        showParameter.setPkId(billId);
        if (params != null) {
            params.forEach(showParameter::setCustomParam);
        }
        if (isView) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        view.showForm(showParameter);
    }

    /**
     * 人员是否有流程中的离职单
     *
     * @param personId        人员id
     * @param includeEditable 是否也算暂存、待重新提交的单据
     * @return 是否存在
     */
    public boolean isBillInProcess(Long personId, boolean includeEditable) {
        List<String> statuses = new ArrayList<>(IN_PROCESS_STATUS);
        if (includeEditable) {
            statuses.addAll(EDITABLE_STATUS);
        }
        return new HRBaseServiceHelper("hers_quitapplybill_view").isExists(new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("auditstatus", "in", statuses)});
    }

    /**
     * 查询人员最近的雇佣关系
     *
     * @param personId 人员id
     * @return 雇佣关系（含劳动关系状态等引用），没有时为null
     */
    public DynamicObject queryEmpentrel(long personId) {
        return new HRBaseServiceHelper("hers_empentrel").queryOne("id,employee,laborreltype,laborrelstatus,startdate",
                new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
    }

    /**
     * 单据的流程实例id
     * The running process of the bill, or its latest finished one.
     *
     * @param billId 单据id
     * @return 流程实例id，没有流程时为null
     */
    public Long getWfprocInstId(String billId) {
        DynamicObject procInst = QueryServiceHelper.queryOne(WorkflowServiceHelper.PROCINST, "id",
                new QFilter[]{new QFilter("businesskey", "=", billId), new QFilter("status", "=", "running")});
        if (procInst == null) {
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys(WorkflowServiceHelper.PROCINST,
                    new QFilter[]{new QFilter("businesskey", "=", billId)}, "id desc", 1);
            return ids.isEmpty() ? null : ((Number) ids.get(0)).longValue();
        }
        return procInst.getLong("id");
    }
}
