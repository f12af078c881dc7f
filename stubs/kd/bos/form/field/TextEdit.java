// Stands in for the host platform: a text field's edit control.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
