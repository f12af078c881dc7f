// Stands in for the host platform: reads a list's rows from the store: its entity, filters and order, a page at a time.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private QFilter[] filters = new QFilter[0];
    private String orderBy;

    /** The host sets what the list reads before it asks for data. */
    public void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters.toArray(new QFilter[0]);
        this.orderBy = orderBy;
    }

    /** How many rows pass the list's filters. */
    public int getRealCount() {
        return Store.get().count(entityName, filters);
    }

    /** The rows from start (0 based), at most limit of them; fields set on them stay the list's own. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType type;
        try {
            type = (DynamicObjectType) Store.get().type(entityName).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        List<DynamicObject> all = Store.get().load(entityName, filters, orderBy);
        List<DynamicObject> page = new ArrayList<>();
        for (int i = Math.max(start, 0); i < all.size() && i - start < limit; i++) {
            DynamicObject row = new DynamicObject(type);
            row.values().putAll(all.get(i).values());
            page.add(row);
        }
        return new DynamicObjectCollection(type, null, page);
    }
}
