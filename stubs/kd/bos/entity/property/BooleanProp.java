// Stands in for the host platform: a field of type Boolean.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp() {
        super("Boolean");
    }
}
