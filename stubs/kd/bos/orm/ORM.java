// Stands in for the host platform: the data access of the store: new ids from its one generator.
package kd.bos.orm;

import host.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.get().newId();
    }
}
