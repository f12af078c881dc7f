// Stands in for the host platform: the data a control binds to when the view binds it.
package kd.bos.form;

public class BindingContext {
}
