// Stands in for the host platform: the one model class: a form's row, typed by the layout's fields.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class AbstractFormDataModel implements IDataModel {
    private MainEntityType type;
    private DynamicObject data;
    private boolean changed;
    private int initLevel;
    private final Map<String, Integer> currentRows = new HashMap<>();
    /** Hears every change of a value: the view, which fires propertyChanged on its plug-ins. */
    private java.util.function.Consumer<PropertyChangedArgs> listener = e -> {
    };

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.data = newData(type);
    }

    /** A new form's row: a new row whose entries hold the blank template rows that the layout gives them. */
    private static DynamicObject newData(DynamicObjectType type) {
        DynamicObject row = newRow(type);
        for (IDataEntityProperty p : type.getProperties()) {
            for (int i = 0; p instanceof DynamicProperty && i < ((DynamicProperty) p).getDefaultRows(); i++) {
                row.getDynamicObjectCollection(p.getName()).add(newRow(((DynamicProperty) p).getItemType()));
            }
        }
        // the platform fills a new row's creator and create time where its entity has those fields
        if (type.getProperty("creator") != null) {
            row.set("creator", convert(type.getProperty("creator"), kd.bos.context.RequestContext.get().getCurrUserId()));
        }
        if (type.getProperty("createtime") != null) {
            row.set("createtime", new Date());
        }
        return row;
    }

    /** The type a plug-in extended in getEntityType: the form's row is made anew of it. */
    public void setEntityType(MainEntityType type) {
        this.type = type;
        this.data = newRow(type);
    }

    public void setListener(java.util.function.Consumer<PropertyChangedArgs> listener) {
        this.listener = listener;
    }

    /** A new row of a type, each field at its default. */
    public static DynamicObject newRow(DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty && !((DynamicProperty) p).isEntry()) {
                row.set(p.getName(), defaultOf(((DynamicProperty) p).getFieldType()));
            }
        }
        return row;
    }

    private static Object defaultOf(String fieldType) {
        switch (fieldType == null ? "" : fieldType) {
            case "Text":
            case "Combo":
            case "TextArea":
                return "";
            case "Integer":
                return 0;
            case "Long":
                return 0L;
            case "Decimal":
            case "Amount":
                return BigDecimal.ZERO;
            case "Boolean":
            case "CheckBox":
                return false;
            case "BillStatus": // a bill's status field: a new bill is saved as a draft (A)
                return "A";
            default:
                return null;
        }
    }

    /** A value as a field of this type holds it: text, number, date, or a row of the referenced entity. */
    public static Object convert(DynamicProperty p, Object v) {
        if (p == null || v == null) {
            // a number or yes/no field holds no null: it falls back to its zero
            Object zero = p == null ? null : defaultOf(p.getFieldType());
            return zero instanceof Number || zero instanceof Boolean ? zero : v;
        }
        String t = p.getFieldType() == null ? "" : p.getFieldType();
        switch (t) {
            case "Text":
            case "Combo":
            case "BillStatus":
            case "TextArea":
                return v instanceof LocaleString || v instanceof String ? v : Values.format(v);
            case "MuliLangText":
                return v instanceof String ? new LocaleString((String) v) : v;
            case "Integer":
                return Values.number(v) == null ? 0 : Values.number(v).intValue();
            case "Long":
                return Values.number(v) == null ? 0L : Values.number(v).longValue();
            case "Decimal":
            case "Amount":
                return Values.number(v) == null ? BigDecimal.ZERO : Values.number(v);
            case "Boolean":
            case "CheckBox":
                return Values.bool(v);
            case "Date":
            case "DateTime":
                if (v instanceof java.time.LocalDateTime) { // a java.time value, as the client takes it
                    return Date.from(((java.time.LocalDateTime) v).atZone(java.time.ZoneId.systemDefault()).toInstant());
                }
                return v instanceof Date ? v : v instanceof Long ? new Date((Long) v) : Values.parseDate(v.toString());
            case "MulBasedata": // ids (an array, a list or "1,2") become rows that hold each picked row as fbasedataid
                if (v instanceof DynamicObjectCollection) {
                    return v;
                }
                DynamicObjectType pickedType = new DynamicObjectType(p.getName());
                pickedType.addProperty(kd.bos.entity.property.FieldProp.create("pkid", "Long"));
                pickedType.addProperty(kd.bos.entity.property.FieldProp.create("fbasedataid", "Basedata:" + p.getBaseEntityId()));
                pickedType.addProperty(kd.bos.entity.property.FieldProp.create("fbasedataid_id", "Long"));
                DynamicObjectCollection picked = new DynamicObjectCollection(pickedType, null);
                for (Object id : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : v instanceof java.util.Collection
                        ? (java.util.Collection<?>) v : java.util.Arrays.asList(v.toString().split(","))) {
                    Object row = convert(kd.bos.entity.property.FieldProp.create(p.getName(), "Basedata:" + p.getBaseEntityId()), id);
                    if (row != null) {
                        DynamicObject r = new DynamicObject(picked.getDynamicObjectType());
                        r.set("fbasedataid", row);
                        r.set("fbasedataid_id", ((DynamicObject) row).getPkValue());
                        picked.add(r);
                    }
                }
                return picked;
            default:
                if (p.isReference() && !(v instanceof DynamicObject)) {
                    if ("".equals(v) || Values.same(v, 0L)) {
                        return null;
                    }
                    Object id = Values.number(v) != null ? (Object) Values.number(v).longValue() : v;
                    DynamicObject row = Store.get().load(p.getBaseEntityId(), id);
                    return row != null ? row : new DynamicObject(Store.get().type(p.getBaseEntityId()), id);
                }
                return v;
        }
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    /** The row a field lives in: the data entity, or the given (or current) row of its entry. */
    private DynamicObject owner(String key, int row) {
        DynamicProperty p = (DynamicProperty) type.findProperty(key);
        if (p == null || p.getParent() == type || !(p.getParent() instanceof DynamicObjectType)) {
            return data;
        }
        String entry = ((DynamicObjectType) p.getParent()).getName();
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = key.contains(".") ? key.substring(0, key.indexOf('.')) : "";
        if (type.getProperty(entryKey) instanceof DynamicProperty && type.getProperty(entryKey).isEntry()) {
            // "entry.field": a field of that entry's row, as the id of a row is set
            getEntryEntity(entryKey).get(row >= 0 ? row : getEntryCurrentRowIndex(entryKey))
                    .set(key.substring(entryKey.length() + 1), value);
            return;
        }
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            throw new IndexOutOfBoundsException("setValue " + key + ": no row " + row);
        }
        DynamicProperty p = (DynamicProperty) type.findProperty(key);
        Object old = owner.get(key);
        Object now = convert(p, value);
        owner.set(key, now);
        if (Values.same(old, now) && (old == null) == (now == null)) {
            return;
        }
        changed = true;
        if (initLevel == 0) {
            IDataEntityProperty prop = p != null ? p : owner.getDataEntityType().getProperty(key);
            int index = Math.max(row, 0);
            if (row < 0 && owner != data && prop.getParent() instanceof DynamicObjectType) {
                index = getEntryCurrentRowIndex(((DynamicObjectType) prop.getParent()).getName());
            }
            listener.accept(new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(index, owner, old, now)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub and the same whole row always comes back, unlike
        // the platform, where it decides whether entry rows are included.
        return data;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = type.findProperty(key);
        return p != null ? p : data.getDataEntityType().getProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObject parent = data;
        DynamicProperty p = (DynamicProperty) type.findProperty(entryKey);
        if (p != null && p.getParent() != type && p.getParent() instanceof DynamicObjectType) {
            String outer = ((DynamicObjectType) p.getParent()).getName();
            parent = getEntryRowEntity(outer, Math.max(0, getEntryCurrentRowIndex(outer)));
        }
        return parent.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, getEntryRowCount(entryKey));
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int at = Math.max(0, Math.min(row, rows.size()));
        rows.add(at, newRow(rows.getDynamicObjectType()));
        rows.get(at).setParent(data);
        renumber(rows);
        currentRows.put(entryKey, at);
        changed = true;
        return at;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** New rows at the end of the entry holding the setter's values (no change events, as on load). */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] rows = batchCreateNewEntryRow(entryKey, values.getCount());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = getEntryRowEntity(entryKey, rows[i]);
            for (String f : values.getFields()) {
                row.set(f, convert(row.getDynamicObjectType().getProperty(f), values.getValue(f, i)));
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            renumber(rows);
            changed = true;
        }
    }

    /** An entry with a seq field numbers its rows 1, 2, ... in the order that the grid shows them. */
    private static void renumber(DynamicObjectCollection rows) {
        if (rows.getDynamicObjectType() != null && rows.getDynamicObjectType().getProperty("seq") != null) {
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed = true;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey);
        return r == null ? (getEntryEntity(entryKey).isEmpty() ? -1 : 0) : r;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    public boolean isInitializing() {
        return initLevel > 0;
    }

    @Override
    public void updateCache() {
    }

    @Override
    public void load(Object pk) {
        DynamicObject row = Store.get().load(type.getName(), pk);
        if (row != null) {
            data = typed(row);
            changed = false;
        }
    }

    /** A stored row under this model's type, so its fields read as the layout gives them. */
    public DynamicObject typed(DynamicObject row) {
        DynamicObject d = newRow(type);
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            // a number, text or check box stored empty reads as its field's default (0, "", false)
            if (e.getValue() != null || d.values().get(e.getKey()) == null) {
                d.values().put(e.getKey(), e.getValue());
            }
        }
        d.setFromDatabase(row.isFromDatabase());
        return d;
    }

    @Override
    public void createNewData() {
        data = newData(type);
        changed = false;
    }

    @Override
    public void createNewData(DynamicObject dataEntity) {
        data = dataEntity;
        changed = false;
    }
}
