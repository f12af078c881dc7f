/*
 * Validates the contact information form on save. When a currentObjectPKId is present and the
 * operation is "save", it writes the person id into "person" and runs the checks in order: the
 * phone must pass checkPhone, and the business and personal emails are checked only when
 * non-empty. The first failing check shows its message and cancels the save, so each save reports
 * at most one error. isCancel keeps the result for beforeClosed. The save button click refreshes
 * the parent and sends it the form actions before closing this form.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.HERSFormatUtils;

public class PersonUrgentInfoSavePlugin extends HRDataBaseEdit {
    public static final String BTN_SAVEBTN = "btnsave";
    /**
     * Holds the result of the last save validation. It starts false, so the form can close before
     * any save.
     */
    private boolean isCancel = false;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button button=getView().getControl(BTN_SAVEBTN);
        button.addClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object personObj = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (null!=personObj){
            Long personId = Long.valueOf(personObj.toString());
            FormOperate formOperate = (FormOperate)args.getSource();
            if(formOperate.getOperateKey().equals("save")){
                getView().getModel().setValue("person",personId);
                String phone=(String)getModel().getValue("phone");
                String busemail=(String)getModel().getValue("busemail");
                String peremail=(String)getModel().getValue("peremail");
                // The phone is checked on every save. How an empty phone is treated depends on
                // checkPhone.
                if(!HERSFormatUtils.checkPhone(phone)){
                    getView().showErrorNotification(ResManager.loadKDString("请输入正确的手机号","PersonUrgentInfoSavePlugin_0","hr-hers-formplugin",new Object[0]));
                    isCancel = true;
                    args.setCancel(true);
                }else if(!HERSFormatUtils.checkEmail(busemail)&&!HRStringUtils.isEmpty(busemail)){
                    getView().showErrorNotification(ResManager.loadKDString("请输入正确的电子邮箱","PersonUrgentInfoSavePlugin_1","hr-hers-formplugin",new Object[0]));
                    isCancel = true;
                    args.setCancel(true);
                }
                else if(!HERSFormatUtils.checkEmail(peremail)&&!HRStringUtils.isEmpty(peremail)){
                    getView().showErrorNotification(ResManager.loadKDString("请输入正确的电子邮箱","PersonUrgentInfoSavePlugin_1","hr-hers-formplugin",new Object[0]));
                    isCancel = true;
                    args.setCancel(true);
                }
                else{
                    isCancel = false;
                    args.setCancel(false);
                }
            }
        }

    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        e.setCheckDataChange(true);
        // Keeps the form open while the last save failed validation.
        e.setCancel(isCancel);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        getView().getParentView().updateView();
        // The form actions are sent to the parent before this form closes.
        getView().sendFormAction(getView().getParentView());
        getView().close();
    }
}
