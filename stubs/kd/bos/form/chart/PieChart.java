// Stands in for the host platform: a pie chart.
package kd.bos.form.chart;

public class PieChart extends Chart {
    public PieSeries createPieSeries(String name) {
        return add("series", new PieSeries(name));
    }
}
