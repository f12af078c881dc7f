// Stands in for the host platform: a running process of a bill as its workflow plug-ins see it: the bill's
// id (business key) and the process's variables.
package kd.bos.workflow.api;

public interface AgentExecution {
    String getBusinessKey();

    void setVariable(String name, Object value);
}
