// Stands in for the host platform: the view of a list: the bill form's rows that pass the list's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Layout;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.ShowType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final Layout billLayout;
    private List<DynamicObject> rows = new ArrayList<>();
    private List<Map<String, Object>> cells = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int focus = -1;

    public ListView(Layout billLayout, ListShowParameter parameter) {
        super(billLayout, parameter);
        this.billLayout = billLayout;
        List<kd.bos.form.control.Control> own = new ArrayList<>();
        for (kd.bos.form.control.Control c : new kd.bos.form.control.Control[]{new BillList(), new FilterContainer()}) {
            c.setKey(c instanceof BillList ? BillList.KEY : FilterContainer.KEY);
            if (!billLayout.controls.containsKey(c.getKey())) {
                own.add(c);
            }
        }
        createControlIndex(own);
    }

    /**
     * Reads the rows: the parameter's filters, its filter scheme's (of the layout's filterSchemes), the
     * filter panel's and those the plug-ins set, in their order, through the data provider a plug-in may
     * hand; then packs each shown cell.
     */
    public void load() {
        ListShowParameter p = (ListShowParameter) getFormShowParameter();
        List<QFilter> filters = new ArrayList<>(p.getListFilterParameter().all());
        List<Object> scheme = billLayout.filterSchemes.get(p.getFilterSchemeId());
        if (scheme != null) {
            Object v = scheme.get(2);
            filters.add(new QFilter((String) scheme.get(0), (String) scheme.get(1),
                    v instanceof String ? host.Store.fromText((String) v) : v));
        }
        FilterContainer panel = getControl(FilterContainer.KEY);
        panel.columns(this, billLayout);
        filters.addAll(panel.qFilters());
        SetFilterEvent e = new SetFilterEvent(this, filters);
        e.setOrderBy(p.getListFilterParameter().getOrderBy());
        fire("setFilter", e);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fire("beforeCreateListDataProvider", args);
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider()
                : new ListDataProvider();
        provider.setQuery(billLayout.entity, e.all(), e.getOrderBy());
        rows = provider.getData(0, provider.getRealCount());
        cells = ((BillList) getControl(BillList.KEY)).packageData(billLayout.entity, billLayout.columns, rows, plugins);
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
        // on a lookup of several rows, the rows ticked before the tap go back with it
        if (!(getFormShowParameter().isMultiSelect() && ((ListShowParameter) getFormShowParameter()).isLookUp())) {
            selected.clear();
        }
        if (!selected.contains(row)) {
            selected.add(row);
        }
        return selectedRow(row);
    }

    /**
     * A tap (or double tap) on a row: it gets the focus; the plug-ins and the list's row listeners hear
     * it; unless one cancels, a double tap (a tap on a mobile list) shows the row's bill.
     */
    public void rowClick(String key, int row, boolean twice) {
        ListRowClickEvent e = new ListRowClickEvent(getControl(key), focus(row), getSelectedRows());
        String event = twice ? "listRowDoubleClick" : "listRowClick";
        fire(event, e);
        for (Object l : listeners("listRowClick", key)) {
            if (!plugins.contains(l)) {
                host.Host.invoke(l, event, e);
            }
        }
        if (!e.isCancel() && kd.bos.form.field.BasedataEdit.picked(this, e.getCurrentListSelectedRow())) {
            return;
        }
        if (!e.isCancel() && ((ListShowParameter) getFormShowParameter()).isLookUp()
                && getFormShowParameter().getCloseCallBack() != null) {
            // a lookup list that a plug-in opened hands the picked row back to it and closes
            returnDataToParent(getSelectedRows());
            close();
            return;
        }
        if (!e.isCancel() && (twice || this instanceof MobileListView)) {
            showBill(rows.get(row).getPkValue(), OperationStatus.EDIT);
        }
    }

    /** Shows a bill of the list's form (pk null: a new one) unless a plug-in cancels it in beforeShowBill. */
    public void showBill(Object pk, OperationStatus status) {
        BillShowParameter p = this instanceof MobileListView ? new MobileBillShowParameter() : new BillShowParameter();
        p.setFormId(getBillFormId());
        p.setPkId(pk);
        p.setStatus(status);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        fire("beforeShowBill", e);
        if (!e.isCancel()) {
            showForm(p);
        }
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
        // the bill's status field: billstatus, or auditstatus on the HR bills that have no billstatus
        r.setBillStatus(d.containsProperty("billstatus") ? d.getString("billstatus")
                : d.containsProperty("auditstatus") ? d.getString("auditstatus") : null);
        return r;
    }

    @Override
    public ListSelectedRowCollection selectedRows() {
        return getSelectedRows();
    }

    @Override
    public Map<String, String> snapshot() {
        Map<String, String> out = super.snapshot();
        out.keySet().removeIf(k -> model.getDataEntity().values().containsKey(k.split("[.\\[]")[0]));
        out.put("list.rows", String.valueOf(rows.size()));
        if (focus >= 0) {
            out.put("list.focus", String.valueOf(focus));
        }
        for (int i = 0; i < cells.size(); i++) {
            out.put("list[" + i + "]", BillList.text(cells.get(i)));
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
    public int getFocusRow() {
        return focus;
    }

    /** A list refreshed is bound anew: its plug-ins' bind events run around the rows read again. */
    @Override
    public void refresh() {
        updateView();
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }
}
