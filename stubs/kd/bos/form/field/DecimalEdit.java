// Stands in for the host platform: the edit control of a number field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
