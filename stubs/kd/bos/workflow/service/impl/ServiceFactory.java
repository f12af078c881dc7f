// Stands in for the host platform: hands out the workflow service, over the store's "wf_procinst" rows.
package kd.bos.workflow.service.impl;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.service.WorkflowService;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type != WorkflowService.class) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        WorkflowService.RuntimeService runtime = key -> {
            List<DynamicObject> p = Store.get().load(WorkflowServiceHelper.PROCINST,
                    new QFilter[]{new QFilter("businesskey", "=", key)}, "id desc");
            return p.isEmpty() ? null : (Long) p.get(0).getPkValue();
        };
        return (WorkflowService) () -> runtime;
    }
}
