// Stands in for the host platform: a field of type Integer.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    public IntegerProp() {
        super("Integer");
    }
}
