// Stands in for the host platform: a tap or double tap on a list row; a plug-in may cancel the default action.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListSelectedRow currentRow;
    private final ListSelectedRowCollection selectedRows;
    private boolean cancel;

    public ListRowClickEvent(Object source, ListSelectedRow currentRow, ListSelectedRowCollection selectedRows) {
        super(source);
        this.currentRow = currentRow;
        this.selectedRows = selectedRows;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentRow;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return selectedRows;
    }

    public int getRow() {
        return currentRow == null ? -1 : currentRow.getRowKey();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
