// Stands in for the host platform: the edit control of a field of the form's model.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey != null ? fieldKey : key;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** The model's property this edit shows. */
    public IDataEntityProperty getProperty() {
        return view.getModel().getProperty(getFieldKey());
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

    public void setVisible(String sign, boolean visible) {
        put("visible", visible);
    }

    public void setEmptyText(String text) {
        put("emptytext", text);
    }

    public void setText(String text) {
        put("text", text);
    }

    public void hideTips() {
        state().remove("tip");
    }
}
