// Stands in for the host platform's HR base layer: the full url of an image kept by the file service.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    /** A relative path gets the image server's prefix; a full url or an empty one is kept. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return "http://localhost/images" + (path.startsWith("/") ? "" : "/") + path;
    }
}
