// Stands in for the host platform: a reference field to a row of another entity (base data).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends FieldProp {
    private DynamicObjectType complexType;
    private IDataEntityProperty refIdProp;
    private String refIdPropName;

    public BasedataProp() {
        super("Basedata");
        setPropertyType(kd.bos.dataentity.entity.DynamicObject.class); // its value is the referenced row
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public void setRefIdProp(IDataEntityProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    /** The field of the row that holds the referenced id: name_id unless set. */
    public String getRefIdPropName() {
        return refIdPropName != null ? refIdPropName : getName() + "_id";
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
