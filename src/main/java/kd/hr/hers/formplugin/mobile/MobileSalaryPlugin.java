/*
 * Opens the historical salary detail form "hmp_mobilesalarydtl" on a mobile page when the history
 * button is clicked. Clicks on any other control are ignored.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * @Description 薪酬
 */
public class MobileSalaryPlugin extends AbstractMobFormPlugin {

    private static final String KEY_BTNHISTORY = "btnhistory";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTNHISTORY);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control to read its key; only the history button is
        // registered in this class.
        Control control = (Control) evt.getSource();
        String fieldKey = control.getKey();
        this.oprationClick(fieldKey);
    }

    private void oprationClick(String fieldKey) {
        switch (fieldKey) {
            case KEY_BTNHISTORY:
                //历史薪酬跳转
                FormModel formModel = new FormModel("hmp_mobilesalarydtl", null, "5", false, null);
                HRShowPageUtils.showPage(formModel, this);
                break;
            default:
                break;
        }
    }

}
