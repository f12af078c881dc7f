// Stands in for the host platform: a custom client component; the data sent to it is kept in the view.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) {
        put("data", data);
    }
}
