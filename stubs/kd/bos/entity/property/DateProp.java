// Stands in for the host platform: a field of type Date.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp() {
        super("Date");
    }
}
