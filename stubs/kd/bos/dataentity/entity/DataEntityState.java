// Stands in for the host platform: what the host knows of a row's state (whether it came from the store).
package kd.bos.dataentity.entity;

public class DataEntityState {
    private final DynamicObject owner;

    public DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public java.util.List<kd.bos.dataentity.metadata.IDataEntityProperty> getBizChangedProperties() {
        return owner.changedProperties();
    }

    public boolean getFromDatabase() {
        return owner.isFromDatabase();
    }

    public void setFromDatabase(boolean value) {
        owner.setFromDatabase(value);
    }
}
