// Stands in for the host platform: an entity of an analysis provider's meta: its key, name and key field.
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class EntryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private LocaleString name;
    private String pkFieldName;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    @Override
    public String toString() {
        return key + " " + (name == null ? "" : name.getLocaleValue()) + " (key " + pkFieldName + ")";
    }
}
