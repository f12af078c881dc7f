// Stands in for the host platform: the vertical place of a chart's title or legend.
package kd.bos.form.chart;

public enum YAlign {
    top
}
