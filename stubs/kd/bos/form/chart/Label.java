// Stands in for the host platform: the labels a chart series shows on its points.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Label {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public void setShow(boolean show) {
        props.put("show", show);
    }

    public void setPosition(Position position) {
        props.put("position", position);
    }

    public void setFontSize(String fontSize) {
        props.put("fontSize", fontSize);
    }

    public void setColor(String color) {
        props.put("color", color);
    }

    public void setFormatter(String formatter) {
        props.put("formatter", formatter);
    }

    @Override
    public String toString() {
        return Chart.format(props);
    }
}
