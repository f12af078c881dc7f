// Stands in for the host platform's HR base layer: the org filter fields of a list.
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.List;

public class HRFilterFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<HRFilterFieldItemInfo> items;

    public HRFilterFieldInfo(List<HRFilterFieldItemInfo> items) {
        this.items = items;
    }

    public List<HRFilterFieldItemInfo> getItems() {
        return items;
    }
}
