/*
 * Adds save hooks for a dynamic form opened inside a person's file page. Before a save it checks
 * for unchecked values and cancels the save if any exist. Otherwise it fills person, employee and
 * depemp on the model, each only when the model declares that field. After a save it refreshes the
 * parent page. showRelatedPage builds show parameters and opens, in a new main tab, the form named
 * by the relatepageinfo of entity type 1050.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.helper.depemp.DepempHelper;
import kd.hr.hers.business.file.helper.employee.EmployeeHelper;

public class PersonModelAutoSetDynEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        IDataModel model = this.getView().getModel();
        IDataEntityProperty person = model.getProperty("person");
        IDataEntityProperty employee = model.getProperty("employee");
        IDataEntityProperty depemp = model.getProperty("depemp");
        // Only the save operation is intercepted; each of the three property lookups is null when
        // the form's model does not declare that field.
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            // 校验自定义表单是否存在未勾选的值，存在则取消保存
            if (person != null) {
                // 人员id从父页面的显示参数中获取
                String personId =  (String)this.getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
                // Validation runs against the parent's person and this form's entity; a cancelled
                // save returns before any field is filled.
                boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(personId), this.getView().getEntityId(), this.getView());
                if (hasUncheckedValue) {
                    args.setCancel(true);
                    return;
                }
                // The person is set from the string id taken from the parent parameter.
                model.setValue("person",personId);
            }
            if (employee != null) {
               // The helpers receive the whole model and write their fields themselves; they run
               // after person has been set.
               EmployeeHelper.setEmployeeData(model);
            }
            if (depemp != null) {
                DepempHelper.setDepempData(model);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            // The parent view is refreshed after the save operation regardless of its result.
            this.getView().getParentView().updateView();
        }
    }


    private void showRelatedPage(String currentRelatePageName) {
        String currentObjectPKId = null;
        String reateEntityTypeId = null;
        String personId = null;
        // With a base show parameter the id is its primary key and personId stays null; otherwise
        // both are read from the currentObjectPKId custom parameter.
        if (getView().getFormShowParameter() instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
            currentObjectPKId = baseShowParameter.getPkId().toString();
            reateEntityTypeId = "1050";
        } else {
            FormShowParameter baseShowParameter = getView().getFormShowParameter();
            currentObjectPKId = (String) baseShowParameter.getCustomParam("currentObjectPKId");
            personId = (String) baseShowParameter.getCustomParam("currentObjectPKId");
            reateEntityTypeId = "1050";
        }
        FormShowParameter pageFormShowParameter = new FormShowParameter();
        pageFormShowParameter.setCustomParam("currentRelatePage", currentRelatePageName);
        pageFormShowParameter.setCustomParam("currentObjectPKId", currentObjectPKId);
        pageFormShowParameter.setCustomParam("currentObjectPKId", personId);
        pageFormShowParameter.setCustomParam("hbss_entitytype_id", reateEntityTypeId);
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_entitytype");
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(reateEntityTypeId));
        QFilter[] idFilterArray = {idFilter};
        // The target form id is read from the relatepageinfo field of entity type 1050.
        DynamicObject entityTypeDynamicObj = serviceHelper.queryOne("id,name,relatepageinfo", idFilterArray);
        String relatePageName = entityTypeDynamicObj.getString("relatepageinfo");
        pageFormShowParameter.setFormId(relatePageName);
        getView().showForm(pageFormShowParameter);
    }
}
