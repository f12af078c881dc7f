// Stands in for the host platform: an administrative division field (the division's id).
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
    public AdminDivisionProp() {
        super("AdminDivision");
    }
}
