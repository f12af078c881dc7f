// Stands in for the host platform: a field of type TextArea.
package kd.bos.entity.property;

public class TextAreaProp extends FieldProp {
    public TextAreaProp() {
        super("TextArea");
    }
}
