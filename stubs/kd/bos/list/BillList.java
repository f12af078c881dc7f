// Stands in for the host platform: the list control. In a list it is the list's rows, focus and selection;
// in a form it shows the rows of the entity that the layout gives it ("BillList:entity") that pass its
// filter parameter. Either way it packs each shown cell (packageData) before a user sees it.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import host.Host;
import host.Layouts;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    public static final String KEY = "billlistap";
    private FilterParameter filterParameter = new FilterParameter();
    private List<IListColumn> columns;

    private ListView list() {
        if (!(view instanceof ListView)) {
            throw new IllegalStateException(key + " is not the list of a list form");
        }
        return (ListView) view;
    }

    public Object getFocusRowPkId() {
        return list().getFocusRowPkId();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return list().getCurrentSelectedRowInfo();
    }

    /** Selects these rows (and no others). */
    public void selectRows(int[] rows) {
        list().clearSelection();
        for (int r : rows) {
            list().select(r);
        }
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        ((FormView) view).addListener("listRowClick", key, listener);
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        ((FormView) view).addListener("packageData", key, listener);
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    /** After a form is bound, each list control of it that the layout gives an entity shows its rows. */
    public static void bindAll(FormView form) {
        if (form instanceof ListView) {
            return;
        }
        for (Map.Entry<String, String> c : form.getLayout().controls.entrySet()) {
            if (c.getValue().startsWith("BillList:")) {
                ((BillList) form.getControl(c.getKey())).bind(c.getValue().substring("BillList:".length()));
            }
        }
    }

    private void bind(String entity) {
        List<DynamicObject> rows = Store.get().load(entity, filterParameter.getFilter() == null ? new QFilter[0]
                : new QFilter[]{filterParameter.getFilter()}, null);
        List<String> shown = new ArrayList<>();
        for (Map<String, Object> cells : packageData(entity, Layouts.get(entity).columns, rows, null)) {
            shown.add(text(cells));
        }
        put("rows", shown);
    }

    /**
     * The shown cells of each row: column by column the plug-ins (and the listeners of this control)
     * may change the value to show (packageData). The columns are the layout's, or the row's own fields;
     * a list's plug-ins hear beforeCreateListColumns the first time.
     */
    public List<Map<String, Object>> packageData(String entity, List<String> columnKeys, List<DynamicObject> rows,
                                                 List<Object> plugins) {
        if (columns == null) {
            columns = columns(entity, columnKeys);
            if (plugins != null) {
                Host.fire(plugins, "beforeCreateListColumns", new BeforeCreateListColumnsArgs(view, columns));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (IListColumn c : columns) {
                Object v = row.get(c.getListFieldKey());
                Object shown = v == null ? "" : v instanceof java.math.BigDecimal ? new Object[]{v}
                        : v instanceof DynamicObject || v instanceof LocaleString ? Values.format(v) : v;
                PackageDataEvent e = new PackageDataEvent(new AbstractColumnDesc(c.getListFieldKey()), row, shown);
                if (plugins != null) {
                    Host.fire(plugins, "packageData", e);
                }
                for (Object l : ((FormView) view).listeners("packageData", key)) {
                    if (plugins == null || !plugins.contains(l)) {
                        @SuppressWarnings("unchecked")
                        Consumer<PackageDataEvent> consumer = (Consumer<PackageDataEvent>) l;
                        consumer.accept(e);
                    }
                }
                // a decimal that a plug-in passes on as its own text shows as the value, as a field does
                cells.put(c.getListFieldKey(), v instanceof java.math.BigDecimal
                        && v.toString().equals(String.valueOf(e.getFormatValue())) ? shown : e.getFormatValue());
            }
            out.add(cells);
        }
        return out;
    }

    private static List<IListColumn> columns(String entity, List<String> columnKeys) {
        DynamicObjectType type = Store.get().type(entity);
        List<String> keys = new ArrayList<>(columnKeys);
        if (keys.isEmpty()) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof DynamicProperty && ((DynamicProperty) p).isEntry())) {
                    keys.add(p.getName());
                }
            }
        }
        List<IListColumn> out = new ArrayList<>();
        for (String k : keys) {
            IDataEntityProperty p = type.getProperty(k);
            LocaleString caption = p == null ? null : p.getDisplayName();
            out.add(new ListColumn(k, caption != null ? caption : new LocaleString(k)));
        }
        return out;
    }

    /** One row as a user reads it: column=value, ... */
    public static String text(Map<String, Object> cells) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> c : cells.entrySet()) {
            Object v = c.getValue() instanceof Object[] && ((Object[]) c.getValue()).length > 0
                    ? ((Object[]) c.getValue())[0] : c.getValue();
            s.append(s.length() == 0 ? "" : ", ").append(c.getKey()).append('=').append(Values.format(v));
        }
        return s.toString();
    }
}
