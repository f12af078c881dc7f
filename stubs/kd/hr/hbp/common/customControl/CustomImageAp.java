// Stands in for the host platform's HR base layer: an image component whose delete mark raises a custom event.
package kd.hr.hbp.common.customControl;

import kd.bos.metadata.form.control.CustomControlAp;

public class CustomImageAp extends CustomControlAp {
    public void setPath(String path) {
        putData("url", path);
    }

    /** The delete mark: "1" shows it. */
    public void setDelStyle(String delStyle) {
        putData("delstyle", delStyle);
    }

    public CustomControlAp getCustomControlAp() {
        return this;
    }
}
