// Stands in for the host platform: the execution of a bill's process, kept in the store: its variables are
// fields of the bill's running wf_procinst row (started here when the bill has none).
package kd.bos.workflow.engine.impl;

import host.Host;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class ExecutionEntity implements AgentExecution {
    private final String businessKey;

    public ExecutionEntity(String businessKey) {
        this.businessKey = businessKey;
    }

    /** The process of the bill calls a workflow plug-in. */
    public static void notify(IWorkflowPlugin plugin, String businessKey) {
        plugin.notify(new ExecutionEntity(businessKey));
    }

    @Override
    public String getBusinessKey() {
        return businessKey;
    }

    @Override
    public void setVariable(String name, Object value) {
        QFilter f = new QFilter("businesskey", "=", businessKey).and("status", "=", "running");
        DynamicObject proc = Store.get().load(WorkflowServiceHelper.PROCINST, new QFilter[]{f}, "id").stream()
                .findFirst().orElse(null);
        if (proc == null) {
            proc = new DynamicObject(Store.get().type(WorkflowServiceHelper.PROCINST));
            proc.set("businesskey", businessKey);
            proc.set("status", "running");
        }
        proc.set(name, value);
        Store.get().save(WorkflowServiceHelper.PROCINST, proc);
        Host.get().log("process of " + businessKey + ": " + name + " = " + Values.format(value));
    }
}
