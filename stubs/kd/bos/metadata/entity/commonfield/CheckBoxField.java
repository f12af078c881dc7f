// Stands in for the host platform: the metadata of a check box field added at run time.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public class CheckBoxField extends Field {
    private boolean defValue;
    private int showStyle;

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    @Override
    public Object getDefValue() {
        return defValue ? Boolean.TRUE : null;
    }

    /** How the box shows: 0 a check box, 1 a switch, 2 a check box with its caption. */
    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @Override
    public String getFieldType() {
        return "Boolean";
    }

    @Override
    public String getEditType() {
        return "CheckBoxEdit";
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> m = super.createEditor();
        m.put("showstyle", showStyle);
        return m;
    }
}
