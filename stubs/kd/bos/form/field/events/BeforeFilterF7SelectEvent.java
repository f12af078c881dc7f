// Stands in for the host platform: the lookup (F7) of a list filter's field about to open; listeners may add filters.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String refEntityId;
    private final List<QFilter> qfilters;

    public BeforeFilterF7SelectEvent(Object source, String refEntityId, List<QFilter> qfilters) {
        super(source);
        this.refEntityId = refEntityId;
        this.qfilters = qfilters;
    }

    /** The entity the lookup lists. */
    public String getRefEntityId() {
        return refEntityId;
    }

    /** The lookup's filters, which listeners add to. */
    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
