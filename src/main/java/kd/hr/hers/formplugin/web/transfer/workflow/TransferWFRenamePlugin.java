/*
 * Workflow plugin that sets the theme variable when notified with a non-null business key. It
 * reads that id from hers_intratransferbill and hands the work to TranWFRenameUtils.doRename.
 */
package kd.hr.hers.formplugin.web.transfer.workflow;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TransferWFRenamePlugin implements IWorkflowPlugin {


    public void notify(AgentExecution execution) {
        String bizKey = execution.getBusinessKey();
        // A null key means there is no bill to name, so the theme is left unset.
        if (bizKey != null) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_intratransferbill");
            TranWFRenameUtils.doRename(execution, bizKey, hrBaseServiceHelper);
        }
    }

}
