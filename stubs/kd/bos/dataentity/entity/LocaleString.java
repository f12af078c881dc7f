// Stands in for the host platform: a text in the languages of the run (one value, the run's locale).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String ZH_CN = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
        put(ZH_CN, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString s = new LocaleString();
        s.putAll(map);
        return s;
    }

    @Override
    public String getLocaleValue() {
        // This stub reads zh_CN first, whatever the run's language, unlike the host, which returns
        // the value for the current language.
        String v = get(ZH_CN);
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    @Override
    public void setLocaleValue(String value) {
        put(ZH_CN, value);
    }

    public String getLocaleValue_zh_CN() {
        return get(ZH_CN);
    }

    public void setLocaleValue_zh_CN(String value) {
        put(ZH_CN, value);
    }

    public String getLocaleValue_en() {
        String v = get("en_US");
        return v == null ? getLocaleValue() : v;
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
