// Stands in for the host platform: a field that holds rows (an entry), such as a row's texts per language.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {
    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, "Entry", null);
        setItemType(itemType);
    }
}
