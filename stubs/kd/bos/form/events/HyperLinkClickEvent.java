// Stands in for the host platform: a click on a hyperlink field, of a form's entry row or of a list row.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * The user clicks the hyperlink of a field in a row. On a list the row gets the focus and the
     * list plug-ins hear billListHyperLinkClick; unless they cancel it, the row's bill opens. On a
     * form the entry's row becomes current and the hyperlink listeners of its grid (or of a header
     * field) hear hyperLinkClick.
     */
    public static void click(FormView view, String field, int row) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListSelectedRow selected = list.focus(row);
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list.getControl("billlistap"), field, row));
            list.fire("billListHyperLinkClick", args);
            if (!args.isCancel()) {
                list.showBill(selected.getPrimaryKeyValue(), OperationStatus.EDIT);
            }
            return;
        }
        IDataEntityProperty p = view.getModel().getProperty(field);
        String key = field;
        if (p != null && p.getParent() instanceof DynamicObjectType && p.getParent() != view.getModel().getDataEntityType()) {
            key = ((DynamicObjectType) p.getParent()).getName();
            view.getModel().setEntryCurrentRowIndex(key, row);
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(view.getControl(key), field, row);
        for (Object l : view.listeners("hyperLink", key)) {
            ((HyperLinkClickListener) l).hyperLinkClick(e);
        }
    }
}
