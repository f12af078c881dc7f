// Stands in for the host platform: the view of a list: the bill form's rows that pass the list's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Layout;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final Layout billLayout;
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int focus = -1;

    public ListView(Layout billLayout, ListShowParameter parameter) {
        super(billLayout, parameter);
        this.billLayout = billLayout;
    }

    /** Reads the rows: the parameter's filters and those the plug-ins set, in their order. */
    public void load() {
        ListShowParameter p = (ListShowParameter) getFormShowParameter();
        SetFilterEvent e = new SetFilterEvent(this, new ArrayList<>(p.getListFilterParameter().all()));
        e.setOrderBy(p.getListFilterParameter().getOrderBy());
        fire("setFilter", e);
        rows = Store.get().load(billLayout.entity, e.all().toArray(new QFilter[0]), e.getOrderBy());
        if (focus >= rows.size()) {
            focus = -1;
        }
        selected.removeIf(i -> i >= rows.size());
    }

    public List<DynamicObject> rows() {
        return rows;
    }

    /** The user taps a row: it gets the focus and is the one selected. */
    public ListSelectedRow focus(int row) {
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException("the list has " + rows.size() + " rows, no row " + row);
        }
        focus = row;
        selected.clear();
        selected.add(row);
        return selectedRow(row);
    }

    public void select(int row) {
        if (!selected.contains(row)) {
            selected.add(row);
        }
    }

    private ListSelectedRow selectedRow(int row) {
        DynamicObject d = rows.get(row);
        ListSelectedRow r = new ListSelectedRow(d.getPkValue());
        r.setRowKey(row);
        r.setFormID(getBillFormId());
        r.setNumber(d.containsProperty("number") ? d.getString("number") : null);
        r.setName(d.containsProperty("name") ? d.getString("name") : null);
        r.setBillNo(d.containsProperty("billno") ? d.getString("billno") : null);
        r.setBillStatus(d.containsProperty("billstatus") ? d.getString("billstatus") : null);
        return r;
    }

    @Override
    public ListSelectedRowCollection selectedRows() {
        return getSelectedRows();
    }

    @Override
    public Map<String, String> snapshot() {
        Map<String, String> out = super.snapshot();
        out.put("list.rows", String.valueOf(rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, Object> e : rows.get(i).values().entrySet()) {
                if (!(e.getValue() instanceof DynamicObjectCollection)) {
                    s.append(s.length() == 0 ? "" : ", ").append(e.getKey()).append('=')
                            .append(Values.format(host.Rows.value(rows.get(i), e.getKey())));
                }
            }
            out.put("list[" + i + "]", s.toString());
        }
        return out;
    }

    @Override
    public String getBillFormId() {
        String id = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return id != null ? id : billLayout.formId;
    }

    @Override
    public String getEntityId() {
        return billLayout.entity;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (int i : selected) {
            out.add(selectedRow(i));
        }
        return out;
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            out.add(selectedRow(i));
        }
        return out;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus < 0 ? null : selectedRow(focus);
    }

    @Override
    public Object getFocusRowPkId() {
        return focus < 0 ? null : rows.get(focus).getPkValue();
    }

    @Override
    public ListSelectedRow getFocusRow() {
        return getCurrentSelectedRowInfo();
    }

    @Override
    public void refresh() {
        load();
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }
}
