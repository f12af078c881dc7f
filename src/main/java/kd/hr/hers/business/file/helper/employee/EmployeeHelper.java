package kd.hr.hers.business.file.helper.employee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hers.business.file.helper.depemp.DepempHelper;

/**
 * 员工帮助类
 */
public class EmployeeHelper {

    private EmployeeHelper() {
    }

    /**
     * 为记录带出人员的员工（雇佣关系）
     * The employee of the person's effective file of a primary file type.
     *
     * @param model 记录的数据模型（含person）
     */
    public static void setEmployeeData(IDataModel model) {
        DynamicObject file = DepempHelper.primaryFile(model);
        if (file != null) {
            model.setValue("employee", file.getDynamicObject("employee"));
        }
    }
}
