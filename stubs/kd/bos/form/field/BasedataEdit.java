// Stands in for the host platform: the edit of a basedata field, with its lookup (F7) list.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listen("beforeF7Select", listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        listen("afterF7Select", listener);
    }

    /** Limits the rows the lookup list offers. */
    public void setQFilters(List<QFilter> filters) {
        put("qfilters", new ArrayList<>(filters));
    }

    public void setDisplayProp(String displayProp) {
        put("displayprop", displayProp);
    }

    /**
     * The user opens the lookup (F7) of the field (of the current row, for an entry's field): the
     * listeners may narrow or cancel it in beforeF7Select; then the list of the field's base
     * entity opens as a child form, showing the rows that its filters let through.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void click() {
        FormView form = (FormView) view;
        DynamicProperty p = form.getLayout().property(getFieldKey());
        if (p == null) { // a field that a plug-in added to the form's entity type at run time
            p = form.getModel().getDataEntityType().getProperty(getFieldKey());
        }
        if (p == null || p.getBaseEntityId() == null) {
            throw new IllegalStateException("the layout gives " + getFieldKey() + " no base entity");
        }
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(p.getBaseEntityId());
        lookup.setLookUp(true);
        lookup.setMultiSelect(this instanceof MulBasedataEdit);
        lookup.getOpenStyle().setShowType(ShowType.Modal);
        if (get("qfilters") != null) {
            lookup.getListFilterParameter().getQFilters().addAll((List<QFilter>) get("qfilters"));
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, p, lookup);
        for (Object l : listeners("beforeF7Select")) {
            ((BeforeF7SelectListener) l).beforeF7Select(e);
        }
        if (e.isCancel()) {
            form.record("f7 " + getFieldKey() + ": cancelled");
            return;
        }
        if (Host.get().view(e.getFormShowParameter().getPageId()) != null) {
            return; // a plug-in showed the lookup itself in beforeF7Select: that page is the lookup
        }
        FormView list = Host.get().open(e.getFormShowParameter(), form);
        if (list != null) {
            list.addListener("lookup", "", this);
        }
    }

    /**
     * A row picked on a list opened as a field's lookup goes back to that field: the field takes
     * the row, its afterF7Select listeners hear it and the list closes. False when the list is no
     * field's lookup.
     */
    public static boolean picked(FormView list, ListSelectedRow row) {
        for (Object o : list.listeners("lookup", "")) {
            BasedataEdit edit = (BasedataEdit) o;
            edit.view.getModel().setValue(edit.getFieldKey(), row.getPrimaryKeyValue());
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            rows.add(row);
            for (Object l : edit.listeners("afterF7Select")) {
                ((AfterF7SelectListener) l).afterF7Select(new AfterF7SelectEvent(edit, rows));
            }
            list.close();
            return true;
        }
        return false;
    }
}
