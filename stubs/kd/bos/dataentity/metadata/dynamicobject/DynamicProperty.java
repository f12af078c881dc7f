// Stands in for the host platform: a field of a DynamicObjectType, with its type as the layout gives it.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    private String name;
    private Class<?> propertyType = Object.class;
    private IDataEntityType parent;
    /** Layout type: Text, Integer, Decimal, Date, Boolean, Combo, Basedata, Entry, ... */
    private String fieldType = "Text";
    /** For a reference field, the entity it points at; for an entry, the entry's row type. */
    private String baseEntityId;
    private DynamicObjectType itemType;
    private int defaultRows;
    private LocaleString displayName;
    private String alias;
    /** A property the form holds only: not saved with the row. */
    private boolean dbIgnore;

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

    /** The field's caption: the layout's (after "|" in its type), else its name. */
    @Override
    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias == null ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** An entry's blank rows on a new form (its template rows), as the layout gives them under "(rows)". */
    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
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

    /** A copy of this field, for a copied entity type. */
    public DynamicProperty copy() {
        try {
            return (DynamicProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
