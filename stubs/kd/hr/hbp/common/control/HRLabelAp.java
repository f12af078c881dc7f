// Stands in for the host platform's HR base layer: builds the metadata of a label.
package kd.hr.hbp.common.control;

import kd.bos.entity.Tips;
import kd.bos.metadata.form.control.LabelAp;

public final class HRLabelAp {
    private HRLabelAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, LabelAp> {
        public Builder(String key) {
            super(new LabelAp(), key);
        }

        public Builder setTextAlign(String textAlign) {
            ap.setTextAlign(textAlign);
            return this;
        }

        public Builder setAutoTextWrap(boolean autoTextWrap) {
            ap.setAutoTextWrap(autoTextWrap);
            return this;
        }

        public Builder setLabelStyle(String labelStyle) {
            ap.setLabelStyle(labelStyle);
            return this;
        }

        public Builder setCtlTips(Tips tips) {
            ap.setCtlTips(tips);
            return this;
        }
    }
}
