// Stands in for the host platform: a panel that holds other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void setCollapse(boolean collapse) {
        put("collapse", collapse);
    }

    public void deleteControls(String... keys) {
        for (String k : keys) {
            items.removeIf(c -> k.equals(c.getKey()));
        }
        put("deleted", String.join(",", keys));
    }
}
