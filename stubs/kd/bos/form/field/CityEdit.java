// Stands in for the host platform: the edit control of a city field.
package kd.bos.form.field;

public class CityEdit extends FieldEdit {
}
