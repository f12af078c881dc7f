// Stands in for the host platform: the metadata of a control that a plug-in builds at run time.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {
    private String id;
    private String key;
    private LocaleString name;
    private Style style;
    private String foreColor;
    private String backColor;
    private boolean hidden;
    private boolean lock;
    private LocaleString width;
    private LocaleString height;
    private int fontSize;
    private int grow;
    private int shrink;
    private String radius;
    private String alignSelf;
    private boolean clickable;
    private int zIndex;
    private int index;
    private String visible;

    public String getId() {
        return id == null ? key : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        if (style == null) { // a control's metadata always has a style to set margins, borders and paddings on
            style = new Style();
        }
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The stub keeps only whether any lock text was given, unlike the platform, where the lock
     * text names the form statuses in which the control is locked.
     */
    public void setLock(String lock) {
        this.lock = lock != null && !lock.isEmpty();
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /** The control's place among the items of its container. */
    public void setIndex(int index) {
        this.index = index;
    }

    /** The form statuses the control shows in, e.g. "new,edit,view". */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    /** The control's metadata as the client gets it: what a user would see of it. */
    public Map<String, Object> createControl() {
        // The stub leaves width, height, font size, grow, shrink, radius, self alignment, z-index,
        // index and the visible statuses out of this map, unlike the platform, which sends them to
        // the client with the control.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", getKey());
        if (name != null) {
            m.put("text", name.getLocaleValue());
        }
        if (foreColor != null) {
            m.put("forecolor", foreColor);
        }
        if (backColor != null) {
            m.put("backcolor", backColor);
        }
        if (hidden) {
            m.put("visible", false);
        }
        if (clickable) {
            m.put("clickable", true);
        }
        if (lock) {
            m.put("lock", true);
        }
        if (style != null && !style.toString().isEmpty()) {
            m.put("style", style.toString());
        }
        return m;
    }

    protected abstract T newControl();

    /** The control itself, as a view would hold it, its state from this metadata. */
    public Control buildRuntimeControl() {
        T c = newControl();
        c.setKey(getKey());
        for (Map.Entry<String, Object> e : createControl().entrySet()) {
            if (!"id".equals(e.getKey()) && !"items".equals(e.getKey())) {
                c.state().put(e.getKey(), e.getValue());
            }
        }
        return c;
    }
}
