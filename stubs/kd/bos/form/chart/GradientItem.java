// Stands in for the host platform: a stop of a colour gradient.
package kd.bos.form.chart;

public class GradientItem {
    private int offset;
    private String color;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return offset + " " + color;
    }
}
