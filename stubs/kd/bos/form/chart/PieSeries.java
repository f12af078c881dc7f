// Stands in for the host platform: the series of a pie chart.
package kd.bos.form.chart;

import java.util.List;

public class PieSeries extends Series {
    public PieSeries(String name) {
        super(name);
        props.put("type", "pie");
    }

    public void setRadius(String inner, String outer) {
        props.put("radius", List.of(inner, outer));
    }

    public void setCenter(String x, String y) {
        props.put("center", List.of(x, y));
    }
}
