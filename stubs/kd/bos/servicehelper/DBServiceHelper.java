// Stands in for the host platform: database services: new ids from the store's one generator.
package kd.bos.servicehelper;

import host.Store;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return Store.get().newId();
    }
}
