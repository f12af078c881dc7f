/*
 * Fills a key event edit form with the person and employee ids passed in as custom parameters.
 * After a successful savedata operation, it refreshes the list that opened the form. Ids missing
 * from the parameters leave the model fields unchanged.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RegKeyEventPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Both parameters must hold Long values or be absent; any other type makes these casts
        // throw ClassCastException.
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        IDataModel dataModel = this.getModel();
        if (personId != null){
            dataModel.setValue("person",personId);
        }

        if (employeeId != null){
            // The employee id is written to the bemployee field, not a field named employee.
            dataModel.setValue("bemployee",employeeId);
        }



    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        if (null != operationResult &&
            operationResult.isSuccess()) {
            String operateKey = e.getOperateKey();
            switch (operateKey) {
                case "savedata":
                    IFormView parentView = this.getView().getParentView();
                    // Only a list opener is refreshed; a missing or non-list parent is left alone,
                    // and the refresh is forwarded to the client with this form's response.
                    if (null != parentView && parentView instanceof IListView) {
                        parentView.updateView();
                        getView().sendFormAction(parentView);
                    }
                    break;
            }
        }
    }
}
