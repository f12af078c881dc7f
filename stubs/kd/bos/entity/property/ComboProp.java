// Stands in for the host platform: a drop-down field: its items, each a value and a caption.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        super("Combo");
    }

    protected ComboProp(String fieldType) {
        super(fieldType);
    }

    /** Items as a layout writes them: "A=caption,B=caption". */
    void setItems(String items) {
        for (String item : items.split(",")) {
            String[] vc = item.split("=", 2);
            comboItems.add(new ValueMapItem("", vc[0].trim(), new LocaleString(vc.length > 1 ? vc[1].trim() : vc[0].trim())));
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the item of this value; the value itself when no item has it. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName().getLocaleValue();
            }
        }
        return value;
    }
}
