// Stands in for the host platform's HR base layer: builds the metadata of a button.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ButtonAp;

public final class HRButtonAp {
    private HRButtonAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, ButtonAp> {
        public Builder(String key) {
            super(new ButtonAp(), key);
        }
    }
}
