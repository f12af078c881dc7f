// Stands in for the host platform: the edit control of a picture field, shown from its url.
package kd.bos.form.field;

public class PictureEdit extends FieldEdit {
    /** The url of the picture as uploaded, else the field's value. */
    public String getOriginalPictrue() {
        Object url = get("url") != null ? get("url") : getProperty() == null ? null : view.getModel().getValue(getFieldKey());
        return url == null ? null : url.toString();
    }
}
