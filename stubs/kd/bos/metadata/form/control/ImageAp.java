// Stands in for the host platform: the metadata of an image.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp<Image> {
    private String imageKey;

    /** The picture shown: its url or the key of a picture of the host. */
    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        if (imageKey != null) {
            m.put("url", imageKey);
        }
        return m;
    }

    @Override
    protected Image newControl() {
        return new Image();
    }
}
