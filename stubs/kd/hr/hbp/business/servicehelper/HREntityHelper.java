// Stands in for the host platform's HR base layer: reads an entity's metadata (its fields).
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class HREntityHelper {
    private HREntityHelper() {
    }

    /** The fields of an entity, by their keys, in their order. */
    public static Map<String, IDataEntityProperty> getAllFields(String entity) {
        Map<String, IDataEntityProperty> out = new LinkedHashMap<>();
        for (IDataEntityProperty p : Store.get().type(entity).getProperties()) {
            out.put(p.getName(), p);
        }
        return out;
    }
}
