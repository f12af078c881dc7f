// Stands in for the host platform: the grid that shows an entry's rows; its selection and cell styles are kept in the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {
    public void addRowClickListener(RowClickEventListener listener) {
        listen("rowClick", listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listen("hyperLink", listener);
    }

    /** The user clicks a row: it becomes the one selected, and the row-click listeners hear it. */
    public void rowClick(int row) {
        put("selectrows", new int[]{row});
        for (Object l : listeners("rowClick")) {
            ((RowClickEventListener) l).entryRowClick(new RowClickEvent(this, row));
        }
    }

    /** The rows selected in the grid, in the order they were selected; none when nothing is. */
    public int[] getSelectRows() {
        Object rows = get("selectrows");
        return rows == null ? new int[0] : ((int[]) rows).clone();
    }

    /** Clears what the grid keeps of the user's work on it: the selected rows. */
    public void clearEntryState() {
        state().remove("selectrows");
    }

    /** The edit controls of the entry's fields, in the layout's order. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        DynamicProperty entry = ((FormView) view).getLayout().property(key);
        if (entry != null && entry.isEntry()) {
            for (IDataEntityProperty p : entry.getItemType().getProperties()) {
                if ("id".equals(p.getName())) { // a row's id is no column of the grid
                    continue;
                }
                Control c = view.getControl(p.getName());
                if (c instanceof FieldEdit) {
                    edits.add((FieldEdit) c);
                }
            }
        }
        return edits;
    }

    public void setCellStyle(List<CellStyle> styles) {
        put("cellstyle", styles);
    }
}
