// Stands in for the host platform: what an analysis provider's data holds: its entities and columns.
package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QingMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<EntryEntity> entryEntities = new ArrayList<>();
    private final List<Field> columns = new ArrayList<>();

    public void addEntryEntity(EntryEntity entity) {
        entryEntities.add(entity);
    }

    public List<EntryEntity> getEntryEntities() {
        return entryEntities;
    }

    public void addColumn(Field column) {
        columns.add(column);
    }

    public List<Field> getColumns() {
        return columns;
    }
}
