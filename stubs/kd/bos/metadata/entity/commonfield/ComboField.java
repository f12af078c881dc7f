// Stands in for the host platform: the metadata of a drop-down field added at run time.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComboField extends Field {
    private final List<ComboItem> items = new ArrayList<>();

    public void setItems(List<ComboItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public String getFieldType() {
        return "Combo";
    }

    /** The options a user picks from, "value=caption" each. */
    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> m = super.createEditor();
        List<String> options = new ArrayList<>();
        for (ComboItem item : items) {
            options.add(item.getValue() + "=" + (item.getCaption() == null ? "" : item.getCaption().getLocaleValue()));
        }
        m.put("options", String.join(",", options));
        return m;
    }
}
