// Stands in for the host platform's HR base layer: one pair of a list's org filter: the org field and the entity field it matches.
package kd.hr.hbp.common.model;

import java.io.Serializable;

public class HRFilterFieldItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String filterField;
    private final String entityField;

    public HRFilterFieldItemInfo(String filterField, String entityField) {
        this.filterField = filterField;
        this.entityField = entityField;
    }

    /** The filter's (or org tree's) field, such as adminorg. */
    public String getFilterField() {
        return filterField;
    }

    /** The list entity's field that it is matched against, such as affiliateadminorg. */
    public String getEntityField() {
        return entityField;
    }
}
