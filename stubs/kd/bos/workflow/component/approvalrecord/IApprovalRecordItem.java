// Stands in for the host platform: one approver's entry in a node of a bill's approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
    String getActivityName();

    String getAssignee();

    String getMessage();

    String getResult();

    String getTime();
}
