/*
 * Edit plugin for a person's other-information record. On save it fills the person field from the
 * currentObjectPKId show parameter. After binding it copies the form's show status, view or edit,
 * into the bill status, so the form opens read-only or editable to match.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 其他信息表单插件类
 */
public class OtherPersonInfoPlugin extends HRDataBaseEdit {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // 保存时设置人员id
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            Object personObj = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // Without the parameter, person keeps whatever value the model already holds.
            if (null != personObj) {
                // The parameter is read through toString, so it may arrive as a number or as a
                // string; a non-numeric value throws NumberFormatException.
                Long personId = Long.parseLong(personObj.toString());
                getView().getModel().setValue("person", personId);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            BillView view = (BillView)getView();
            view.setBillStatus(BillOperationStatus.VIEW);
        } else if (OperationStatus.EDIT.equals(status)) {
            BillView view = (BillView)getView();
            view.setBillStatus(BillOperationStatus.EDIT);
        }
    }
}
