// Stands in for the host platform: a series of a radar chart.
package kd.bos.form.chart.radar;

import kd.bos.form.chart.Series;

public class RadarSeries extends Series {
    public RadarSeries() {
        super(null);
        setPropValue("type", "radar");
    }

    public void addData(RadarData data) {
        append(data);
    }
}
