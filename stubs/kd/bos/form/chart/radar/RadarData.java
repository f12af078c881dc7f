// Stands in for the host platform: one shape of a radar series: its name and a value per indicator.
package kd.bos.form.chart.radar;

import host.Values;

public class RadarData {
    private String name;
    private Number[] value = new Number[0];

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Number[] value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return (name == null ? "" : name + "=") + Values.format(value);
    }
}
