// Stands in for the host platform: a series of bars.
package kd.bos.form.chart;

public class BarSeries extends Series {
    public BarSeries(String name) {
        super(name);
        props.put("type", ChartType.bar);
    }

    public void setBarWidth(String width) {
        props.put("barWidth", width);
    }
}
