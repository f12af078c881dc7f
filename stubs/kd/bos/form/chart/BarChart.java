// Stands in for the host platform: a bar chart.
package kd.bos.form.chart;

public class BarChart extends Chart {
    public BarSeries createSeries(String name) {
        return add("series", new BarSeries(name));
    }
}
