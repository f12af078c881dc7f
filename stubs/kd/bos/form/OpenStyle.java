// Stands in for the host platform: where and how a form opens.
package kd.bos.form;

import java.io.Serializable;
import java.util.Map;

public class OpenStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ShowType showType = ShowType.Default;
    private String targetKey;
    private Map<String, Object> inlineStyleCss;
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

    public Map<String, Object> getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(Map<String, Object> css) {
        this.inlineStyleCss = css;
    }

    public Object getCacheId() {
        return cacheId;
    }

    public void setCacheId(Object cacheId) {
        this.cacheId = cacheId;
    }
}
