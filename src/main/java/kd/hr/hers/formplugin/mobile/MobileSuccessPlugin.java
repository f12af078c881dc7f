/*
 * Handles the confirm button on the mobile password-set success page by opening the
 * "hmp_mobilepwd" form. Clicks on any other key fall through without action.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * @Description 设置密码成功页
 */
public class MobileSuccessPlugin extends AbstractMobFormPlugin {

    private static final String KEY_BTNCONFIRM = "btnconfirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTNCONFIRM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the confirm button is registered, so the control key normally arrives as
        // "btnconfirm".
        Control control = (Control) evt.getSource();
        String fieldKey = control.getKey();
        this.oprationClick(fieldKey);
    }

    private void oprationClick(String fieldKey) {
        switch (fieldKey) {
            case KEY_BTNCONFIRM:
                FormModel formModelPwd = new FormModel("hmp_mobilepwd", null, "5", false, null);
                HRShowPageUtils.showPage(formModelPwd, this);
                break;
            default:
                break;
        }
    }
}
