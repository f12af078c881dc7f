// Stands in for the host platform: runs an operation on rows, on the store: save, submit, audit and their undoing store the rows (a bill's status moves), delete removes them.
package kd.bos.servicehelper.operation;

import host.Host;
import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /**
     * Runs the operation on each row. Other operations (an app's own keys) change nothing in the
     * store: the stand-in has no operation plug-ins; they succeed on each row.
     */
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] rows,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        result.setBillCount(rows.length);
        for (DynamicObject row : rows) {
            try {
                if (run(opKey, entity, row)) {
                    result.getSuccessPkIds().add(row.getPkValue());
                } else {
                    result.addErrorInfo(new OperateErrorInfo(entity + " has no row " + row.getPkValue(), row.getPkValue()));
                }
            } catch (RuntimeException e) {
                result.addErrorInfo(new OperateErrorInfo(e.getMessage(), row.getPkValue()));
            }
        }
        if (!result.isSuccess()) {
            result.setMessage(result.getAllErrorInfo().get(0).getMessage());
        }
        Host.get().log("op " + opKey + " on " + entity + " " + result.getSuccessPkIds() + ": "
                + (result.isSuccess() ? "done" : "failed " + result.getMessage()));
        return result;
    }

    private static boolean run(String opKey, String entity, DynamicObject row) {
        String status = null;
        switch (opKey) {
            case "save":
            case "unsubmit":
                status = "A";
                break;
            case "submit":
            case "unaudit":
                status = "B";
                break;
            case "audit":
            case "submiteffect":
                status = "C";
                break;
            case "delete":
                return Store.get().delete(entity, row.getPkValue());
            default:
                return true;
        }
        if (row.containsProperty("billstatus")) {
            row.set("billstatus", status);
        }
        Store.get().save(entity, row);
        return true;
    }
}
