// Stands in for the host platform: a plug-in may hand the new form its data entity here.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private Object dataEntity;
    private boolean fireAfterCreateNewData = true;

    public BizDataEventArgs() {
        super(new Object());
    }

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }

    public boolean isFireAfterCreateNewData() {
        return fireAfterCreateNewData;
    }

    public void setFireAfterCreateNewData(boolean value) {
        this.fireAfterCreateNewData = value;
    }
}
