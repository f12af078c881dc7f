// Stands in for the host platform: the edit control of an administrative division field.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
