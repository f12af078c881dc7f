// Stands in for the host platform: an entity type (a table of rows, or an entry of a row).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    String getExtendName();

    IDataEntityProperty getPrimaryKey();

    kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties();
}
