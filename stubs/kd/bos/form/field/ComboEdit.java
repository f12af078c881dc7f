// Stands in for the host platform: the edit control of a combo field; the items it offers are kept in the view.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        put("items", new ArrayList<>(items));
    }
}
