// Stands in for the host platform: the metadata of a field that refers to a row of another entity, added at run time.
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private boolean viewDetail = true;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The property of the referenced row that the field shows. */
    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The property a user's typed text is searched in. */
    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /** Whether a user may open the referenced row from the field. */
    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    @Override
    public String getFieldType() {
        return "Basedata";
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> m = super.createEditor();
        m.put("field", "Basedata:" + baseEntityId);
        if (displayProp != null) {
            m.put("displayprop", displayProp);
        }
        if (!viewDetail) {
            m.put("viewdetail", false);
        }
        return m;
    }
}
