/*
 * Handles the save button of the document popup. A click refreshes the parent view, calls
 * sendFormAction with it, and then closes the popup.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc 主要服务于证件信息popu界面
 */
public class PercreRpEditPlugin extends HRDynamicFormBasePlugin {


    /**
     * button
     */
    private static final String BTN_SAVE = "btnsave";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only btnsave is registered, so every click that reaches here is a save; the parent is
        // refreshed before the popup closes.
        this.getView().getParentView().updateView();
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }


}
