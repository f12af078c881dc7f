// Stands in for the host platform's HR base layer: a table answer to an AI command: its rows and captions.
package kd.hr.hbp.common.ai.model;

import java.util.List;
import java.util.Map;

public class TableModel {
    private final String name;
    private final List<Map<String, String>> data;
    private String title;
    private String total;
    private String percent;

    public TableModel(String name, List<Map<String, String>> data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
