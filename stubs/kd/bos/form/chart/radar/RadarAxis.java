// Stands in for the host platform: the axis of a radar chart: its indicators.
package kd.bos.form.chart.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarAxis {
    private List<RadarIndicator> indicator = new ArrayList<>();

    public void setIndicator(List<RadarIndicator> indicator) {
        this.indicator = new ArrayList<>(indicator);
    }

    @Override
    public String toString() {
        return "indicator=" + indicator;
    }
}
