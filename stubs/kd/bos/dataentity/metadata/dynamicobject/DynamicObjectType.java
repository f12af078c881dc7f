// Stands in for the host platform: the type of a DynamicObject: its entity name and its fields.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {
    private String name;
    private String alias;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;
    private static final String LOCALE_ENTRY = "multilanguagetext";

    public DynamicObjectType() {
        this("");
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return name;
    }

    public String getAlias() {
        return alias == null ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        IDataEntityProperty pk = properties.get("id");
        return pk != null ? pk : addProperty(new DynamicProperty("id", "Long", null));
    }

    public DynamicProperty addProperty(DynamicProperty p) {
        p.setParent(this);
        properties.add(p);
        if (p.getItemType() != null) {
            p.getItemType().parent = this;
        }
        return p;
    }

    public void registerSimpleProperty(DynamicProperty p) {
        addProperty(p);
    }

    public void registerComplexProperty(DynamicProperty p) {
        addProperty(p);
    }

    /** The entry that holds a row's texts per language, or null when the type has none. */
    public DynamicCollectionProperty getLocaleProperty() {
        IDataEntityProperty p = properties.get(LOCALE_ENTRY);
        return p instanceof DynamicCollectionProperty ? (DynamicCollectionProperty) p : null;
    }

    /** The row type of the locale entry, which is added when the type has none. */
    public DynamicObjectType getOrCreateLocaleType() {
        DynamicCollectionProperty p = getLocaleProperty();
        if (p == null) {
            p = new DynamicCollectionProperty(LOCALE_ENTRY, new DynamicObjectType(name + "_l"));
            addProperty(p);
        }
        return p.getItemType();
    }

    /** A copy whose fields can be added to without changing this type. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty p : properties) {
            DynamicProperty c = ((DynamicProperty) p).copy();
            c.setParent(copy);
            copy.properties.add(c);
        }
        return copy;
    }

    /** The property of this name, made as a plain field when the type does not have it yet. */
    public IDataEntityProperty getOrAdd(String name) {
        IDataEntityProperty p = properties.get(name);
        return p != null ? p : "id".equals(name) ? getPrimaryKey() : addProperty(new DynamicProperty(name, null, null));
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
