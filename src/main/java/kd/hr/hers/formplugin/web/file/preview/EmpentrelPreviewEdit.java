/*
 * After binding, enables the probation field and shows its unit when the probation flag is set;
 * otherwise disables the field, resets it to 0 and hides the unit.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 试用期字段监听类
 */
public class EmpentrelPreviewEdit extends HRDataBaseEdit {

    private static final String ISPROBATION = "isprobation";
    private static final String PROBATION = "probation";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.isProbation();
    }

    private void isProbation() {
        Boolean isprobation = (Boolean)this.getModel().getValue(ISPROBATION);
        if (!isprobation) {
            this.getView().setEnable(false, PROBATION);
            // Resetting to 0 leaves no earlier probation value behind when the flag is off.
            this.getView().getModel().setValue(PROBATION, 0);
            this.getView().setVisible(false, "probationunit");
        } else {
            this.getView().setEnable(true, PROBATION);
            this.getView().setVisible(true, "probationunit");
        }
    }

}
