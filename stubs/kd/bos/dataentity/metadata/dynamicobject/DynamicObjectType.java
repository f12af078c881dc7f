// Stands in for the host platform: the type of a DynamicObject: its entity name and its fields.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;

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

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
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

    /** The property of this name, made as a plain field when the type does not have it yet. */
    public IDataEntityProperty getOrAdd(String name) {
        IDataEntityProperty p = properties.get(name);
        return p != null ? p : addProperty(new DynamicProperty(name, null, null));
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
