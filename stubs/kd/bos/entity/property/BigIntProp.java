// Stands in for the host platform: a field of type BigInt.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
    public BigIntProp() {
        super("BigInt");
    }
}
