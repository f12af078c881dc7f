// Stands in for the host platform: a field of a DynamicObjectType, with its type as the layout gives it.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private Class<?> propertyType = Object.class;
    private IDataEntityType parent;
    /** Layout type: Text, Integer, Decimal, Date, Boolean, Combo, Basedata, Entry, ... */
    private String fieldType = "Text";
    /** For a reference field, the entity it points at; for an entry, the entry's row type. */
    private String baseEntityId;
    private DynamicObjectType itemType;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String fieldType, String baseEntityId) {
        this.name = name;
        this.fieldType = fieldType == null ? "Text" : fieldType;
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isEntry() {
        return itemType != null;
    }

    public boolean isReference() {
        return baseEntityId != null && itemType == null;
    }

    public int getOrdinal() {
        return parent == null ? -1 : parent.getProperties().indexOf(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
