// Stands in for the host platform: the metadata of a label.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.entity.Tips;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {
    private String textAlign;
    private boolean autoTextWrap;
    private String labelStyle;
    private Tips ctlTips;

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    /** The tip a user sees beside the label. */
    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    @Override
    public Map<String, Object> createControl() {
        // The stub sends only the tip, unlike the platform, which also sends the text alignment,
        // text wrapping and label style.
        Map<String, Object> m = super.createControl();
        if (ctlTips != null && ctlTips.getContent() != null) {
            m.put("tips", ctlTips.getContent().getLocaleValue());
        }
        return m;
    }

    @Override
    protected Label newControl() {
        return new Label();
    }
}
