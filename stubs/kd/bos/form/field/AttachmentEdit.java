// Stands in for the host platform: the edit control of an attachment field; the files it shows are kept in the view.
package kd.bos.form.field;

import kd.bos.form.control.AttachmentPanel;

public class AttachmentEdit extends FieldEdit {
    /** An uploaded file joins the files shown; listeners get its uid, name and url. */
    @Override
    protected Object uploaded(String url, String fileName) {
        return AttachmentPanel.attach(this, url, fileName);
    }
}
