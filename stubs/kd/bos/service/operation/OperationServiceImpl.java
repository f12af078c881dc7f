// Stands in for the host platform: the operation service: runs an operation on rows given by id or as rows.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {
    /** Runs the operation on the stored rows of these ids; the result as JSON text. */
    public String invokeOperation(String opKey, String entity, Object[] pks, OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = Store.get().load(entity, pk);
            rows.add(row != null ? row : new DynamicObject(Store.get().type(entity), pk));
        }
        OperationResult r = OperationServiceHelper.executeOperate(opKey, entity, rows.toArray(new DynamicObject[0]), option);
        JSONObject json = new JSONObject(true);
        json.put("success", r.isSuccess());
        json.put("message", r.getMessage());
        json.put("successPkIds", r.getSuccessPkIds());
        List<String> errors = new ArrayList<>();
        for (IOperateInfo info : r.getAllErrorInfo()) {
            errors.add(info.getMessage());
        }
        json.put("errors", errors);
        return json.toJSONString();
    }

    public OperationResult localInvokeOperation(String opKey, DynamicObject[] rows, OperateOption option) {
        String entity = rows.length == 0 ? "" : rows[0].getDataEntityType().getName();
        return OperationServiceHelper.executeOperate(opKey, entity, rows, option);
    }
}
