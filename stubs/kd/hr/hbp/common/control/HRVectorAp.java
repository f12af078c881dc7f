// Stands in for the host platform's HR base layer: builds the metadata of a vector icon.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.VectorAp;

public final class HRVectorAp {
    private HRVectorAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, VectorAp> {
        public Builder(String key) {
            super(new VectorAp(), key);
        }

        public Builder setfontClass(String fontClass) {
            ap.setfontClass(fontClass);
            return this;
        }

        public Builder setNeedHoverClass(boolean needHoverClass) {
            ap.setNeedHoverClass(needHoverClass);
            return this;
        }
    }
}
