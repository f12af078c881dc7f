// Stands in for the host platform: the view of a list of a bill form's rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRowCollection getCurrentListAllRowCollection();

    ListSelectedRow getCurrentSelectedRowInfo();

    Object getFocusRowPkId();

    /** The index of the row with the focus; -1 when none has it. */
    int getFocusRow();

    void refresh();

    void clearSelection();
}
