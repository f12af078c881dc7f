// Stands in for the host platform: a page of an analysis provider's data: rows of values, and each
// column's index in a row.
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QingData implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, Integer> dataindex = new LinkedHashMap<>();
    private List<Object[]> rows = new ArrayList<>();

    public Map<String, Integer> getDataindex() {
        return dataindex;
    }

    public void setDataindex(Map<String, Integer> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
