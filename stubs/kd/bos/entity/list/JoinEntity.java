// Stands in for the host platform: an entity joined to a query entity: its name, and the property of the
// main entity (foreign key) that it is joined on through its own property.
package kd.bos.entity.list;

import java.io.Serializable;

public class JoinEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String entityName;
    private final String fkProperty;
    private final String property;

    public JoinEntity(String entityName, String fkProperty, String property) {
        this.entityName = entityName;
        this.fkProperty = fkProperty;
        this.property = property;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFKProperty() {
        return fkProperty;
    }

    public String getProperty() {
        return property;
    }
}
