// Stands in for the host platform: the metadata of a form's main entity, built from the layouts.
package kd.bos.entity;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {
    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** Every field of the entity and of its entries, by name (an outer field before an entry's of the same name). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        collect(this, all);
        return all;
    }

    private static void collect(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type,
                                Map<String, IDataEntityProperty> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            all.putIfAbsent(p.getName(), p);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).isEntry()) {
                collect(((DynamicProperty) p).getItemType(), all);
            }
        }
    }

    public IDataEntityProperty findProperty(String name) {
        return getAllFields().get(name);
    }
}
