// Stands in for the host platform: writes documents into the in-memory full-text index.
package kd.bos.fulltext;

import host.Host;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class FullTextUpdater {
    FullTextUpdater() {
    }

    /** Registers properties of an index (the index comes into being with its first ones). */
    public void addProperty(String index, MatchProperty[] properties) {
        for (MatchProperty p : properties) {
            FullTextFactory.properties(index).removeIf(old -> old.getName().equalsIgnoreCase(p.getName()));
            FullTextFactory.properties(index).add(p);
        }
    }

    /** Puts the document under the key, replacing one kept there. */
    public void insert(String index, Object pkId, PropertyValue[] values) {
        DynamicObject doc = new DynamicObject(Store.get().type(index));
        doc.set("id", pkId);
        for (PropertyValue v : values) {
            doc.set(v.getName(), v.getValue());
        }
        Store.get().save(index, doc);
    }

    /** Sets the given properties of the document kept under the key. */
    public void update(String index, Object pkId, PropertyValue[] values) {
        DynamicObject doc = Store.get().load(index, pkId);
        if (doc == null) {
            throw new IllegalArgumentException("full-text index " + index + " has no document " + pkId);
        }
        for (PropertyValue v : values) {
            doc.set(v.getName(), v.getValue());
        }
        Store.get().save(index, doc);
    }

    public void deleteAll(String index) {
        Host.get().log("full-text index " + index + ": " + Store.get().delete(index, (kd.bos.orm.query.QFilter[]) null)
                + " documents deleted");
    }

    /** Makes the changes searchable; the in-memory index shows them at once. */
    public void refresh() {
    }
}
