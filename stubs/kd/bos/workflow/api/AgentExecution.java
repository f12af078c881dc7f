// Stands in for the host platform: SKELETON.
package kd.bos.workflow.api;

public interface AgentExecution {
}
