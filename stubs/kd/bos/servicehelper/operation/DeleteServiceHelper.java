// Stands in for the host platform: deletes an entity's rows from the store.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the rows that pass the filters; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        return Store.get().delete(entity, filters);
    }
}
