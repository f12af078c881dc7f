// Stands in for the host platform: a print template's data source being filled: its rows, and the
// template's custom fields that the print plug-ins may add to them.
package kd.bos.entity.plugin.args;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomPrintDataEntitiesArgs {
    private final String dataSourceName;
    private final Set<String> customFields;
    private List<DynamicObject> dataEntities;

    public CustomPrintDataEntitiesArgs(String dataSourceName, Set<String> customFields, List<DynamicObject> dataEntities) {
        this.dataSourceName = dataSourceName;
        this.customFields = customFields;
        this.dataEntities = dataEntities;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public Set<String> getCustomFields() {
        return customFields;
    }

    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(List<DynamicObject> dataEntities) {
        this.dataEntities = dataEntities;
    }
}
