// Stands in for the host platform: a plain (not entry, not reference) field, with the value new rows start with.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, "Text", null);
        setPropertyType(propertyType);
        this.defaultValue = defaultValue;
    }

    protected DynamicSimpleProperty(String name, String fieldType) {
        super(name, fieldType, null);
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
