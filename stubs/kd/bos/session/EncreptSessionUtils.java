// Stands in for the host platform: signs a file url with the session, so the file service lets the
// user fetch it; the run's in-memory file service needs no session, so the url is kept as it is.
package kd.bos.session;

public final class EncreptSessionUtils {
    private EncreptSessionUtils() {
    }

    public static String encryptSession(String url) {
        return url;
    }
}
