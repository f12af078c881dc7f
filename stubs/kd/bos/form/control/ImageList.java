// Stands in for the host platform: a list of images shown from their urls.
package kd.bos.form.control;

public class ImageList extends Control {
    public void setImageUrls(String[] urls) {
        put("urls", urls);
    }
}
