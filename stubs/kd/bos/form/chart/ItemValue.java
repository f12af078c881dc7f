// Stands in for the host platform: one point of a chart series: its name, value and colour.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemValue {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public ItemValue(String name, Number value, String color) {
        if (name != null) {
            props.put("name", name);
        }
        props.put("value", value);
        if (color != null) {
            props.put("color", color);
        }
    }

    public ItemValue(Number value, String color) {
        this(null, value, color);
    }

    @Override
    public String toString() {
        return Chart.format(props);
    }
}
