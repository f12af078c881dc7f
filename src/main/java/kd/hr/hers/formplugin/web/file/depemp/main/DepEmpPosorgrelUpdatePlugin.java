/*
 * Keeps the save button of the position update form hidden once data is bound. The button is still
 * registered for clicks, but click only defers to the base class.
 */
package kd.hr.hers.formplugin.web.file.depemp.main;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 不需要保存按钮，隐藏掉
 */
public class DepEmpPosorgrelUpdatePlugin extends HRDataBaseEdit {
    private static final String BTN_SAVE = "btnsave";

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏按钮
        this.getView().setVisible(false, BTN_SAVE);
    }


}
