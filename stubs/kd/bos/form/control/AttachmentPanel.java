// Stands in for the host platform: a panel of attachments; the files it shows are kept in the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;

public class AttachmentPanel extends Control {
    public void bindData(List<Map<String, Object>> attachments) {
        put("attachments", new ArrayList<>(attachments));
    }

    /** An uploaded file joins the files shown; listeners get its uid, name and url. */
    @Override
    protected Object uploaded(String url, String fileName) {
        return attach(this, url, fileName);
    }

    /** Adds an uploaded file to the files a control shows; its uid, name and url describe it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> attach(Control c, String url, String fileName) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("uid", "rc-upload-" + Store.get().newId());
        file.put("name", fileName);
        file.put("url", url);
        List<Object> shown = (List<Object>) c.state().computeIfAbsent("attachments", k -> new ArrayList<>());
        shown.add(file);
        return file;
    }
}
