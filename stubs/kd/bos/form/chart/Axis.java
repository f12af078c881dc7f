// Stands in for the host platform: an axis of a chart: its name, type, categories, range and other options.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps axis options in insertion order for Chart.format; a null type is omitted and category
 * lists are copied.
 */
public class Axis {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        props.put("name", name);
        if (type != null) {
            props.put("type", type);
        }
    }

    public void setCategorys(List<String> categorys) {
        props.put("data", new ArrayList<>(categorys));
    }

    public void setCategorys(String[] categorys) {
        setCategorys(Arrays.asList(categorys));
    }

    public void setMax(int max) {
        props.put("max", max);
    }

    public void setMin(int min) {
        props.put("min", min);
    }

    public void setInterval(int interval) {
        props.put("interval", interval);
    }

    public void setPropValue(String prop, Object value) {
        props.put(prop, value);
    }

    @Override
    public String toString() {
        return Chart.format(props);
    }
}
