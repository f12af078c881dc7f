// Stands in for the host platform: a form's layout as read from src/main/resources/layouts.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;

public class Layout {
    public final String formId;
    public String name;
    /** form, bill, list, mobile, mobilebill, mobilelist, report, ... */
    public String type = "form";
    public String entity;
    /** a bill that extends a base bill: its rows are kept in the base's entity, its own entity id is the form id */
    public boolean extendsBase;
    public String appId;
    public final List<String> plugins = new ArrayList<>();
    public final List<String> listPlugins = new ArrayList<>();
    /** control key to control type: Label, Image, EntryGrid, BasedataEdit, ... */
    public final Map<String, String> controls = new LinkedHashMap<>();
    /**
     * field name to type: Text, Integer, Long, Decimal, Date, Boolean, Combo:A=caption,B=caption, Basedata:entity, ...
     * (each optionally followed by |caption), or an entry's fields.
     */
    public final JSONObject fields = new JSONObject(true);
    /** toolbar or menu item key to the operation it runs. */
    public final Map<String, String> items = new LinkedHashMap<>();
    /** an operation key of the form's own to the standard operation that it is: submit, audit, unsubmit, ... */
    public final Map<String, String> operations = new LinkedHashMap<>();
    /** an operation key to the server plug-ins that run on its bills before its own work. */
    public final Map<String, List<String>> opPlugins = new LinkedHashMap<>();
    /** a list's columns: field keys (dotted paths), in order; none: the row's own fields. */
    public final List<String> columns = new ArrayList<>();
    /** a list's common filters: field key to type (Combo, Basedata, Date, ...). */
    public final Map<String, String> filters = new LinkedHashMap<>();
    /** a list's filter schemes: a scheme id to its filter [field, operator, value] ("today": the run's day). */
    public final Map<String, List<Object>> filterSchemes = new LinkedHashMap<>();
    /** the values that a new form's fields start with (a field's default value), by field key. */
    public final Map<String, Object> defaults = new LinkedHashMap<>();
    private MainEntityType entityType;

    public Layout(String formId) {
        this.formId = formId;
        this.entity = formId;
    }

    void merge(JSONObject json) {
        name = json.getString("name") != null ? json.getString("name") : name;
        type = json.getString("type") != null ? json.getString("type") : type;
        entity = json.getString("entity") != null ? json.getString("entity") : entity;
        if (json.getString("base") != null) {
            entity = json.getString("base");
            extendsBase = true;
        }
        appId = json.getString("app") != null ? json.getString("app") : appId;
        if (json.getJSONArray("plugins") != null) {
            plugins.addAll(json.getJSONArray("plugins").toJavaList(String.class));
        }
        if (json.getJSONArray("listPlugins") != null) {
            listPlugins.addAll(json.getJSONArray("listPlugins").toJavaList(String.class));
        }
        if (json.getJSONObject("controls") != null) {
            json.getJSONObject("controls").forEach((k, v) -> controls.put(k, String.valueOf(v)));
        }
        if (json.getJSONObject("fields") != null) {
            fields.putAll(json.getJSONObject("fields"));
        }
        if (json.getJSONObject("items") != null) {
            json.getJSONObject("items").forEach((k, v) -> items.put(k, String.valueOf(v)));
        }
        if (json.getJSONObject("operations") != null) {
            json.getJSONObject("operations").forEach((k, v) -> operations.put(k, String.valueOf(v)));
        }
        if (json.getJSONObject("opplugins") != null) {
            json.getJSONObject("opplugins").forEach((k, v) -> opPlugins.put(k, List.of(String.valueOf(v).split(","))));
        }
        if (json.getJSONArray("columns") != null) {
            columns.addAll(json.getJSONArray("columns").toJavaList(String.class));
        }
        if (json.getJSONObject("filters") != null) {
            json.getJSONObject("filters").forEach((k, v) -> filters.put(k, String.valueOf(v)));
        }
        if (json.getJSONObject("filterSchemes") != null) {
            json.getJSONObject("filterSchemes").forEach((k, v) -> filterSchemes.put(k, (com.alibaba.fastjson.JSONArray) v));
        }
        if (json.getJSONObject("defaults") != null) {
            defaults.putAll(json.getJSONObject("defaults"));
        }
        entityType = null;
    }

    public boolean isBill() {
        return type.contains("bill") || type.equals("base");
    }

    public boolean isMobile() {
        return type.startsWith("mobile");
    }

    /** The field's declared type (its first word, "Basedata" of "Basedata:hers_person"), or null. */
    public String fieldType(String field) {
        DynamicProperty p = property(field);
        return p == null ? null : p.getFieldType();
    }

    public DynamicProperty property(String field) {
        return (DynamicProperty) entityType().findProperty(field);
    }

    public MainEntityType entityType() {
        if (entityType == null) {
            entityType = isBill() ? new BillEntityType(entity) : new MainEntityType(entity);
            entityType.setAppId(appId);
            entityType.setDisplayName(name);
            addFields(entityType, fields);
        }
        return entityType;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            if ("(rows)".equals(f.getKey())) {
                continue;
            }
            if (f.getValue() instanceof JSONObject) {
                DynamicProperty entry = new DynamicProperty(f.getKey(), "Entry", null);
                DynamicObjectType rowType = new DynamicObjectType(f.getKey());
                addFields(rowType, (JSONObject) f.getValue());
                entry.setItemType(rowType);
                entry.setDefaultRows(((JSONObject) f.getValue()).getIntValue("(rows)"));
                type.addProperty(entry);
            } else {
                type.addProperty(kd.bos.entity.property.FieldProp.create(f.getKey(), String.valueOf(f.getValue())));
            }
        }
    }

    /** The type of control a key has: the layout's word for it, a field's edit, or a plain control. */
    public String controlType(String key) {
        if (controls.containsKey(key)) {
            return controls.get(key);
        }
        DynamicProperty p = property(key);
        if (p != null) {
            return p.isEntry() ? "EntryGrid" : p.getFieldType() + "Edit";
        }
        return null;
    }
}
