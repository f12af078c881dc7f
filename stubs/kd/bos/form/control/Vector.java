// Stands in for the host platform: a vector icon.
package kd.bos.form.control;

public class Vector extends Control {
    public void setFontClass(String fontClass) {
        put("fontclass", fontClass);
    }
}
