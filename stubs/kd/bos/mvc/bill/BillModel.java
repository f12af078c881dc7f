// Stands in for the host platform: the data model of a bill form.
package kd.bos.mvc.bill;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class BillModel extends AbstractFormDataModel {
    public BillModel(MainEntityType type) {
        super(type);
    }
}
