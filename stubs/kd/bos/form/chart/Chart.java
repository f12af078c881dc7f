// Stands in for the host platform: a chart. Its title, legend, tooltip, axes and series are kept in the view.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Values;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class Chart extends Control {
    private static final List<String> DATA = Arrays.asList("xaxis", "yaxis", "series", "radaraxis");

    public void setName(LocaleString name) {
        put("name", name == null ? null : name.getLocaleValue());
    }

    public void setShowTitle(boolean show) {
        part("title").put("show", show);
    }

    public void setTitleAlign(XAlign x, YAlign y) {
        part("title").put("x", x);
        part("title").put("y", y);
    }

    public void setTitlePropValue(String prop, Object value) {
        part("title").put(prop, value);
    }

    public void setShowLegend(boolean show) {
        part("legend").put("show", show);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        part("legend").put("x", x);
        part("legend").put("y", y);
    }

    public void setLegendVertical(boolean vertical) {
        part("legend").put("orient", vertical ? "vertical" : "horizontal");
    }

    public void setLegendPropValue(String prop, Object value) {
        part("legend").put(prop, value);
    }

    public void setShowTooltip(boolean show) {
        part("tooltip").put("show", show);
    }

    public void addTooltip(String prop, Object value) {
        part("tooltip").put(prop, value);
    }

    /** Marks a path of the chart's options (e.g. yAxis, 0, axisLabel, formatter) as holding a function body. */
    @SuppressWarnings("unchecked")
    public void addFuncPath(List<Object> path) {
        ((List<Object>) state().computeIfAbsent("funcpaths", k -> new ArrayList<>())).add(path);
    }

    public Axis createXAxis(String name) {
        return add("xaxis", new Axis(name, null));
    }

    public Axis createXAxis(String name, AxisType type) {
        return add("xaxis", new Axis(name, type));
    }

    public Axis createXAxis(String name, String[] categorys) {
        return createXAxis(name, Arrays.asList(categorys));
    }

    public Axis createXAxis(String name, List<String> categorys) {
        Axis axis = createXAxis(name, AxisType.category);
        axis.setCategorys(categorys);
        return axis;
    }

    public Axis createYAxis(String name) {
        return add("yaxis", new Axis(name, null));
    }

    public Axis createYAxis(String name, AxisType type) {
        return add("yaxis", new Axis(name, type));
    }

    public Axis createYAxis(String name, String[] categorys) {
        return createYAxis(name, Arrays.asList(categorys));
    }

    public Axis createYAxis(String name, List<String> categorys) {
        Axis axis = createYAxis(name, AxisType.category);
        axis.setCategorys(categorys);
        return axis;
    }

    public LineSeries createLineSeries(String name) {
        return add("series", new LineSeries(name));
    }

    /** Removes the chart's axes and series. */
    public void clearData() {
        state().keySet().removeIf(k -> DATA.contains(k.replaceAll("\\[\\d+]$", "")));
    }

    /** Sends the chart to the client: its state in the view is already what the user sees. */
    public void bindData(BindingContext context) {
    }

    /** Adds an axis or series as the next of its kind, e.g. series[2]. */
    protected <T> T add(String kind, T item) {
        int n = 0;
        while (state().containsKey(kind + "[" + n + "]")) {
            n++;
        }
        put(kind + "[" + n + "]", item);
        return item;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> part(String name) {
        return (Map<String, Object>) state().computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** How the view prints the options of an axis, series, label or data item. */
    static String format(Map<String, Object> props) {
        StringBuilder s = new StringBuilder();
        props.forEach((k, v) -> s.append(s.length() == 0 ? "" : ", ").append(k).append('=').append(Values.format(v)));
        return "{" + s + "}";
    }
}
