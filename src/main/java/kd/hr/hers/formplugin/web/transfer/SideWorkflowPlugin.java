/*
 * Adjusts a bill form shown inside an approval context and keeps its approval record control
 * current. After data binding, two panels are hidden when isWorkflowPage finds either a parent
 * view of the wf_approvalpage_bac entity or a SCENE custom parameter of AUDITFLOW. After a refresh
 * operation, refreshWFRecord points the approvalrecordap control at the bill's primary key, and
 * skips bills that have no key yet.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 流程插件：审批页面中的控件显隐及审批记录刷新
 */
public class SideWorkflowPlugin extends HRCoreBaseBillEdit {
  private static final String PAGE_WORKFLOW = "wf_approvalpage_bac";

    /**
     * 绑定数据后设置流程页面控件显隐
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    private void setWorkflowVisible() {
        if (isWorkflowPage()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"rightmainpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"pagepanel"});
        }
    }

    /**
     * 判断当前页面是否在审批流程页面中打开
     */
    public boolean isWorkflowPage() {
        // Because && binds tighter than ||, the SCENE check alone is enough; the null check only
        // guards the parent-entity comparison.
        return null != getView().getParentView()
                && HRStringUtils.equals(getView().getParentView().getEntityId(), PAGE_WORKFLOW)
                || "AUDITFLOW".equals(getView().getFormShowParameter().getCustomParam("SCENE"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        if ("refresh".equals(operateKey)) {
            refreshWFRecord();
        }
    }

    private void refreshWFRecord() {
        String id = getId();
        // A bill without a primary key makes getId return an empty string, so the record control
        // is left untouched.
        if (HRStringUtils.isEmpty(id)) {
            return;
        }

        String approvalRecordKey = "approvalrecordap";
        ApprovalRecord approvalRecord = this.getControl(approvalRecordKey);
        Map<String, Object> param = new HashMap<>();
        param.put("isPC", "1");
        approvalRecord.setParameters(param);
        approvalRecord.setBusinessKey(id);
    }

    private String getId() {
        BillShowParameter param = (BillShowParameter)this.getView().getFormShowParameter();
        Object id = param.getPkId();
        if (null == id) {
            return "";
        }
        return param.getPkId().toString();
    }


}
