/*
 * Edits the current emergency contact record. On save it sets the person field from the
 * currentObjectPKId show parameter. After binding it hides the save button and copies the form's
 * view or edit status into the bill status, leaving other statuses untouched.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 当前记录修正（修改紧急联系人信息）
 */
public class PersonContactUpdatePlugin extends HRDataBaseEdit {
    /**
     * 保存按钮
     */
    private static final String BTN_SAVE = "btnsave";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String[] buttons = {BTN_SAVE};
        this.addClickListeners(buttons);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // 保存时设置人员id
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            // The show parameter is converted to a Long through HRJSONUtils rather than parsed
            // here, and the result is written to the person field.
            Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
            getView().getModel().setValue("person", personId);
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        // 把保存按钮隐藏
        this.getView().setVisible(Boolean.FALSE, new String[] {"btnsave"});
        // The bill status is applied after the button is hidden, so it controls editability while
        // the save button stays hidden in both view and edit.
        this.setViewStatus();
    }

    /**
     * Maps the show status onto the bill status: VIEW makes the bill read-only and EDIT makes it
     * editable, while any other status, such as add-new, keeps the default.
     */
    private void setViewStatus() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            BillView view = (BillView)this.getView();
            view.setBillStatus(BillOperationStatus.VIEW);
        } else if (OperationStatus.EDIT.equals(status)) {
            BillView view = (BillView)this.getView();
            view.setBillStatus(BillOperationStatus.EDIT);
        }
    }

}
