// Stands in for the host platform: a radar chart: its axes of indicators and its series.
package kd.bos.form.chart.radar;

import kd.bos.form.chart.Chart;

public class RadarChart extends Chart {
    public void addRadarAxis(RadarAxis axis) {
        add("radaraxis", axis);
    }

    public void addRadarSeries(RadarSeries series) {
        add("series", series);
    }
}
