// Stands in for the host platform: a field (column) of an analysis provider's meta.
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class Field implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entity;
    private String key;
    private int fieldType;
    private LocaleString name;

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return entity + "." + key + " " + (name == null ? "" : name.getLocaleValue()) + " (type " + fieldType + ")";
    }
}
