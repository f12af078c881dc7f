// Stands in for the host platform's HR base layer: builds the metadata of an image.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public final class HRImageAp {
    private HRImageAp() {
    }

    public static class Builder extends HRControlAp.Builder<Builder, ImageAp> {
        public Builder(String key) {
            super(new ImageAp(), key);
        }

        public Builder setImageKey(String imageKey) {
            ap.setImageKey(imageKey);
            return this;
        }
    }
}
