/*
 * Handles the password page's controls: the confirm button opens the hmp_mobilesalary form and the
 * forgot-password label opens hmp_mobilesend, both with show code 5 and the false flag. Clicks
 * arrive through click, which hands the control key to oprationClick for the switch.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * @Description: 输入密码页面插件
 */
public class MobilepwdPlugin extends AbstractMobFormPlugin {
    private static final String KEY_BTNHISTORY = "btnhistory";
    private static final String KEY_BTNCONFIRM = "btnconfirm";
    private static final String KEY_LBLFORGET = "lblpwdforget";

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registration decides which controls raise click events; a key left out here can never
        // reach oprationClick.
        addClickListeners(KEY_BTNHISTORY, KEY_BTNCONFIRM, KEY_LBLFORGET);
    }

    /**
     * 按钮点击
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String fieldKey = control.getKey();
        oprationClick(fieldKey);
    }

    /**
     * 打开列表或者单据页面
     *
     * @param fieldKey
     */
    private void oprationClick(String fieldKey) {
        // Matching is on the exact control key, and any key without a case falls to default with
        // no page opened.
        switch (fieldKey) {
            case KEY_BTNCONFIRM:
                FormModel formModel = new FormModel("hmp_mobilesalary", null, "5", false, null);
                HRShowPageUtils.showPage(formModel, this);
                break;
            case KEY_LBLFORGET://忘记密码
                FormModel formModelPwdForget = new FormModel("hmp_mobilesend", null, "5", false, null);
                HRShowPageUtils.showPage(formModelPwdForget, this);
                break;
            default:
                break;
        }

    }
}
