// Stands in for the host platform: where and how a form opens.
package kd.bos.form;

import java.io.Serializable;

/**
 * Carries how a form opens; a new one has ShowType.Default and every other setting null.
 */
public class OpenStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ShowType showType = ShowType.Default;
    private String targetKey;
    private StyleCss inlineStyleCss;
    private FloatingDirection floatingDirection;
    private Object cacheId;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss css) {
        this.inlineStyleCss = css;
    }

    public FloatingDirection getFloatingDirection() {
        return floatingDirection;
    }

    public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }

    public Object getCacheId() {
        return cacheId;
    }

    public void setCacheId(Object cacheId) {
        this.cacheId = cacheId;
    }
}
