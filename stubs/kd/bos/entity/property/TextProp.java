// Stands in for the host platform: a field of type Text.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp() {
        super("Text");
    }
}
