// Stands in for the host platform: a button.
package kd.bos.form.control;

public class Button extends Control {
    public void setText(String text) {
        put("text", text);
    }
}
