// Stands in for the host platform: how the store reads fields of rows: dotted paths, selections, order.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Rows {
    private Rows() {
    }

    /**
     * The values at a dotted path: references are followed through the store, entries fan out to
     * each of their rows. A row that holds the whole dotted key (a query's row) answers it directly.
     */
    public static List<Object> path(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        String key = path.trim().toLowerCase(Locale.ROOT);
        if (row.values().containsKey(key)) {
            add(out, row.values().get(key));
            return out;
        }
        List<Object> cur = new ArrayList<>();
        cur.add(row);
        for (String seg : key.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : cur) {
                if (o instanceof Ref) {
                    if ("id".equals(seg)) {
                        next.add(((Ref) o).id);
                        continue;
                    }
                    o = Store.get().load(((Ref) o).entity, ((Ref) o).id);
                }
                if (o instanceof DynamicObject) {
                    DynamicObject d = (DynamicObject) o;
                    Object v = d.values().containsKey(seg) ? d.values().get(seg)
                            : d.containsProperty(seg) ? d.get(seg) : null;
                    if (v == null && "fbasedataid".equals(seg)) {
                        v = d;
                    }
                    add(next, v);
                } else if (o instanceof Map) {
                    add(next, ((Map<?, ?>) o).get(seg));
                }
            }
            cur = next;
        }
        return cur;
    }

    private static void add(List<Object> out, Object v) {
        if (v instanceof DynamicObjectCollection) {
            out.addAll((Collection<?>) v);
        } else {
            out.add(v);
        }
    }

    /** The first value at a path, as a query returns it: a reference by its id. */
    public static Object value(DynamicObject row, String path) {
        List<Object> vs = path(row, path);
        Object v = vs.isEmpty() ? null : vs.get(0);
        if (v instanceof Ref) {
            return ((Ref) v).id;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v;
    }

    /** The fields of a selection, each as {expression, alias}. */
    public static List<String[]> fields(String selection) {
        List<String[]> out = new ArrayList<>();
        if (selection == null) {
            return out;
        }
        for (String part : selection.split(",")) {
            String f = part.trim();
            if (f.isEmpty()) {
                continue;
            }
            String[] words = f.split("\\s+");
            if (words.length >= 3 && "as".equalsIgnoreCase(words[words.length - 2])) {
                out.add(new String[]{words[0], words[words.length - 1]});
            } else if (words.length == 2) {
                out.add(new String[]{words[0], words[1]});
            } else {
                out.add(new String[]{words[0], words[0]});
            }
        }
        return out;
    }

    /** An order such as "number desc, id". */
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> c = (a, b) -> 0;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return c;
        }
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            String field = words[0];
            Comparator<DynamicObject> one = (a, b) -> Values.compare(value(a, field), value(b, field));
            c = c.thenComparing(desc ? one.reversed() : one);
        }
        return c;
    }

    /**
     * A copy of a row. For the store, rows it refers to become references; entry rows are copied
     * with the rest.
     */
    public static DynamicObject copy(DynamicObject src, boolean forStore) {
        DynamicObject out = new DynamicObject(src.getDynamicObjectType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object p = forStore ? src.getDynamicObjectType().getProperty(e.getKey()) : null;
            if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
                    && ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).isDbIgnore()) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof Number && p instanceof kd.bos.entity.property.BasedataProp
                    && ((kd.bos.entity.property.BasedataProp) p).getBaseEntityId() != null) {
                // a base data field set to an id keeps that id, which loads as the row it names
                v = new Ref(((kd.bos.entity.property.BasedataProp) p).getBaseEntityId(), v);
            }
            out.values().put(e.getKey(), copyValue(v, forStore, out));
        }
        return out;
    }

    private static Object copyValue(Object v, boolean forStore, DynamicObject owner) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            for (DynamicObject r : src) {
                rows.add(copy(r, forStore));
            }
            return rows;
        }
        if (v instanceof DynamicObject && forStore) {
            DynamicObject d = (DynamicObject) v;
            String entity = d.getDataEntityType().getName();
            if (d.getPkValue() != null && entity != null && !entity.isEmpty()) {
                return new Ref(entity, d.getPkValue());
            }
            return copy(d, true);
        }
        if (v instanceof java.sql.Timestamp || v instanceof java.util.Date && forStore) { // the database keeps a date as its timestamp
            return new java.sql.Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }
}
