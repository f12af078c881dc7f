// Stands in for the host platform: a text label.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        put("text", text);
    }

    public String getText() {
        Object v = get("text");
        return v == null ? null : v.toString();
    }

    public void setForeColor(String color) {
        put("forecolor", color);
    }
}
