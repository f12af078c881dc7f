// Stands in for the host platform: one node of a bill's approval record, with its entries.
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {
    List<IApprovalRecordItem> getChildren();
}
