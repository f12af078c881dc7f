/*
 * Checks the inputs of the mobile identity-verification step used when a password is forgotten.
 * Both buttons first require a phone number. The confirm button also requires a verification code,
 * then opens "hmp_mobilepassword".
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 忘记密码验证身份
 */

public class MobileSendPlugin extends AbstractMobFormPlugin {

    /**
     * The control keys must match the form layout; the two text field keys are read through the
     * model.
     */
    private static final String KEY_BTNSEND = "btnsend";
    private static final String KEY_BTNCONFIRM = "btnconfirm";
    private static final String KEY_TXTMOBILEPHONE = "txtmobilephone";
    private static final String KEY_TXTMESSAGE = "txtmessage";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both buttons share one click handler and are told apart by key in oprationClick.
        this.addClickListeners(KEY_BTNSEND,KEY_BTNCONFIRM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String fieldKey = control.getKey();
        this.oprationClick(fieldKey);
    }

    private void oprationClick(String fieldKey) {
        switch (fieldKey) {
            case KEY_BTNSEND:
                //发送验证码前校验手机号
                String phoneStr = (String) this.getView().getModel().getValue(KEY_TXTMOBILEPHONE);
                if (HRStringUtils.isEmpty(phoneStr)) {
                    this.getView().showMessage(ResManager.loadKDString("请填写手机号", "MobileSendPlugin_0",
                            "hr-hers-formplugin", new Object[0]));
                    return;
                }
                break;
            case KEY_BTNCONFIRM:
                // The phone number is checked before the code, so when both are missing only the
                // phone prompt appears. The prompt reuses the same resource key as the send
                // button.
                String phoneString = (String) this.getView().getModel().getValue(KEY_TXTMOBILEPHONE);
                if (HRStringUtils.isEmpty(phoneString)) {
                    this.getView().showMessage(ResManager.loadKDString("请填写手机号", "MobileSendPlugin_0",
                            "hr-hers-formplugin", new Object[0]));
                    return;
                }
                String messageString = (String) this.getView().getModel().getValue(KEY_TXTMESSAGE);
                if (HRStringUtils.isEmpty(messageString)) {
                    this.getView().showMessage(ResManager.loadKDString("请填写验证码", "MobileSendPlugin_1",
                            "hr-hers-formplugin", new Object[0]));
                    return;
                }
                // This line is reached only when both fields are filled; the code's value is not
                // compared with anything here.
                FormModel formModelPwdForget = new FormModel("hmp_mobilepassword", null, "5", false, null);
                HRShowPageUtils.showPage(formModelPwdForget, this);
                break;
            default:
                break;
        }
    }


}
