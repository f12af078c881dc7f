// Stands in for the host platform: the horizontal place of a chart's title or legend.
package kd.bos.form.chart;

public enum XAlign {
    center, right
}
