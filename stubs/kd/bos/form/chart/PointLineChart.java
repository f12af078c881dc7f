// Stands in for the host platform: a line chart with points.
package kd.bos.form.chart;

public class PointLineChart extends Chart {
    public LineSeries createSeries(String name) {
        return createLineSeries(name);
    }
}
