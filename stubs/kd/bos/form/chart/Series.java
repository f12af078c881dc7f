// Stands in for the host platform: a series of a chart: its name, data and look.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps series options in order for Chart.format; append grows the data list, setData swaps in a
 * copy, and a null label removes it.
 */
public class Series {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    protected Series(String name) {
        if (name != null) {
            props.put("name", name);
        }
    }

    public void setName(String name) {
        props.put("name", name);
    }

    public void setType(ChartType type) {
        props.put("type", type);
    }

    public void setStack(String stack) {
        props.put("stack", stack);
    }

    public void setData(Number[] data) {
        props.put("data", new ArrayList<Object>(Arrays.asList(data)));
    }

    /** Appends one point to the data. */
    @SuppressWarnings("unchecked")
    protected void append(Object item) {
        ((List<Object>) props.computeIfAbsent("data", k -> new ArrayList<>())).add(item);
    }

    public void addData(ItemValue item) {
        append(item);
    }

    public void setColor(String color) {
        props.put("color", color);
    }

    public void setItemColor(String color) {
        props.put("itemColor", color);
    }

    public void setLabel(Label label) {
        if (label == null) {
            props.remove("label");
        } else {
            props.put("label", label);
        }
    }

    public void setPropValue(String prop, Object value) {
        props.put(prop, value);
    }

    @Override
    public String toString() {
        return Chart.format(props);
    }
}
