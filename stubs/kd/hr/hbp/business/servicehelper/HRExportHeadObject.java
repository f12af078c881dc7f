// Stands in for the host platform's HR base layer: one column of an exported sheet: the data key and its caption.
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

public class HRExportHeadObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String name;

    /** For JSON. */
    public HRExportHeadObject() {
    }

    public HRExportHeadObject(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
