/*
 * Edit plugin for the other-contact form opened from the personal-information page. Before a save
 * it writes the person id passed by the opener into the model's person field. A click on the
 * registered save button refreshes the parent view and then closes this form.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 个人信息维护页面-其他联系人编辑插件
 */
public class PersonContactOtherSavePlugin extends HRDataBaseEdit {
    private static final String BTN_SAVEBTN = "btnsave";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The form must contain a Button with key btnsave, or the cast or the listener call fails.
        Button button = (Button) this.getView().getControl(BTN_SAVEBTN);
        button.addClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // If the opener passed no person id, the person field is left as it is.
        Object personObj = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (null != personObj) {
            Long personId = Long.valueOf(personObj.toString());
            FormOperate formOperate = (FormOperate) args.getSource();
            // Only the save operation stamps the person; other operations pass through unchanged.
            if (formOperate.getOperateKey().equals("save")) {
                getView().getModel().setValue("person", personId);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The parent is refreshed before this form closes. Its queued actions are then sent so
        // that the refresh reaches the parent on screen.
        getView().getParentView().updateView();
        this.getView().close();
        this.getView().sendFormAction(this.getView().getParentView());
    }

}
