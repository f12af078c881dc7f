/*
 * Hides the btnsave button before data is bound, so this form never shows its save button.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PersonPercreUpdatePlugin extends HRDataBaseEdit {

    private static final String BTN_SAVE = "btnsave";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        getView().setVisible(Boolean.FALSE, BTN_SAVE);
    }
}
