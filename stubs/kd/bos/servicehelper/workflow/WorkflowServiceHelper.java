// Stands in for the host platform: the workflow of bills, kept in the store: a running process of a bill
// is a row of "wf_procinst" (businesskey, activityname, approvers: user ids, status running|completed);
// each approver's comment is a row of "wf_comment" (businesskey, nodename, userid, resultnumber,
// resultname, message, time).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.task.Comment;

public final class WorkflowServiceHelper {
    public static final String PROCINST = "wf_procinst";
    public static final String COMMENT = "wf_comment";

    private WorkflowServiceHelper() {
    }

    private static List<DynamicObject> running(String businessKey) {
        return Store.get().load(PROCINST, new QFilter[]{new QFilter("businesskey", "=", businessKey),
            new QFilter("status", "=", "running")}, null);
    }

    /** Whether the bill has a running process. */
    public static boolean inProcess(String businessKey) {
        return !running(businessKey).isEmpty();
    }

    /** The current approvers' user ids of each bill that has a running process. */
    public static Map<String, List<Long>> getApproversMapByBusinessKeys(String... businessKeys) {
        Map<String, List<Long>> out = new HashMap<>();
        for (String key : businessKeys) {
            for (DynamicObject p : running(key)) {
                List<Long> ids = out.computeIfAbsent(key, k -> new ArrayList<>());
                for (Object id : Values.asList(p.get("approvers"))) {
                    ids.add(Values.number(id).longValue());
                }
            }
        }
        return out;
    }

    /** The comments on the bill's nodes, oldest first. */
    public static List<Comment> getLastNodesComment(String businessKey) {
        List<Comment> out = new ArrayList<>();
        for (DynamicObject c : Store.get().load(COMMENT, new QFilter[]{new QFilter("businesskey", "=", businessKey)},
                "time")) {
            Comment comment = new Comment();
            comment.setBusinessKey(businessKey);
            comment.setNodeName(c.getString("nodename"));
            comment.setUserId(c.getLong("userid"));
            comment.setResultNumber(c.getString("resultnumber"));
            comment.setResultName(c.getString("resultname"));
            comment.setMessage(c.getString("message"));
            comment.setTime(c.getDate("time"));
            out.add(comment);
        }
        return out;
    }

    /** The approval record: a group for each comment, and last the running node with its approvers. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        List<IApprovalRecordGroup> out = new ArrayList<>();
        for (Comment c : getLastNodesComment(businessKey)) {
            DynamicObject user = Store.get().load("bos_user", c.getUserId());
            out.add(group(item(c.getNodeName().getLocaleValue(), user == null ? String.valueOf(c.getUserId())
                    : user.getString("name"), c.getMessage(), c.getResultName(), Values.format(c.getTime()))));
        }
        for (DynamicObject p : running(businessKey)) {
            List<String> names = new ArrayList<>();
            for (Object id : Values.asList(p.get("approvers"))) {
                DynamicObject user = Store.get().load("bos_user", id);
                names.add(user == null ? String.valueOf(id) : user.getString("name"));
            }
            out.add(group(item(p.getString("activityname"), String.join(",", names), null, null, null)));
        }
        return out;
    }

    private static IApprovalRecordGroup group(IApprovalRecordItem item) {
        List<IApprovalRecordItem> children = new ArrayList<>();
        children.add(item);
        return () -> children;
    }

    private static IApprovalRecordItem item(String activity, String assignee, String message, String result,
                                            String time) {
        return new IApprovalRecordItem() {
            public String getActivityName() {
                return activity;
            }

            public String getAssignee() {
                return assignee;
            }

            public String getMessage() {
                return message;
            }

            public String getResult() {
                return result;
            }

            public String getTime() {
                return time;
            }

            @Override
            public String toString() {
                return activity + ": " + assignee + (result == null ? "" : " " + result)
                        + (message == null ? "" : " " + message);
            }
        };
    }
}
