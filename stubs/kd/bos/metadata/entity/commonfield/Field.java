// Stands in for the host platform: the metadata of a field that a plug-in adds to a form at run time.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class Field {
    private String id;
    private String key;
    private LocaleString name;
    private String fieldName;
    private boolean mustInput;

    public String getId() {
        return id == null ? key : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The column the field is stored in. */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The field's type as layouts name it: Text, Date, Combo, Basedata, ... */
    public abstract String getFieldType();

    /** The class of the edit control that shows the field (TextEdit, DateEdit, ...). */
    public String getEditType() {
        return getFieldType() + "Edit";
    }

    /** The value a new row gets, or null for the type's own default. */
    public Object getDefValue() {
        return null;
    }

    /** What the field's edit control shows of it: its type, whether input is required, its default. */
    public Map<String, Object> createEditor() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("field", getFieldType());
        if (name != null) {
            m.put("fieldtext", name.getLocaleValue());
        }
        if (mustInput) {
            m.put("mustinput", true);
        }
        if (getDefValue() != null) {
            m.put("defvalue", getDefValue());
        }
        return m;
    }
}
