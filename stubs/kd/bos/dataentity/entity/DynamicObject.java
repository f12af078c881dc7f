// Stands in for the host platform: a row of an entity: its type and its field values.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Ref;
import host.Store;
import host.Values;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient Object parent;
    private boolean fromDatabase;
    private final java.util.LinkedHashSet<String> changed = new java.util.LinkedHashSet<>();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    /** Two rows are equal when they are one row of the store: one entity, one primary key (not empty). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynamicObject)) {
            return false;
        }
        Object pk = getPkValue();
        DynamicObject other = (DynamicObject) o;
        return pk != null && !Values.same(pk, 0L) && Values.same(pk, other.getPkValue())
                && String.valueOf(type.getName()).equals(other.type.getName());
    }

    @Override
    public int hashCode() {
        return String.valueOf(type.getName()).hashCode();
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The raw values, references unresolved: what the store keeps. */
    public Map<String, Object> values() {
        return values;
    }

    private static String lowerCase(String key) {
        return key == null ? null : key.toLowerCase(java.util.Locale.ROOT);
    }

    public boolean containsProperty(String key) {
        return values.containsKey(lowerCase(key)) || type.getProperty(key) != null;
    }

    public Object get(String key) {
        key = lowerCase(key);
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (v instanceof Ref) {
                v = Store.get().load(((Ref) v).entity, ((Ref) v).id);
                if (v != null) {
                    values.put(key, v);
                }
            }
            if ((v == null || v instanceof String || v instanceof LocaleString && !(v instanceof OrmLocaleValue))
                    && type.getProperty(key) instanceof DynamicProperty
                    && "MuliLangText".equals(type.getProperty(key).getFieldType())) {
                OrmLocaleValue text = new OrmLocaleValue(); // a multi-language field is never null: empty at worst
                text.putAll(v == null ? new LocaleString() : v instanceof LocaleString ? (LocaleString) v : new LocaleString((String) v));
                v = text;
                values.put(key, v);
            }
            return v;
        }
        IDataEntityProperty p = type.getProperty(key);
        if (p instanceof DynamicProperty && ((DynamicProperty) p).isEntry()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicProperty) p).getItemType(), this);
            values.put(key, rows);
            return rows;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(key.substring(dot + 1));
            }
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                return ((DynamicObjectCollection) head).get(0).get(key.substring(dot + 1));
            }
        }
        // A name the row's type does not define, and that no dotted path resolves, gives null in
        // this stub, unlike the host, which throws for a property its type lacks.
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String key, Object value) {
        key = lowerCase(key);
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        if (value instanceof Integer && "id".equals(key)) {
            value = ((Integer) value).longValue();
        }
        if (value instanceof String && "id".equals(key) && ((String) value).matches("-?\\d{1,18}")) {
            value = Long.valueOf((String) value); // the id property is a long: a numeric text is taken as one
        }
        boolean had = values.containsKey(key);
        Object old = values.put(key, value);
        // This stub adds an unknown name to the row's type as a plain field, unlike the host,
        // which throws when the type has no such property.
        if (type.getProperty(key) == null && key.indexOf('.') < 0) {
            type.getOrAdd(key);
        }
        if (had && !"id".equals(key) && !(Values.same(old, value) && (old == null) == (value == null))) {
            changed.remove(key);
            changed.add(key);
        }
    }

    /** The fields changed since the row was made or loaded (not their first values), last changed last. */
    java.util.List<IDataEntityProperty> changedProperties() {
        java.util.List<IDataEntityProperty> out = new java.util.ArrayList<>();
        for (String key : changed) {
            out.add(type.getOrAdd(key));
        }
        return out;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index).getName(), value);
    }

    public Object getPkValue() {
        Object v = values.get("id");
        return v instanceof Ref ? ((Ref) v).id : v;
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date || v instanceof BigDecimal) {
            return Values.format(v);
        }
        return v.toString();
    }

    public String getString(IDataEntityProperty property) {
        return getString(property.getName());
    }

    public long getLong(String key) {
        Object raw = values.get(lowerCase(key));
        Object v = raw instanceof Ref ? raw : get(key);
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        BigDecimal n = Values.number(v);
        return n == null ? 0L : n.longValue();
    }

    public long getLong(IDataEntityProperty property) {
        return getLong(property.getName());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public int getInt(IDataEntityProperty property) {
        return getInt(property.getName());
    }

    public boolean getBoolean(String key) {
        return Values.bool(get(key));
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return getBoolean(property.getName());
    }

    public BigDecimal getBigDecimal(String key) {
        BigDecimal n = Values.number(get(key));
        return n == null ? BigDecimal.ZERO : n;
    }

    public BigDecimal getBigDecimal(IDataEntityProperty property) {
        return getBigDecimal(property.getName());
    }

    public Date getDate(String key) {
        Object v = get(key);
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Long) {
            return new Date((Long) v);
        }
        return v == null ? null : Values.parseDate(v.toString());
    }

    public Date getDate(IDataEntityProperty property) {
        return getDate(property.getName());
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), this);
        values.put(key, rows);
        return rows;
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return getDynamicObjectCollection(property.getName());
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v == null ? null : v.toString());
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(this);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
