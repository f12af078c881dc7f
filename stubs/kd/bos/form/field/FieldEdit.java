// Stands in for the host platform: the edit control of a field of the form's model.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public String getFieldKey() {
        return key;
    }

    public void setMustInput(boolean mustInput) {
        put("mustinput", mustInput);
    }

    public void setFocus(boolean focus) {
        put("focus", focus);
    }

    public void setEnable(String sign, boolean enable, int row) {
        put(row < 0 ? "enable" : "enable[" + row + "]", enable);
    }

    public void setEmptyText(String text) {
        put("emptytext", text);
    }
}
