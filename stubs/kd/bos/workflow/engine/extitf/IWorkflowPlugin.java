// Stands in for the host platform: a workflow plug-in: the process of a bill calls it at a node (the
// launcher's `wf` command) with the process's execution.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
    default void notify(AgentExecution execution) {
    }
}
