// Stands in for the host platform's HR base layer: builds the metadata of a flex panel.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public final class HRFlexPanelAp {
    private HRFlexPanelAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, FlexPanelAp> {
        public Builder(String key) {
            super(new FlexPanelAp(), key);
        }

        public Builder setDirection(String direction) {
            ap.setDirection(direction);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            ap.setWrap(wrap);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            ap.setAlignItems(alignItems);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            ap.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignContent(String alignContent) {
            ap.setAlignContent(alignContent);
            return this;
        }

        public Builder setOverflow(String overflow) {
            ap.setOverflow(overflow);
            return this;
        }
    }
}
