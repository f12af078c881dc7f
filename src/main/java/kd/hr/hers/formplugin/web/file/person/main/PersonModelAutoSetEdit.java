/*
 * Fills linking fields on a person-related record at save time and then refreshes the list that
 * opened the form. On save only, beforeDoOperation writes person from the parent view's
 * currentObjectPKId parameter and lets helpers fill employee and depemp, each only if the model
 * has that field. afterDoOperation casts the parent view to a list view and refreshes it after
 * save, so the form must be opened from a list.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.helper.depemp.DepempHelper;
import kd.hr.hers.business.file.helper.employee.EmployeeHelper;

//保存时，自动填充person、员工和任职信息
public class PersonModelAutoSetEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();

        IDataModel model = getView().getModel();
        IDataEntityProperty person = model.getProperty("person");
        IDataEntityProperty employee = model.getProperty("employee");
        IDataEntityProperty depemp = model.getProperty("depemp");
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            if (person != null) {
                // The parameter must hold a String or this cast throws; it identifies the person
                // the parent view is showing.
                String personId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
                // The check receives the operation args and runs before person is written into the
                // model.
                HisValidateUtil.stopWhenUnchecked(personId, getView().getEntityId(), getView(), args);

                model.setValue("person", personId);
            }
            if (employee != null) {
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
            //刷新父列表
            IListView parentView = (IListView) getView().getParentView();
            parentView.refresh();
        }
    }

}
