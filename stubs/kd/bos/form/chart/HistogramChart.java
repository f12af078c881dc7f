// Stands in for the host platform: a histogram (column) chart.
package kd.bos.form.chart;

public class HistogramChart extends Chart {
    public BarSeries createSeries(String name) {
        return add("series", new BarSeries(name));
    }

    public BarSeries createBarSeries(String name) {
        return createSeries(name);
    }
}
