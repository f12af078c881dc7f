// Stands in for the host platform: the one in-memory store of rows, one table per entity.
package host;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Store current = new Store();
    private final Map<String, LinkedHashMap<String, DynamicObject>> tables = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> types = new LinkedHashMap<>();
    private long nextId = 3_000_000_000L;

    public static Store get() {
        return current;
    }

    /** Empties the store: a new run. */
    public static void reset() {
        current = new Store();
    }

    public synchronized long newId() {
        return nextId++;
    }

    public DynamicObjectType type(String entity) {
        return types.computeIfAbsent(entity, e -> {
            MainEntityType t = Layouts.entityType(e);
            return t != null ? t : new MainEntityType(e);
        });
    }

    public List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    private LinkedHashMap<String, DynamicObject> table(String entity) {
        // a form whose layout names another entity keeps its rows in that entity's table
        String own = Layouts.has(entity) ? Layouts.get(entity).entity : entity;
        return tables.computeIfAbsent(own, e -> new LinkedHashMap<>());
    }

    private static String key(Object id) {
        BigDecimal n = Values.number(id);
        return n != null ? n.stripTrailingZeros().toPlainString() : String.valueOf(id);
    }

    // ---- seeding -------------------------------------------------------------------------

    /** Adds the rows of a JSON file: {"entity": [ {row}, ... ], ...}. */
    public void seed(Path file) throws IOException {
        seed(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public void seed(String json) {
        JSONObject all = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : all.keySet()) {
            for (Object row : all.getJSONArray(entity)) {
                DynamicObject d = fromJson(type(entity), (JSONObject) row);
                table(entity).put(key(d.getPkValue()), d);
            }
        }
    }

    /** A row from its JSON form (as seeds and serialized rows write it). */
    public DynamicObject row(DynamicObjectType type, JSONObject json) {
        return fromJson(type, json);
    }

    /** A row's JSON form: references as {"entity", "id"}, entries as arrays, dates as text. */
    public static JSONObject toJson(DynamicObject row) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            o.put(e.getKey(), toJson(e.getValue()));
        }
        return o;
    }

    private static Object toJson(Object v) {
        if (v instanceof Ref) {
            JSONObject r = new JSONObject(true);
            r.put("entity", ((Ref) v).entity);
            r.put("id", ((Ref) v).id);
            return r;
        }
        if (v instanceof DynamicObjectCollection) {
            JSONArray a = new JSONArray();
            for (DynamicObject d : (DynamicObjectCollection) v) {
                a.add(toJson(d));
            }
            return a;
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return d.getPkValue() != null && !d.getDataEntityType().getName().isEmpty()
                    ? toJson(new Ref(d.getDataEntityType().getName(), d.getPkValue())) : toJson(d);
        }
        if (v instanceof java.util.Date) {
            return new java.text.SimpleDateFormat(Values.DATETIME).format((java.util.Date) v);
        }
        return v;
    }

    private DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject d = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            d.set(e.getKey(), fromJson(type, e.getKey(), e.getValue()));
        }
        if (d.getPkValue() == null) {
            d.set("id", newId());
        } else {
            BigDecimal n = Values.number(d.getPkValue());
            if (n != null && n.longValue() >= nextId) {
                nextId = n.longValue() + 1;
            }
        }
        return d;
    }

    private Object fromJson(DynamicObjectType owner, String field, Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if (o.containsKey("entity") && o.containsKey("id")) {
                return new Ref(o.getString("entity"), fromJson(owner, "id", o.get("id")));
            }
            LocaleString s = new kd.bos.dataentity.entity.OrmLocaleValue();
            o.forEach((k, x) -> s.put(k, String.valueOf(x)));
            return s;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            if (!a.isEmpty() && a.get(0) instanceof JSONObject && !((JSONObject) a.get(0)).containsKey("entity")) {
                DynamicObjectType rowType = new DynamicObjectType(field);
                kd.bos.dataentity.metadata.IDataEntityProperty p = owner.getProperty(field);
                if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
                        && ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).isEntry()) {
                    rowType = ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getItemType();
                }
                DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
                for (Object r : a) {
                    rows.add(fromJson(rowType, (JSONObject) r));
                }
                return rows;
            }
            List<Object> list = new ArrayList<>();
            for (Object x : a) {
                list.add(fromJson(owner, field, x));
            }
            return list;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof BigDecimal) {
            String fieldType = owner.getProperty(field) instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
                    ? owner.getProperty(field).getFieldType() : null;
            // a number seeded into a decimal field carries the column's scale, and one into an integer field is an integer
            return "Decimal".equals(fieldType) ? new BigDecimal(v.toString()).setScale(10, java.math.RoundingMode.HALF_UP)
                    : v instanceof BigDecimal ? v
                    : "Integer".equals(fieldType) ? (Object) ((Number) v).intValue() : (Object) ((Number) v).longValue();
        }
        return v instanceof String ? fromText((String) v) : v;
    }

    /** A data file's text: a day ("yyyy-MM-dd", "today+5d", ...) is a timestamp, other text stays as it is. */
    public static Object fromText(String v) {
        if (v.matches("today([+-]\\d+[dmy])*")) {
            return new java.sql.Timestamp(relativeDay(v).getTime());
        }
        java.util.Date d = Values.parseDate(v);
        return d != null ? new java.sql.Timestamp(d.getTime()) : v;
    }

    /** "today", "today+5d", "today-30y+3d": the run's day moved by whole years, months and days. */
    private static java.util.Date relativeDay(String text) {
        java.time.LocalDate day = java.time.LocalDate.now();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]\\d+)([dmy])").matcher(text);
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            day = "y".equals(m.group(2)) ? day.plusYears(n) : "m".equals(m.group(2)) ? day.plusMonths(n) : day.plusDays(n);
        }
        return java.util.Date.from(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    // ---- reading -------------------------------------------------------------------------

    /** A copy of one row, or null when the entity has no row of that id. */
    public DynamicObject load(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject row = table(entity).get(key(id));
        return row == null ? null : loaded(row);
    }

    private DynamicObject loaded(DynamicObject row) {
        DynamicObject d = Rows.copy(row, false);
        d.setFromDatabase(true);
        return d;
    }

    /** Copies of the rows that pass every filter, in the given order. */
    public List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (passes(row, filters)) {
                out.add(row);
            }
        }
        // With no order given, rows come back in the order they were first saved, and a resave
        // keeps a row's place. SQL guarantees no order without ORDER BY.
        out.sort(Rows.order(orderBy));
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject row : out) {
            copies.add(loaded(row));
        }
        return copies;
    }

    public static boolean passes(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The flat rows of a query: one per row (or per entry row, where the selection reaches into an
     * entry), holding the selected fields under their aliases; references come back as ids.
     */
    public DynamicObjectCollection query(String entity, String selection, QFilter[] filters, String orderBy,
                                         int top) {
        List<String[]> fields = Rows.fields(selection);
        String entry = entryOf(entity, fields);
        DynamicObjectType type = new DynamicObjectType(entity);
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            for (DynamicObject ctx : contexts(row, entry)) {
                if (passes(ctx, filters)) {
                    hits.add(ctx);
                }
            }
        }
        hits.sort(Rows.order(orderBy));
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        for (DynamicObject ctx : hits) {
            if (top >= 0 && out.size() >= top) {
                break;
            }
            DynamicObject r = new DynamicObject(type);
            if (fields.isEmpty() || "*".equals(fields.get(0)[0])) {
                for (String k : ctx.values().keySet()) {
                    r.set(k, Rows.value(ctx, k));
                }
            }
            for (String[] f : fields) {
                if (!"*".equals(f[0])) {
                    r.set(f[1], Rows.value(ctx, f[0]));
                }
            }
            out.add(r);
        }
        return out;
    }

    private String entryOf(String entity, List<String[]> fields) {
        // Only the first stored row is checked. On an empty table, or one whose first row has no
        // such entry, the selection reaches no entry and each row stays whole. A database query,
        // by contrast, takes its shape from the schema rather than from the stored data.
        for (DynamicObject row : table(entity).values()) {
            for (String[] f : fields) {
                String head = f[0].split("\\.")[0].toLowerCase(java.util.Locale.ROOT);
                if (f[0].contains(".") && row.values().get(head) instanceof DynamicObjectCollection) {
                    return head;
                }
            }
            break;
        }
        return null;
    }

    private static List<DynamicObject> contexts(DynamicObject row, String entry) {
        List<DynamicObject> out = new ArrayList<>();
        if (entry == null || !(row.values().get(entry) instanceof DynamicObjectCollection)) {
            out.add(row);
            return out;
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) row.values().get(entry);
        if (rows.isEmpty()) {
            DynamicObject ctx = new DynamicObject(row.getDynamicObjectType());
            ctx.values().putAll(row.values());
            ctx.values().put(entry, null);
            out.add(ctx);
        }
        for (DynamicObject r : rows) {
            DynamicObject ctx = new DynamicObject(row.getDynamicObjectType());
            ctx.values().putAll(row.values());
            ctx.values().put(entry, r);
            out.add(ctx);
        }
        return out;
    }

    public boolean exists(String entity, QFilter[] filters) {
        for (DynamicObject row : table(entity).values()) {
            if (passes(row, filters)) {
                return true;
            }
        }
        return false;
    }

    public int count(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : table(entity).values()) {
            if (passes(row, filters)) {
                n++;
            }
        }
        return n;
    }

    // ---- writing -------------------------------------------------------------------------

    /** Saves a row (and its entry rows), giving it an id when it has none; returns the id. */
    public Object save(DynamicObject obj) {
        return save(obj.getDataEntityType().getName(), obj);
    }

    public synchronized Object save(String entity, DynamicObject obj) {
        assignIds(obj);
        // each save stamps the modifier and the modify time where the row's entity has those fields
        if (obj.getDynamicObjectType().getProperty("modifier") != null) {
            obj.set("modifier", kd.bos.entity.datamodel.AbstractFormDataModel.convert(
                    obj.getDynamicObjectType().getProperty("modifier"), kd.bos.context.RequestContext.get().getCurrUserId()));
        }
        if (obj.getDynamicObjectType().getProperty("modifytime") != null) {
            obj.set("modifytime", new java.util.Date());
        }
        DynamicObject stored = Rows.copy(obj, true);
        stored.setFromDatabase(true);
        table(entity).put(key(obj.getPkValue()), stored);
        obj.setFromDatabase(true);
        return obj.getPkValue();
    }

    private void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || "".equals(pk) || Values.same(pk, 0L)) {
            obj.set("id", newId());
        }
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    assignIds(r);
                }
            }
        }
    }

    /** The tables as they are now (stored rows are replaced, never changed), for a rollback. */
    public synchronized Map<String, Map<String, DynamicObject>> snapshot() {
        Map<String, Map<String, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((e, rows) -> copy.put(e, new LinkedHashMap<>(rows)));
        return copy;
    }

    /**
     * A restore puts back every table whole, including saves made on other threads since the
     * snapshot. A database rollback undoes only its own transaction's writes.
     */
    public synchronized void restore(Map<String, Map<String, DynamicObject>> snapshot) {
        tables.clear();
        snapshot.forEach((e, rows) -> tables.put(e, new LinkedHashMap<>(rows)));
    }

    public int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (Iterator<DynamicObject> it = table(entity).values().iterator(); it.hasNext(); ) {
            if (passes(it.next(), filters)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public boolean delete(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }
}
