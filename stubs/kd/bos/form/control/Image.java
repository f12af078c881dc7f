// Stands in for the host platform: an image, shown from its url.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        put("url", url);
    }

    public String getUrl() {
        Object v = get("url");
        return v == null ? null : v.toString();
    }
}
