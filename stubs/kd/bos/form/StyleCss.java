// Stands in for the host platform: the inline size of a form opened as a modal or floating window.
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {
    private static final long serialVersionUID = 1L;
    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return (width == null ? "" : "width " + width) + (width != null && height != null ? " " : "")
                + (height == null ? "" : "height " + height);
    }
}
