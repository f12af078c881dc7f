// Stands in for the host platform: a list's filter panel: its common filter columns (from the layout's
// filters), the values chosen in them, and the filters those values put on the list.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import host.Layout;
import host.Values;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
    public static final String KEY = "filtercontainerap";
    private List<FilterColumn> columns;
    private Layout layout;

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        ((FormView) view).addListener("beforeFilterF7Select", key, listener);
    }

    /** The columns: built from the layout the first time, when the plug-ins hear filterContainerInit. */
    public List<FilterColumn> columns(FormView list, Layout billLayout) {
        if (columns == null) {
            layout = billLayout;
            columns = new ArrayList<>();
            for (Map.Entry<String, String> f : billLayout.filters.entrySet()) {
                FilterColumn c = f.getValue().startsWith("Date") ? new CommonDateFilterColumn() : new CommonFilterColumn();
                c.setFieldName(f.getKey());
                columns.add(c);
            }
            list.fire("filterContainerInit", new FilterContainerInitArgs(this,
                    new FilterContainerInitEvent(this, columns)));
            show();
        }
        return columns;
    }

    /** A user chooses values in a column (none: clears it). */
    public void choose(String fieldName, List<Object> values) {
        for (FilterColumn c : columns) {
            if (c.getFieldName().equals(fieldName)) {
                c.setDefaultValues(values);
                show();
                return;
            }
        }
        throw new IllegalArgumentException("the filter panel has no column " + fieldName);
    }

    /**
     * The user opens the lookup of a base data column (Basedata:ENTITY in the layout's filters): the
     * listeners may add filters, then the entity's rows that pass them show in a lookup list.
     */
    public void lookup(String fieldName) {
        String type = layout == null ? null : layout.filters.get(fieldName);
        if (type == null || !type.startsWith("Basedata:")) {
            throw new IllegalArgumentException("the filter panel has no base data column " + fieldName);
        }
        String entity = type.substring("Basedata:".length()).split("\\|")[0];
        kd.bos.form.field.events.BeforeFilterF7SelectEvent e =
                new kd.bos.form.field.events.BeforeFilterF7SelectEvent(this, entity, new ArrayList<>());
        for (Object l : listeners("beforeFilterF7Select")) {
            ((BeforeFilterF7SelectListener) l).beforeF7Select(e);
        }
        kd.bos.list.ListShowParameter lookup = new kd.bos.list.ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(entity);
        lookup.setLookUp(true);
        lookup.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        lookup.getListFilterParameter().getQFilters().addAll(e.getQfilters());
        host.Host.get().open(lookup, (FormView) view);
    }

    /**
     * The filters of the chosen values: a date column's value is a day or a range FROM..TO (TO not
     * included), or two dates (a plug-in's default values), both days included; a base data column
     * (Basedata in the layout) matches its values on the reference's id.
     */
    public List<QFilter> qFilters() {
        List<QFilter> out = new ArrayList<>();
        for (FilterColumn c : columns) {
            List<Object> values = c.getDefaultValues();
            if (values.isEmpty() || values.get(0) == null) {
                continue;
            }
            String field = c.getFieldName();
            if (c instanceof CommonDateFilterColumn) {
                String[] range = String.valueOf(values.get(0)).split("\\.\\.", 2);
                Date from = values.get(0) instanceof Date ? (Date) values.get(0) : Values.parseDate(range[0]);
                Date to = values.size() > 1 ? nextDay((Date) values.get(1))
                        : range.length > 1 ? Values.parseDate(range[1]) : nextDay(from);
                out.add(new QFilter(field, ">=", from).and(new QFilter(field, "<", to)));
            } else {
                String type = layout.filters.get(field);
                if (type != null && type.startsWith("Basedata") && field.contains(".")) {
                    field = field.substring(0, field.lastIndexOf('.')) + ".id";
                }
                out.add(new QFilter(field, "in", values));
            }
        }
        return out;
    }

    private static Date nextDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    private void show() {
        List<String> names = new ArrayList<>();
        for (FilterColumn c : columns) {
            names.add(c.getFieldName() + (c.getCaption() == null ? "" : " " + c.getCaption().getLocaleValue()));
            if (c instanceof CommonFilterColumn && !((CommonFilterColumn) c).getComboItems().isEmpty()) {
                put(c.getFieldName() + ".items", ((CommonFilterColumn) c).getComboItems());
            }
            if (c.getDefaultValues().isEmpty()) {
                state().remove(c.getFieldName());
            } else {
                put(c.getFieldName(), c.getDefaultValues());
            }
        }
        if (!names.isEmpty()) {
            put("columns", names);
        }
    }
}
