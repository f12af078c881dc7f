// Stands in for the host platform: hears the lookup (F7) of a list filter's field before it opens.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
