// Stands in for the host platform: the type of a chart's axis.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
