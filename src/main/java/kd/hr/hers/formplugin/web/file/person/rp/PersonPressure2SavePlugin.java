/*
 * Handles the form for the optional second emergency contact. On the "save" operation, with a
 * currentObjectPKId present, it writes that person id into "person" and then checks e2name,
 * e2relation and e2phone. If all three are empty, the save is allowed. If some are filled but not
 * all, the save is cancelled with a message asking to complete or clear them. If all are filled,
 * the phone must pass HERSFormatUtils.checkPhone. The result goes into isCancel, which
 * beforeClosed uses to block closing. The save button click refreshes the parent, closes this form
 * and sends the form actions to the parent.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.HERSFormatUtils;

public class PersonPressure2SavePlugin extends HRDataBaseEdit {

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

        Object personObj = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (null!=personObj){
            Long personId = Long.valueOf(personObj.toString());
            FormOperate formOperate = (FormOperate)args.getSource();
            if(formOperate.getOperateKey().equals("save")){
                getView().getModel().setValue("person",personId);
                String e2phone = (String) getModel().getValue("e2phone");
                // The name is a multilingual value, and getLocaleValue reads it for the current
                // locale.
                OrmLocaleValue e2name = (OrmLocaleValue) getModel().getValue("e2name");
                Object e2relation = getModel().getValue("e2relation");
                // The contact is optional, so a fully empty set of fields is accepted and the save
                // continues.
                if(HRStringUtils.isEmpty(e2phone)&&HRStringUtils.isEmpty(e2name.getLocaleValue())&&null==e2relation){
                    isCancel = false;
                    args.setCancel(isCancel);
                    return;
                }
                // Set when any of the three fields is missing. For example, a name and phone
                // without a relation counts as incomplete.
                boolean isNotComplete = false;

                if(e2name==null||e2name.getLocaleValue().isEmpty()){
                    isNotComplete=true;
                }
                if(e2relation==null){
                    isNotComplete=true;
                }
                if(HRStringUtils.isEmpty(e2phone)){
                    isNotComplete=true;
                }
                if(isNotComplete){
                    isCancel = true;
                    args.setCancel(isCancel);
                    getView().showErrorNotification(ResManager.loadKDString("请将紧急联系人2的信息补充完整或清空","PersonPressure2SavePlugin_0","hr-hers-formplugin",new Object[0]));
                    return;
                }
                // The phone format is checked only once all fields are present.
                if(!HERSFormatUtils.checkPhone(e2phone)){
                    getView().showErrorNotification(ResManager.loadKDString("请输入正确的手机号","PersonPressure2SavePlugin_1","hr-hers-formplugin",new Object[0]));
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
