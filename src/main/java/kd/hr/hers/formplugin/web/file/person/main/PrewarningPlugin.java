/*
 * Hides the flexpanelap panel after every data bind; initialize only delegates to the superclass
 * and adds nothing.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PrewarningPlugin extends HRDataBaseEdit {
    private static final String FLEXPANELAP = "flexpanelap";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        hidePanel();
    }

    private void hidePanel() {
        getView().setVisible(false, FLEXPANELAP);
    }
}
