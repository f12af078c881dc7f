// Stands in for the host platform: SKELETON.
package kd.bos.workflow.engine.extitf;

public interface IWorkflowPlugin {
}
