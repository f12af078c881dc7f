// Stands in for the host platform's HR base layer: an entity that an import sheet fills: the main entity,
// or one joined to it (on its foreign key property).
package kd.hr.hbp.formplugin.web.imp;

public class ImportEntity {
    private String entityName;
    private boolean mainEntity;
    private String entityRelationId;
    private String fkProperty;
    private String property;
    private boolean baseRef;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(boolean mainEntity) {
        this.mainEntity = mainEntity;
    }

    public void setEntityRelationId(String entityRelationId) {
        this.entityRelationId = entityRelationId;
    }

    public String getFkProperty() {
        return fkProperty;
    }

    public void setFkProperty(String fkProperty) {
        this.fkProperty = fkProperty;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setBaseRef(boolean baseRef) {
        this.baseRef = baseRef;
    }

    @Override
    public String toString() {
        return entityName + (mainEntity ? " (main)" : " (joined to " + entityRelationId + " on " + fkProperty
                + (baseRef ? "" : " = " + property) + ")");
    }
}
