// Stands in for the host platform: one indicator (spoke) of a radar chart, with its maximum.
package kd.bos.form.chart.radar;

public class RadarIndicator {
    private final String name;
    private final Number max;

    public RadarIndicator(String name, Number max) {
        this.name = name;
        this.max = max;
    }

    @Override
    public String toString() {
        return name + "/" + max;
    }
}
