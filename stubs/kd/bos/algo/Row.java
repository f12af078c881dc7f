// Stands in for the host platform: one row of a data set, its values read by column name or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import host.Values;

public class Row {
    private final DataSet owner;
    private final Object[] values;

    Row(DataSet owner, Object[] values) {
        this.owner = owner;
        this.values = values;
    }

    Object[] values() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[owner.index(field)];
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Date || v instanceof BigDecimal ? Values.format(v) : v.toString();
    }

    public Integer getInteger(String field) {
        BigDecimal n = Values.number(get(field));
        return n == null ? null : n.intValue();
    }

    public Long getLong(String field) {
        BigDecimal n = Values.number(get(field));
        return n == null ? null : n.longValue();
    }

    public BigDecimal getBigDecimal(String field) {
        return Values.number(get(field));
    }

    public Boolean getBoolean(String field) {
        Object v = get(field);
        return v == null ? null : Values.bool(v);
    }

    public Date getDate(String field) {
        Object v = get(field);
        return v instanceof Date ? (Date) v : v == null ? null : Values.parseDate(v.toString());
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
