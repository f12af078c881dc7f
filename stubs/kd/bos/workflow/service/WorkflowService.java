// Stands in for the host platform: the workflow service.
package kd.bos.workflow.service;

public interface WorkflowService {
    RuntimeService getRuntimeService();

    interface RuntimeService {
        Long getProcInstIdByBusKey(String businessKey);
    }
}
