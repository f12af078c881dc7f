// Stands in for the host platform: a series drawn as a line.
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineSeries extends Series {
    public LineSeries(String name) {
        super(name);
        props.put("type", "line");
    }

    public void addData(String name, BigDecimal value, String color) {
        append(new ItemValue(name, value, color));
    }

    public void setLineColor(String color) {
        props.put("lineColor", color);
    }

    /** Fills the area under the line with a gradient from (x, y) to (x2, y2) through the given stops. */
    public void setAreaColor(int x, int y, int x2, int y2, List<GradientItem> stops) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("x", x);
        area.put("y", y);
        area.put("x2", x2);
        area.put("y2", y2);
        area.put("colorStops", stops);
        props.put("areaColor", Chart.format(area));
    }
}
