// Stands in for the host platform's HR base layer: a label component whose delete mark raises a custom event.
package kd.hr.hbp.common.customControl;

import kd.bos.metadata.form.control.CustomControlAp;

public class CustomDelLabelAp extends CustomControlAp {
    public void setText(String text) {
        putData("text", text);
    }

    public CustomControlAp getCustomControlAp() {
        return this;
    }
}
