/*
 * Handles the form for the first emergency contact. On the "save" operation, when a
 * currentObjectPKId was passed, it writes that person id into the "person" field and cancels the
 * save if e1phone fails HERSFormatUtils.checkPhone. The outcome is kept in isCancel, which
 * beforeClosed uses to block closing. Clicking the save button refreshes the parent view, closes
 * this form and sends the form actions to the parent.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.HERSFormatUtils;

public class PersonPressure1SavePlugin extends HRDataBaseEdit {

    private static final String BTN_SAVEBTN = "btnsave";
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
        // Without this parameter, no person is set and no check runs, so the save proceeds. When
        // present, it must be numeric for Long.valueOf.
        Object personObj = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (null!=personObj){
            Long personId = Long.valueOf(personObj.toString());
            FormOperate formOperate = (FormOperate)args.getSource();
            if(formOperate.getOperateKey().equals("save")){
                // The person is set before the phone check, so it is written even when the save is
                // then cancelled.
                getView().getModel().setValue("person",personId);
                String e1phone = (String) getModel().getValue("e1phone");
                if(!HERSFormatUtils.checkPhone(e1phone)){
                    getView().showErrorNotification(ResManager.loadKDString("请输入正确的手机号","PersonPressure1SavePlugin_0","hr-hers-formplugin",new Object[0]));
                    isCancel = true;
                    args.setCancel(isCancel);
                }else{
                    isCancel = false;
                    args.setCancel(isCancel);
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
        getView().close();
        getView().sendFormAction(getView().getParentView());
    }
}
