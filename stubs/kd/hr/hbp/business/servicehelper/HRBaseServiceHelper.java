// Stands in for the host platform's HR base layer: reads and writes one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] of(QFilter filter) {
        return filter == null ? new QFilter[0] : new QFilter[]{filter};
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    // ---- rows with their references (loaded) ----------------------------------------------

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters, orderBy, -1);
    }

    /**
     * The fields argument is ignored in this stub, so every row comes back with all of its fields,
     * unlike the platform, which loads only the listed fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.get().load(entityName, filters, orderBy);
        if (top >= 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return queryOne(fields, filters, null);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(fields, filters, orderBy, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, of(filter));
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return pk instanceof QFilter ? queryOne(fields, (QFilter) pk) : queryOne(fields, byId(pk));
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("", pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", filter);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", pks)});
    }

    // ---- flat rows of the selected fields (original) ---------------------------------------

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        return Store.get().query(entityName, fields, filters, orderBy, -1);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy, int top) {
        return Store.get().query(entityName, fields, filters, orderBy, top);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy, int top) {
        return queryOriginalCollection(fields, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.get().query(entityName, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Store.get().query(entityName, fields, filters, orderBy, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter filter) {
        return queryOriginalOne(fields, of(filter));
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return pk instanceof QFilter ? queryOriginalOne(fields, (QFilter) pk) : queryOriginalOne(fields, byId(pk));
    }

    /** The flat rows of the selected fields, as a data set. */
    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters) {
        return DataSet.of(queryOriginalCollection(fields, filters), fields);
    }

    // ---- checks --------------------------------------------------------------------------

    public boolean isExists(QFilter[] filters) {
        return Store.get().exists(entityName, filters);
    }

    public boolean isExists(QFilter filter) {
        return isExists(of(filter));
    }

    public boolean isExists(Object pk) {
        return pk instanceof QFilter ? isExists((QFilter) pk) : isExists(byId(pk));
    }

    public int count(QFilter[] filters) {
        return Store.get().count(entityName, filters);
    }

    public int count(String entity, QFilter[] filters) {
        return Store.get().count(entity, filters);
    }

    // ---- writing -------------------------------------------------------------------------

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObjectType type = Store.get().type(entityName);
        return AbstractFormDataModel.newRow(type);
    }

    public DynamicObject[] generateEmptyDynamicObjects(int count) {
        DynamicObject[] rows = new DynamicObject[count];
        for (int i = 0; i < count; i++) {
            rows[i] = generateEmptyDynamicObject();
        }
        return rows;
    }

    public Object save(DynamicObject row) {
        return Store.get().save(entityName, row);
    }

    /** Saves the row; returns it, with its id. */
    public Object saveOne(DynamicObject row) {
        save(row);
        return row;
    }

    public Object[] save(DynamicObject[] rows) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(save(row));
        }
        return ids.toArray();
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        save(row);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.get().delete(entityName, filters);
    }

    public void delete(Object[] pks) {
        Arrays.stream(pks).forEach(pk -> Store.get().delete(entityName, pk));
    }

    public void deleteOne(Object pk) {
        Store.get().delete(entityName, pk);
    }
}
