// Stands in for the host platform: the metadata of a label.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {
    private boolean clickable;

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        if (clickable) {
            m.put("clickable", true);
        }
        return m;
    }

    @Override
    protected Label newControl() {
        return new Label();
    }
}
