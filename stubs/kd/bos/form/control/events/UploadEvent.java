// Stands in for the host platform: files uploaded onto (or removed from) a control: their urls and positions.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object[] urls;
    private final Object[] indexes;

    public UploadEvent(Object source, Object[] urls, Object[] indexes) {
        super(source);
        this.urls = urls;
        this.indexes = indexes;
    }

    /** One entry a file: its url, or for an attachment a map of its uid, name and url. */
    public Object[] getUrls() {
        return urls;
    }

    public Object[] getIndexes() {
        return indexes;
    }
}
