// Stands in for the host platform: the metadata of a vector icon.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<Vector> {
    private String fontClass;
    private String hoverClass;
    private boolean needHoverClass;

    /** The icon shown, as a font class. */
    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    /** The colour of the icon under the pointer. */
    public void setHoverClass(String hoverClass) {
        this.hoverClass = hoverClass;
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        this.needHoverClass = needHoverClass;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        if (fontClass != null) {
            m.put("fontclass", fontClass);
        }
        return m;
    }

    @Override
    protected Vector newControl() {
        return new Vector();
    }
}
