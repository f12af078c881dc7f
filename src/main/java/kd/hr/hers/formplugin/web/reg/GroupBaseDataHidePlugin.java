/*
 * Hides the new, edit and delete buttons each time data is bound, so the form shows its base data
 * without offering those three actions.
 */
package kd.hr.hers.formplugin.web.reg;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GroupBaseDataHidePlugin extends AbstractFormPlugin {
    private static final String KEY_BTN_NEW = "btnnew";
    private static final String KEY_BTN_EDIT = "btnedit";
    private static final String KEY_BTN_DEL = "btndel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getView().setVisible(false, KEY_BTN_NEW);
        getView().setVisible(false, KEY_BTN_EDIT);
        getView().setVisible(false, KEY_BTN_DEL);
    }
}
