/*
 * Lets a user change the phone and personal email on a resignation file's contact record from a
 * dialog, then hands the result back to the form that opened it. beforeBindData copies the
 * original values, passed in as the custom parameters phone and email, into the fields oldphone
 * and oldemail. click compares the entered values against these originals to decide what to write.
 * saveChange validates the values, updates the hers_quitfilecontact row found by the custom
 * parameter id, returns a result list to the parent and closes the view.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.common.util.HERSFormatUtils;

public class QuitFileContactEdit extends HRDataBaseEdit {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        FormShowParameter fs = this.getView().getFormShowParameter();
        model.setValue("oldphone", fs.getCustomParam("phone"));
        model.setValue("oldemail", fs.getCustomParam("email"));
        // Clearing the changed flag keeps the two programmatic writes above from counting as user
        // edits.
        model.setDataChanged(false);


    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnsave");
    }

    /**
     * A blank input is replaced by its original value in the call to saveChange, so the stored
     * record keeps that original rather than being cleared.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IDataModel model = this.getModel();
        String phone = (String) model.getValue("phone");
        String email = (String) model.getValue("peremail");
        String oldPhone = (String) model.getValue("oldphone");
        String oldEmail = (String) model.getValue("oldemail");
        // Only values that differ from the originals are saved. Leaving both fields blank is an
        // error, and when nothing differs from the originals only a tip is shown.
        if (HRStringUtils.isEmpty(phone)) {
            //手机号未填
            if (HRStringUtils.isEmpty(email)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未填写数据，请重新输入!", "QuitFileContactEdit_0", "hr-hers-formplugin", new Object[0]));
            } else {
                //只填写了邮箱
                if (email.equals(oldEmail)){
                    this.getView().showTipNotification(ResManager.loadKDString("邮箱相同，不执行变更操作！", "QuitFileContactEdit_10", "hr-hers-formplugin", new Object[0]));
                }else {
                    this.saveChange(oldPhone,email,ResManager.loadKDString("变更邮箱成功!", "QuitFileContactEdit_4", "hr-hers-formplugin", new Object[0]));
                }
            }
        } else {
            // Worked cases: a phone equal to oldphone with a new email saves oldphone with the new
            // email; a changed phone with the email blank or equal to oldemail saves the new phone
            // with oldemail; if both changed, both new values are saved.
            if (phone.equals(oldPhone)) {
                if (HRStringUtils.isEmpty(email)) {
                    this.getView().showTipNotification(ResManager.loadKDString("手机号码相同，不执行变更操作!", "QuitFileContactEdit_5", "hr-hers-formplugin", new Object[0]));
                } else {
                    if (email.equals(oldEmail)) {
                        this.getView().showTipNotification(ResManager.loadKDString("手机号码、邮箱与原数据相同，不执行变更操作!", "QuitFileContactEdit_6", "hr-hers-formplugin", new Object[0]));

                    }else {
                        this.saveChange(oldPhone,email,ResManager.loadKDString("变更邮箱成功!", "QuitFileContactEdit_4", "hr-hers-formplugin", new Object[0]));
                    }
                }
            }else {
                if (HRStringUtils.isEmpty(email)) {
                    this.saveChange(phone,oldEmail,ResManager.loadKDString("变更手机号码成功!", "QuitFileContactEdit_8", "hr-hers-formplugin", new Object[0]));
                } else {
                    if (email.equals(oldEmail)) {
                        this.saveChange(phone,oldEmail,ResManager.loadKDString("变更手机号码成功!", "QuitFileContactEdit_8", "hr-hers-formplugin", new Object[0]));

                    }else {
                        this.saveChange(phone,email,ResManager.loadKDString("变更手机号码、邮箱成功!", "QuitFileContactEdit_9", "hr-hers-formplugin", new Object[0]));

                    }
                }

            }

        }

    }

    /**
     * If either format check fails, an error is shown and the method returns before any database
     * write, leaving the dialog open for correction. An empty value skips its check and is written
     * as it is.
     */
    private void saveChange(String phoneNumber, String email,String msg) {
        //校验手机号码和邮箱是否是合规性
        if (!HRStringUtils.isEmpty(phoneNumber) && !HERSFormatUtils.checkPhone(phoneNumber)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写正确的手机号码", "QuitFileContactEdit_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        if (!HRStringUtils.isEmpty(email) && !HERSFormatUtils.checkEmail(email)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写正确的个人电子邮箱", "QuitFileContactEdit_2", "hr-hers-formplugin", new Object[0]));
            return;

        }
        // The contact row is located through its quitfile reference. The opener must pass the
        // file's primary key as a Long under id, or this cast throws ClassCastException.
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        QFilter filter = new QFilter("quitfile", "=", id);
        HRBaseServiceHelper contactHelper = new HRBaseServiceHelper("hers_quitfilecontact");
        DynamicObject contactDy = contactHelper.queryOne("phone,peremail", new QFilter[]{filter});
        contactDy.set("phone", phoneNumber);
        contactDy.set("peremail", email);
        contactHelper.updateOne(contactDy);
        // The parent receives phone, email and message in this order and has to read them by
        // position.
        ArrayList<String> message = new ArrayList<>();
        message.add(phoneNumber);
        message.add(email);
        message.add(msg);
        this.getView().returnDataToParent(message);
        this.getView().close();
    }

    /**
     * Switching off the change check lets the view close without an unsaved-data prompt, including
     * the close issued by saveChange.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
    }
}
