// Stands in for the host platform: localized texts; the stand-in returns the given text.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }

    public static String getLanguage() {
        return kd.bos.context.RequestContext.get().getLang().name();
    }
}
