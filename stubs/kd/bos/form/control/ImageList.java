// Stands in for the host platform: a list of images shown from their urls.
package kd.bos.form.control;

import java.util.List;

import host.Values;

public class ImageList extends Control {
    public void setImageUrls(String[] urls) {
        put("urls", urls);
    }

    /** An uploaded image joins the images shown. */
    @Override
    protected Object uploaded(String url, String fileName) {
        List<Object> urls = Values.asList(get("urls"));
        urls.add(url);
        put("urls", urls.toArray(new String[0]));
        return url;
    }

    /** A removed image leaves the images shown. */
    @Override
    protected void removed(int index) {
        List<Object> urls = Values.asList(get("urls"));
        urls.remove(index);
        put("urls", urls.toArray(new String[0]));
    }
}
