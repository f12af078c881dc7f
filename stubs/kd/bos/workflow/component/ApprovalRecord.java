// Stands in for the host platform: the control that shows a bill's approval record.
package kd.bos.workflow.component;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class ApprovalRecord extends Control {
    public void setParameters(Map<String, Object> parameters) {
        put("parameters", parameters);
    }

    /** Shows the approval record of the bill with this id. */
    public void setBusinessKey(String businessKey) {
        put("businesskey", businessKey);
        setArData(kd.bos.servicehelper.workflow.WorkflowServiceHelper.getAllApprovalRecord(businessKey));
    }

    public void setArData(List<IApprovalRecordGroup> groups) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (IApprovalRecordGroup g : groups) {
            items.addAll(g.getChildren());
        }
        put("records", items);
    }
}
