/*
 * Controls the side workflow panel and header of a regularization bill form and keeps its approval
 * record control pointed at the current bill. After data binding, the panel is shown for every
 * status except ADDNEW. It is hidden again, along with the title and head, when the bill is opened
 * with a businessKey or with a task definition key. The two cases differ in whether the person,
 * effectdate, regcategory and comment fields are enabled or disabled. After refresh, save, submit
 * or unsubmit_form, the approval record's business key is reset from the form's pk id, and
 * unsubmit_form also hides one submit button depending on the bill type.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;

/**
 * 侧栏工作流插件
 */
public class SideWorkflowPlugin extends HRCoreBaseBillEdit {

    private static final String RIGHTMAIN_PANEL = "rightmainpanel";

    private static final String TITLEPANEL_FLEX = "titlepanelflex";
    private static final String PANEL_HEAD = "panelhead";
    private static final String HEAD_IMAGEAP = "imageap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    private void setWorkflowVisible() {
        // Hidden first so ADDNEW keeps it hidden, while every other status shows it.
        this.getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, RIGHTMAIN_PANEL);
        }
        // 带 businessKey 打开时隐藏侧栏与标题
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        if (!HRStringUtils.isEmpty(bizKey)) {
            this.getView().setVisible(
                    Boolean.FALSE,
                    RIGHTMAIN_PANEL, TITLEPANEL_FLEX, PANEL_HEAD, HEAD_IMAGEAP);
            this.getView().setEnable(Boolean.TRUE, "person", "effectdate", "regcategory", "comment");
        }

        // 是否审批
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Runs after the businessKey block, so when both params are present the four fields end up
        // disabled; both spellings of the task key are checked.
        if (null != customParams && !customParams.isEmpty()
                && (null != customParams.get("taskdefinitionkey") || null != customParams.get("taskDefinitionKey"))) {
            this.getView().setVisible(
                    Boolean.FALSE,
                    RIGHTMAIN_PANEL, TITLEPANEL_FLEX, PANEL_HEAD, HEAD_IMAGEAP);
            this.getView().setEnable(Boolean.FALSE, "person", "effectdate", "regcategory", "comment");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "refresh":
            case "save":
            case "submit":
                // 刷新侧栏工作流面板
                refreshWFRecord();
                break;
            case "unsubmit_form":
                // 刷新侧栏工作流面板
                refreshWFRecord();
                btnControll();
                break;
            default:
                break;
        }
    }

    private void btnControll() {
        String regBillType = (String) this.getView().getModel().getValue("regbilltype");
        // Quick-single bills lose bar_submit, HR and employee bills lose bar_submiteffect, and any
        // other type keeps both buttons.
        if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType)) {
            this.getView().setVisible(Boolean.FALSE, "bar_submit");
        } else if (RegBillTypeEnum.HR.getStatus().equals(regBillType)
                || RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            this.getView().setVisible(Boolean.FALSE, "bar_submiteffect");
        }
    }

    private void refreshWFRecord() {
        String id = getId();
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
        if (null != approvalRecord) {
            // A bill without a pk id gets business key "0" instead of an empty string.
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }

    private String getId() {
        BillShowParameter param = (BillShowParameter) this.getView().getFormShowParameter();
        Object id = param.getPkId();
        // Returns an empty string when no pk id is set, otherwise the id's toString;
        // refreshWFRecord maps the empty case to "0".
        if (null == id) {
            return "";
        }
        return param.getPkId().toString();
    }
}
