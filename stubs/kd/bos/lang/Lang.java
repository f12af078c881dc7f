// Stands in for the host platform: the languages of a run.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE), en_US(Locale.US), zh_TW(Locale.TRADITIONAL_CHINESE);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLangTag() {
        return locale.toLanguageTag();
    }

    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }
}
