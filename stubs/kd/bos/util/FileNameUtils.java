// Stands in for the host platform: where the file service keeps a form's images and attachments.
package kd.bos.util;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    public static String getImageFileName(String tenantId, String accountId, String appId, String formId,
                                          Object pkId, String fileName) {
        return path(tenantId, accountId, appId, formId, pkId, "images", fileName);
    }

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String formId,
                                               Object pkId, String fileName) {
        return path(tenantId, accountId, appId, formId, pkId, "attachments", fileName);
    }

    private static String path(Object... parts) {
        StringBuilder s = new StringBuilder();
        for (Object p : parts) {
            s.append('/').append(p);
        }
        return s.toString();
    }
}
