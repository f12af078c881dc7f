/*
 * After the form binds its data, reads the oldValue, newValue and changeType custom parameters
 * passed in by the caller and shows them in labels. "update" reveals the old-value label, the
 * new-value label and the image control and fills both labels. "delete" reveals and fills only the
 * old-value label.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class FieldChangeDetailPreviewPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setFieldChangeDetail();
    }

    private void setFieldChangeDetail() {
        String oldValue = (String) this.getView().getFormShowParameter().getCustomParam("oldValue");
        String newValue = (String) this.getView().getFormShowParameter().getCustomParam("newValue");
        String changeType = (String) this.getView().getFormShowParameter().getCustomParam("changeType");
        // Only these two change types are handled; any other value leaves the controls' visibility
        // and label text untouched.
        if (changeType.equals("update")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"oldvalueap", "newvalueap", "imageap"});
            Label oldValueLabel = (Label)this.getControl("oldvalueap");
            oldValueLabel.setText(oldValue);
            Label newValueLabel = (Label)this.getControl("newvalueap");
            newValueLabel.setText(newValue);
        } else if (changeType.equals("delete")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"oldvalueap"});
            Label oldValueLabel = (Label)this.getControl("oldvalueap");
            oldValueLabel.setText(oldValue);
        }

    }
}
