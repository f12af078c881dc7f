// Stands in for the host platform: a data set: rows of named columns read once in order, grouped in memory.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import host.Rows;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final String[] fields;
    private final List<Row> rows = new ArrayList<>();
    private int next;

    public DataSet(String[] fields, List<Object[]> values) {
        this.fields = fields.clone();
        for (Object[] v : values) {
            rows.add(new Row(this, v));
        }
    }

    /** The rows of a query (as QueryServiceHelper returns them), with the selection's aliases as columns. */
    public static DataSet of(DynamicObjectCollection queried, String selection) {
        List<String> names = new ArrayList<>();
        for (String[] f : Rows.fields(selection)) {
            names.add(f[1]);
        }
        if ((names.isEmpty() || names.contains("*")) && !queried.isEmpty()) {
            names = new ArrayList<>(queried.get(0).values().keySet());
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject r : queried) {
            Object[] v = new Object[names.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = r.get(names.get(i));
            }
            values.add(v);
        }
        return new DataSet(names.toArray(new String[0]), values);
    }

    /** The rows of an SQL result, with its column labels as columns. */
    public static DataSet of(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = meta.getColumnLabel(i + 1);
        }
        List<Object[]> values = new ArrayList<>();
        while (rs.next()) {
            Object[] v = new Object[names.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = rs.getObject(i + 1);
            }
            values.add(v);
        }
        return new DataSet(names, values);
    }

    int index(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw new IllegalArgumentException("data set has no column " + field + " (" + String.join(",", fields) + ")");
    }

    String[] fields() {
        return fields;
    }

    /** The rows not read yet. */
    List<Row> rest() {
        return rows.subList(next, rows.size());
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(this, groupFields);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
