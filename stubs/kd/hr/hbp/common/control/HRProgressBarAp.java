// Stands in for the host platform's HR base layer: builds the metadata of a progress bar.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ProgressBarAp;

public final class HRProgressBarAp {
    private HRProgressBarAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, ProgressBarAp> {
        public Builder(String key) {
            super(new ProgressBarAp(), key);
        }
    }
}
