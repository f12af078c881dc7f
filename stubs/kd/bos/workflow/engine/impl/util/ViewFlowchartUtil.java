// Stands in for the host platform: shows a process's flow chart on the client: the view records the
// process's nodes as the approval record gives them (comments, then the running node and its approvers).
package kd.bos.workflow.engine.impl.util;

import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

public final class ViewFlowchartUtil {
    private ViewFlowchartUtil() {
    }

    public static void viewFlowChartOnMobile(IFormView view, String procInstId) {
        DynamicObject proc = Store.get().load(WorkflowServiceHelper.PROCINST, procInstId);
        if (proc == null) {
            ((FormView) view).record("flow chart: no process " + procInstId);
            return;
        }
        ((FormView) view).record("flow chart of process " + procInstId + ": " + Values.format(
                WorkflowServiceHelper.getAllApprovalRecord(proc.getString("businesskey"))));
    }
}
