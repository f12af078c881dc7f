// Stands in for the host platform: a field of type Long.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp() {
        super("Long");
    }
}
