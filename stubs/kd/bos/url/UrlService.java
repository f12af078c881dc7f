// Stands in for the host platform: the address the run's host serves its pages and files from.
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return "http://localhost/ierp";
    }
}
