// Stands in for the host platform: a stored reference to a row of another entity, resolved by the store.
package host;

import java.io.Serializable;
import java.util.Objects;

public final class Ref implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String entity;
    public final Object id;

    public Ref(String entity, Object id) {
        this.entity = entity;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ref && Objects.equals(entity, ((Ref) o).entity) && Values.same(id, ((Ref) o).id);
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return entity + ":" + id;
    }
}
