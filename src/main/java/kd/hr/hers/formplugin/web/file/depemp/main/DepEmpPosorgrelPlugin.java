/*
 * Fills the base info field set of a position form with the current employee's position data
 * before binding. It takes the person id from the currentObjectPKId custom parameter. It then
 * collects the keys of the controls inside fs_baseinfo that are also model properties and queries
 * those fields through QueryDepempData. Each value is copied into the model. Nothing is set when
 * the parameter is missing or no position record is found.
 */
package kd.hr.hers.formplugin.web.file.depemp.main;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryDepempData;

public class DepEmpPosorgrelPlugin extends HRDynamicFormBasePlugin {
    /**
     * Container whose child control keys are used as the field names to query and fill.
     */
    private static final String FIELDSETPANELAP = "fs_baseinfo"; // fs_baseinfo控件;

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setEmpPosOrgRelInfo();
    }

    /**
     * 设置任职信息
     */
    private void setEmpPosOrgRelInfo() {
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        if (personId != null) {
            // 获取基本属性
            IDataModel model = getView().getModel();
            StringBuilder selectFieldsStr = new StringBuilder();
            String[] pros = null;
            Container container = (Container) getView().getControl(FIELDSETPANELAP);
            List<Control> containers = container.getItems();
            int size = containers.size();
            // pros stays index-aligned with the controls; slots for keys that are not model
            // properties stay null and are skipped later.
            pros = new String[size];
            Control control;
            String property;
            for (int i = 0; i < size; i++) {
                control = containers.get(i);
                property = control.getKey();
                // 注：因为目前只需要对基本信息做修改，主管信息与组织维度不展示，因此需对模型中不含有属性进行剔除，避免后续报错
                if (model.getProperty(property) != null) {
                    // For example, controls name, leader and adminorg with leader not in the model
                    // give "name,adminorg," and pros [name, null, adminorg].
                    selectFieldsStr.append(property).append(",");
                    pros[i] = property;
                }
            }
            if (selectFieldsStr.length() > 0) {
                // Drops the trailing comma, so "name,adminorg," becomes "name,adminorg".
                selectFieldsStr.delete(selectFieldsStr.length() - 1, selectFieldsStr.length());
            }
            // 查询员工任职信息
            DynamicObject empPosOrgRelDy = QueryDepempData.queryDepempInfo(selectFieldsStr.toString(), personId);
            if (empPosOrgRelDy == null) {
                // 找不到人员任职信息时，直接返回不处理
                return;
            }
            Object value;
            for (int i = 0; i < pros.length; i++) {
                // 跳过已剔除的非模型属性
                if (pros[i] == null) {
                    continue;
                }
                value = empPosOrgRelDy.get(pros[i]);

                // Reference fields come back as DynamicObjects, and only their id is written into
                // the model.
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getLong("id");
                }

                model.setValue(pros[i], value);
            }

        }


    }


}
