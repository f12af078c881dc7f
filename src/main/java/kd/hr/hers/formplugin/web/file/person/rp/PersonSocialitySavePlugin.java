/*
 * When the "save" operation runs and a currentObjectPKId was passed, it writes that person id into
 * the "person" field, with no other validation. Clicking the save button refreshes the parent
 * view, closes this form and sends the form actions to the parent.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PersonSocialitySavePlugin extends HRDataBaseEdit {

    private static final String BTN_SAVEBTN = "btnsave";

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
        // Without this parameter, the person field is left untouched. When present, it must be
        // numeric for Long.valueOf.
        if (null!=personObj){
            Long personId = Long.valueOf(personObj.toString());
            FormOperate formOperate = (FormOperate)args.getSource();
            if(formOperate.getOperateKey().equals("save")){
                getView().getModel().setValue("person",personId);

            }
        }

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        getView().getParentView().updateView();
        getView().close();
        getView().sendFormAction(getView().getParentView());
    }
}
