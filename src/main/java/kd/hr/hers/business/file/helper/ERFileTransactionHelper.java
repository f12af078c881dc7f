/*
 * Saves changes to a person's file records and applies change bills. addNewData and
 * modifyDataByMul pass a record through saveData, and modifyDataBySingle handles base info fields
 * from a flat map. Each path either writes the record at once and calls newVersion, or, when
 * needCheck finds the entity checked in scheme 1010, writes into the bill from openBill and
 * refreshes it through saveBill. submitData, repulseBill, discardBill and checkPassBill then move
 * that bill on: B submitted, G returned, C passed, or deleted. checkPassBill replays the base info
 * entries and the change rows, then recomputes completeness.
 */
package kd.hr.hers.business.file.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.ERFileEntityFieldHelper;

/**
 * 人员档案变更事务帮助类
 * Saves a person's changes to the file. Where the mobile file scheme (1010) has HR check the
 * entity (isentitycheck), the change goes into the person's open change bill (see
 * {@link ERFileChangeBillHelper}) and takes effect when HR approves it; otherwise it takes effect at
 * once. Taking effect writes the record and a new effective history version (entity name + "his":
 * bo the record, datastatus 1, islastversion 1; the version it replaces becomes datastatus 2).
 */
public class ERFileTransactionHelper {

    /**
     * 移动端档案配置方案
     */
    private static final long MOB_CNF_ID = 1010L;

    /**
     * fieldsOf leaves out a field with this name, so it is never listed or copied as a record
     * field.
     */
    private static final String HEADSCULPTURE = "hers_pernontsprop_headsculpture";

    /**
     * Used by saveData to compare a change with the effective record, and by saveBill for the
     * entry field prefixes.
     */
    private final ERFileChangeBillHelper changeBillHelper = new ERFileChangeBillHelper();

    /**
     * 新增记录
     *
     * @param model      新记录的数据模型（含person）
     * @param entityName 模型的实体：档案记录实体、其历史实体或变更实体
     */
    public void addNewData(IDataModel model, String entityName) {
        // true marks the data as new: it becomes a new record, or a change row with
        // operateclassify "0".
        saveData(model.getDataEntity(), entityName, true);
    }

    /**
     * 修改记录
     *
     * @param model      修改后记录的数据模型（含person，历史实体的模型含bo）
     * @param entityName 模型的实体：档案记录实体、其历史实体或变更实体
     */
    public void modifyDataByMul(IDataModel model, String entityName) {
        // false makes saveData take the record id from bo, or from the data's own id when the
        // model belongs to the record entity itself.
        saveData(model.getDataEntity(), entityName, false);
    }

    /**
     * 修改人员的基础信息
     * Keys are the base info fields as entity + "_" + field (for example hers_pernontsprop_gender),
     * with the person under "person"; only values that differ from the person's records count.
     *
     * @param saveData 字段值
     */
    public void modifyDataBySingle(Map<String, Object> saveData) {
        // The person id must be a Long under "person"; any other type fails the cast.
        Long personId = (Long) saveData.get("person");
        Map<String, Map<String, Object>> byEntity = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : saveData.entrySet()) {
            // Splits each key at the first "_" after "hers_". For "hers_pernontsprop_gender" split
            // is 17, giving entity "hers_pernontsprop" and field "gender". A key such as "person"
            // has no such "_" and is skipped.
            int split = value.getKey().indexOf('_', "hers_".length());
            if (value.getKey().startsWith("hers_") && split > 0) {
                byEntity.computeIfAbsent(value.getKey().substring(0, split), k -> new LinkedHashMap<>())
                        .put(value.getKey().substring(split + 1), value.getValue());
            }
        }
        // All base info entities share one check setting, so one bill serves every entity in the
        // map; without a check, bill stays null.
        boolean needCheck = needCheck(ERFileEntityFieldHelper.BASE_INFO);
        DynamicObject bill = needCheck ? openBill(personId) : null;
        for (Map.Entry<String, Map<String, Object>> entity : byEntity.entrySet()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity.getKey());
            DynamicObject current = personRow(entity.getKey(), personId);
            boolean isNewRow = current == null;
            // A person with no row yet gets an empty one tied to them; if it is saved, its first
            // version is marked as a new bo.
            if (isNewRow) {
                current = helper.generateEmptyDynamicObject();
                current.set("person", personRef(personId));
            }
            boolean changed = false;
            for (Map.Entry<String, Object> field : entity.getValue().entrySet()) {
                Object before = current.get(field.getKey());
                // sameValue compares ids, and dates by day, as text, so a value sent again
                // unchanged adds no change.
                if (sameValue(before, field.getValue())) {
                    continue;
                }
                changed = true;
                // When checked, the change goes only to the bill and current is left untouched;
                // the record changes only in checkPassBill.
                if (needCheck) {
                    addBaseInfoChange(bill, entity.getKey(), field.getKey(), before, field.getValue());
                } else {
                    current.set(field.getKey(), field.getValue());
                }
            }
            // Only rows with at least one differing field are saved and versioned.
            if (changed && !needCheck) {
                helper.save(current);
                newVersion(entity.getKey(), current, isNewRow);
            }
        }
        // Saved once, after all entities, so the bill's entries and counts cover every field added
        // above.
        if (bill != null) {
            saveBill(bill);
        }
    }

    /**
     * 提交变更单，等待HR审核
     *
     * @param billId 变更单id
     */
    public void submitData(long billId) {
        // "B" marks the bill submitted; an unknown id is ignored by setStatus.
        setStatus(billId, "B", null);
    }

    /**
     * 废弃变更单及其中的变更
     *
     * @param billId 变更单id
     */
    public void discardBill(long billId) {
        // The change rows of every kind are deleted by billno before the bill itself.
        for (String changeEntity : ERFileChangeBillHelper.CHANGE_ENTITIES.values()) {
            new HRBaseServiceHelper(changeEntity).deleteByFilter(new QFilter[]{new QFilter("billno", "=", billId)});
        }
        new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL).deleteOne(billId);
    }

    /**
     * 审核通过变更单：其中的变更生效，并重算人员的信息完整度
     *
     * @param billId 变更单id
     */
    public void checkPassBill(Long billId) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL);
        DynamicObject bill = billHelper.loadSingle(billId);
        // An unknown bill id does nothing, not even a completeness update.
        if (bill == null) {
            return;
        }
        Long personId = bill.getLong("person.id");
        Map<String, DynamicObject> baseRows = new LinkedHashMap<>();
        Set<String> newRows = new LinkedHashSet<>();
        // A person without a row of the entity gets a new one, remembered as new for its first version.
        Function<String, DynamicObject> rowOf = e -> {
            DynamicObject found = personRow(e, personId);
            if (found == null) {
                found = new HRBaseServiceHelper(e).generateEmptyDynamicObject();
                found.set("person", personRef(personId));
                newRows.add(e);
            }
            return found;
        };
        for (DynamicObject row : bill.getDynamicObjectCollection("personbasicentry")) {
            String entity = row.getString("entrynumber");
            // computeIfAbsent loads each entity's row once, so several fields of one entity are
            // set on the same object and saved together.
            DynamicObject current = baseRows.computeIfAbsent(entity, rowOf);
            // The field is the part of bichangeidenti before the first comma, so "gender,123" sets
            // gender. The stored aftervalue is written, not the display text.
            current.set(row.getString("bichangeidenti").split(",")[0], row.get("aftervalue"));
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("headpicentry")) {
            DynamicObject current = baseRows.computeIfAbsent("hers_pernontsprop", rowOf);
            // Only afterheadpic is applied, on the hers_pernontsprop row.
            current.set("headsculpture", row.getString("afterheadpic"));
        }
        for (Map.Entry<String, DynamicObject> current : baseRows.entrySet()) {
            new HRBaseServiceHelper(current.getKey()).save(current.getValue());
            // One new version per touched entity; isnewbo is true only for rows that rowOf
            // created.
            newVersion(current.getKey(), current.getValue(), newRows.contains(current.getKey()));
        }
        // Record changes are applied after the base info, kind by kind, in CHANGE_ENTITIES order.
        for (Map.Entry<String, String> kind : ERFileChangeBillHelper.CHANGE_ENTITIES.entrySet()) {
            for (DynamicObject change : new HRBaseServiceHelper(kind.getValue()).query("",
                    new QFilter[]{new QFilter("billno", "=", billId)})) {
                applyChange(kind.getKey(), change);
            }
        }
        // The bill is marked passed ("C"), with the current user and time, only after every change
        // above has been written.
        bill.set("auditor", RequestContext.get().getCurrUserId());
        bill.set("audittime", new Date());
        bill.set("auditstatus", "C");
        billHelper.save(bill);
        // Completeness is recomputed after the changes are saved, so it reflects the new values.
        new ERFileIntegrityService().calculatePersonComResult(personId);
    }

    /**
     * 打回变更单
     *
     * @param billId  变更单id
     * @param opinion 打回意见
     */
    public void repulseBill(long billId, String opinion) {
        setStatus(billId, "G", opinion);
    }

    /**
     * A null opinion keeps any earlier backopinion.
     */
    private void setStatus(long billId, String auditStatus, String opinion) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL);
        DynamicObject bill = billHelper.loadSingle(billId);
        if (bill != null) {
            bill.set("auditstatus", auditStatus);
            if (opinion != null) {
                bill.set("backopinion", opinion);
            }
            bill.set("modifytime", new Date());
            billHelper.save(bill);
        }
    }

    private void saveData(DynamicObject data, String entityName, boolean isNew) {
        // Data of a change entity is a change row, and its record entity comes from a reverse map
        // lookup: hers_educationexpentry becomes hers_pereduexp. Any other name is turned from a
        // history entity into its current one.
        String changeEntity = ERFileChangeBillHelper.CHANGE_ENTITIES.containsValue(entityName) ? entityName : null;
        String entity = changeEntity != null ? recordEntityOf(changeEntity)
                : HRHistoryHelper.convertHisEntityToCurrent(entityName);
        // person may arrive either as a reference or as a bare id.
        Long personId = data.get("person") instanceof DynamicObject ? data.getLong("person.id") : data.getLong("person");
        Long bo = (Long) idOf(data.get("bo"));
        // On a modify of the record entity itself, the data's own id is the record id; a history
        // model names the record in bo.
        if (!isNew && bo == null && changeEntity == null && entity.equals(entityName)) {
            bo = (Long) idOf(data.getPkValue());
        }
        // Only record or history data of an unchecked entity is written straight away; change
        // entity data always goes to the bill.
        if (changeEntity == null && !needCheck(entity)) {
            if (isNew) {
                DynamicObject record = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
                // copyFields skips ids and system fields, so the new record keeps its own id;
                // person is then set as a reference.
                copyFields(data, record);
                record.set("person", personRef(personId));
                new HRBaseServiceHelper(entity).save(record);
                newVersion(entity, record, true);
            } else {
                applyModify(entity, bo, data);
            }
            return;
        }
        // Base info is recorded field by field against the person's current values; fields equal
        // to the current values add nothing.
        if (ERFileEntityFieldHelper.BASE_INFO_ENTITIES.contains(entity)) {
            DynamicObject bill = openBill(personId);
            DynamicObject current = personRow(entity, personId);
            for (String field : fieldsOf(data)) {
                Object before = current == null ? null : current.get(field);
                if (!sameValue(before, data.get(field))) {
                    addBaseInfoChange(bill, entity, field, before, data.get(field));
                }
            }
            saveBill(bill);
            return;
        }
        String kindEntity = ERFileChangeBillHelper.CHANGE_ENTITIES.get(entity);
        DynamicObject bill = openBill(personId);
        HRBaseServiceHelper changeHelper = new HRBaseServiceHelper(kindEntity);
        // A row is reused in this order: the change row itself, by id, when change data is passed;
        // then this bill's row for the same bo; otherwise a new one. Repeated edits of one record
        // therefore update one row.
        DynamicObject change = changeEntity != null && data.getPkValue() != null
                ? changeHelper.loadSingle(data.getPkValue()) : null;
        if (change == null && bo != null) {
            change = changeHelper.queryOne("", new QFilter[]{new QFilter("billno", "=", bill.getPkValue()),
                    new QFilter("bo", "=", bo)});
        }
        if (change == null) {
            change = changeHelper.generateEmptyDynamicObject();
            // "0" for new data or data without a bo, "1" otherwise; a reused row keeps its
            // operateclassify.
            change.set("operateclassify", isNew || bo == null ? "0" : "1");
            change.set("bo", bo);
        }
        copyFields(data, change);
        change.set("billno", bill.getPkValue());
        change.set("person", personRef(personId));
        DynamicObject effective = bo == null ? null : new HRBaseServiceHelper(entity).loadSingle(bo);
        // For a new record every filled field is listed; for a modify, only the fields that differ
        // from the effective record. A modify that alters one field stores a one-element JSON
        // array.
        Set<String> changed = effective == null ? filledFields(change) : changeBillHelper.compareEntity(change, effective);
        change.set("changeidenti", JSON.toJSONString(changed));
        changeHelper.save(change);
        // saveBill rebuilds the entries from the stored change rows, so it must run after the
        // change row is saved.
        saveBill(bill);
    }

    private static String recordEntityOf(String changeEntity) {
        for (Map.Entry<String, String> kind : ERFileChangeBillHelper.CHANGE_ENTITIES.entrySet()) {
            if (kind.getValue().equals(changeEntity)) {
                return kind.getKey();
            }
        }
        // A name that is not among the change entities comes back unchanged.
        return changeEntity;
    }

    private static void applyChange(String entity, DynamicObject change) {
        String operType = change.getString("operateclassify");
        Object bo = idOf(change.get("bo"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // "2" deletes the record and sets datastatus "2" on its latest history versions. "0", or
        // any change without a bo, creates a record. Anything else modifies the record.
        if ("2".equals(operType)) {
            helper.deleteOne(bo);
            for (DynamicObject version : new HRBaseServiceHelper(entity + "his").query("",
                    new QFilter[]{new QFilter("bo", "=", bo), new QFilter("islastversion", "=", "1")})) {
                version.set("datastatus", "2");
                new HRBaseServiceHelper(entity + "his").save(version);
            }
        } else if ("0".equals(operType) || bo == null) {
            DynamicObject record = helper.generateEmptyDynamicObject();
            copyFields(change, record);
            record.set("person", change.get("person"));
            helper.save(record);
            newVersion(entity, record, true);
        } else {
            applyModify(entity, (Long) bo, change);
        }
    }

    /**
     * A record that no longer exists is skipped without error.
     */
    private static void applyModify(String entity, Long bo, DynamicObject data) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = helper.loadSingle(bo);
        if (record == null) {
            return;
        }
        copyFields(data, record);
        helper.save(record);
        newVersion(entity, record, false);
    }

    /**
     * A new effective version of the record; the versions before it lapse.
     */
    private static void newVersion(String entity, DynamicObject record, boolean isNew) {
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(HRHistoryHelper.convertCurrentEntityToHis(entity));
        // Every version still marked latest for this record is closed first, so the version saved
        // below is the one left marked latest.
        for (DynamicObject old : hisHelper.query("", new QFilter[]{new QFilter("bo", "=", record.getPkValue()),
                new QFilter("islastversion", "=", "1")})) {
            old.set("islastversion", Boolean.FALSE);
            old.set("datastatus", "2");
            hisHelper.save(old);
        }
        // Every caller saves the record before this call, so record.getPkValue() above is the
        // record's id.
        DynamicObject version = HRHistoryHelper.convertCurrentDyToHisDy(entity, record);
        version.set("datastatus", "1");
        version.set("islastversion", Boolean.TRUE);
        version.set("isnewbo", isNew);
        hisHelper.save(version);
    }

    /**
     * The person's bill that is saved or returned (A, G), or a new saved one.
     */
    private static DynamicObject openBill(Long personId) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL);
        // Only a saved (A) or returned (G) bill is reused; once submitted or passed, later changes
        // start a new bill.
        DynamicObject bill = billHelper.queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("auditstatus", "in", Arrays.asList("A", "G"))});
        if (bill == null) {
            bill = billHelper.generateEmptyDynamicObject();
            bill.set("person", personRef(personId));
            bill.set("auditstatus", "A");
            bill.set("creator", RequestContext.get().getCurrUserId());
            bill.set("createtime", new Date());
            // Saved first to get an id; billno is then "EFC", today's date as yyyyMMdd and the id.
            // It is set only in memory here and is stored when saveBill saves the bill.
            billHelper.save(bill);
            bill.set("billno", "EFC" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + bill.getPkValue());
        }
        return bill;
    }

    /**
     * Saves the bill with its record entries and operation counts rebuilt from its changes.
     */
    private void saveBill(DynamicObject bill) {
        int newCount = 0;
        int modifyCount = 0;
        for (String changeEntity : ERFileChangeBillHelper.CHANGE_ENTITIES.values()) {
            String entryName = ERFileChangeBillHelper.billEntryOf(changeEntity);
            // Kinds that have no entry on the bill are skipped.
            if (!bill.getDataEntityType().getProperties().containsKey(entryName)) {
                continue;
            }
            DynamicObjectCollection entry = bill.getDynamicObjectCollection(entryName);
            // Cleared and refilled from the stored change rows each time, so the entry always
            // mirrors them.
            entry.clear();
            String flag = changeBillHelper.getEntryFlagByEntryName(entryName);
            for (DynamicObject change : new HRBaseServiceHelper(changeEntity).query("",
                    new QFilter[]{new QFilter("billno", "=", bill.getPkValue())})) {
                DynamicObject row = entry.addNew();
                for (String field : fieldsOf(change)) {
                    // Fields get the entry's flag as a prefix: hers_educationexpentry maps to
                    // entry educationexpentry with flag educationexp.
                    row.set(flag + field, change.get(field));
                }
                // changeidenti and operateclassify are system fields skipped by fieldsOf, so they
                // are set here.
                row.set(flag + "changeidenti", change.getString("changeidenti"));
                row.set(flag + "operateclassify", change.getString("operateclassify"));
            }
        }
        for (String changeEntity : ERFileChangeBillHelper.CHANGE_ENTITIES.values()) {
            HRBaseServiceHelper changeHelper = new HRBaseServiceHelper(changeEntity);
            QFilter ofBill = new QFilter("billno", "=", bill.getPkValue());
            // copy() is used for the first count and the original filter for the second. Any
            // operateclassify other than "0", including deletes, counts as "1".
            newCount += changeHelper.count(new QFilter[]{ofBill.copy(), new QFilter("operateclassify", "=", "0")});
            modifyCount += changeHelper.count(new QFilter[]{ofBill, new QFilter("operateclassify", "!=", "0")});
        }
        // For example, 2 new rows, 1 delete and 3 base info rows give {"0":2,"1":1,"2":3}; zero
        // counts are left out.
        Map<String, Integer> operateClassify = new HashMap<>(4);
        if (newCount > 0) {
            operateClassify.put("0", newCount);
        }
        if (modifyCount > 0) {
            operateClassify.put("1", modifyCount);
        }
        int fieldCount = bill.getDynamicObjectCollection("personbasicentry").size()
                + bill.getDynamicObjectCollection("headpicentry").size();
        if (fieldCount > 0) {
            operateClassify.put("2", fieldCount);
        }
        bill.set("operateclassify", JSON.toJSONString(operateClassify));
        bill.set("modifytime", new Date());
        new HRBaseServiceHelper(ERFileChangeBillHelper.CHANGE_BILL).save(bill);
    }

    /**
     * A base info field's change: the head picture in headpicentry, other fields in
     * personbasicentry, replacing an earlier change of the same field.
     */
    private static void addBaseInfoChange(DynamicObject bill, String entity, String field, Object before,
                                          Object after) {
        // The head picture has a single row, overwritten each time, with its values stored as
        // text.
        if ("hers_pernontsprop".equals(entity) && "headsculpture".equals(field)) {
            DynamicObjectCollection headPic = bill.getDynamicObjectCollection("headpicentry");
            DynamicObject row = headPic.isEmpty() ? headPic.addNew() : headPic.get(0);
            row.set("beforeheadpic", before == null ? null : before.toString());
            row.set("afterheadpic", after == null ? null : after.toString());
            return;
        }
        DynamicObjectCollection basic = bill.getDynamicObjectCollection("personbasicentry");
        DynamicObject row = null;
        // Rows match on entity and on the field before the comma, so a base data change replaces
        // an earlier change of that field even when the chosen id differs.
        for (DynamicObject existing : basic) {
            if (entity.equals(existing.getString("entrynumber"))
                    && field.equals(existing.getString("bichangeidenti").split(",")[0])) {
                row = existing;
            }
        }
        if (row == null) {
            row = basic.addNew();
        }
        row.set("entrynumber", entity);
        // Base data values store "field,id", so checkPassBill splits the field back out.
        row.set("bichangeidenti", after instanceof DynamicObject ? field + "," + ((DynamicObject) after).getPkValue()
                : field);
        row.set("beforealter", display(before));
        row.set("afteralter", display(after));
        // aftervalue keeps the raw value for checkPassBill; beforealter and afteralter hold only
        // display text.
        row.set("aftervalue", after);
    }

    private static boolean needCheck(String entity) {
        // Every base info entity is looked up under the single BASE_INFO identity.
        String identity = ERFileEntityFieldHelper.BASE_INFO_ENTITIES.contains(entity)
                ? ERFileEntityFieldHelper.BASE_INFO : entity;
        // The first matching entry decides, and only a Boolean TRUE turns the check on; an entity
        // without an entry is not checked.
        for (Map<String, Object> cnf : new ERFileMobCnfService().getFileMobCnf(MOB_CNF_ID)) {
            if (identity.equals(cnf.get("entityidentity"))) {
                return Boolean.TRUE.equals(cnf.get("isentitycheck"));
            }
        }
        return false;
    }

    private static DynamicObject personRow(String entity, Long personId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // hers_person rows are the person themselves, so they are loaded by id.
        return "hers_person".equals(entity) ? helper.loadSingle(personId)
                : helper.queryOne("", new QFilter[]{new QFilter("person", "=", personId)});
    }

    private static Object personRef(Long personId) {
        DynamicObject person = new HRBaseServiceHelper("hers_person").loadSingle(personId);
        // Falls back to the bare id when there is no hers_person row.
        return person == null ? personId : person;
    }

    /**
     * The record fields of a data entity: its own fields but ids, version and change fields and
     * entries.
     */
    private static List<String> fieldsOf(DynamicObject data) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            String field = property.getName();
            // Leaves out system fields, the head picture name, entries and dotted names.
            if (!ERFileChangeBillHelper.SYSTEM_FIELDS.contains(field) && !HEADSCULPTURE.equals(field)
                    && !(property instanceof DynamicProperty && ((DynamicProperty) property).isEntry())
                    && field.indexOf('.') < 0) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void copyFields(DynamicObject from, DynamicObject to) {
        for (String field : fieldsOf(from)) {
            to.set(field, from.get(field));
        }
    }

    private static Set<String> filledFields(DynamicObject data) {
        Set<String> filled = new LinkedHashSet<>();
        for (String field : fieldsOf(data)) {
            Object value = data.get(field);
            // An empty string counts as not filled.
            if (value != null && !value.toString().isEmpty()) {
                filled.add(field);
            }
        }
        return filled;
    }

    private static Object idOf(Object value) {
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        // Numeric ids become Long, so the (Long) casts in saveData and applyChange hold for any
        // Number id.
        return id instanceof Number ? ((Number) id).longValue() : id;
    }

    private static boolean sameValue(Object before, Object after) {
        Object x = idOf(before);
        Object y = idOf(after);
        // Null and "" compare equal, and dates compare by day; two times on the same day count as
        // unchanged.
        String a = x == null ? "" : x instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) x) : x.toString();
        String b = y == null ? "" : y instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) y) : y.toString();
        return a.equals(b);
    }

    private static String display(Object value) {
        if (value instanceof DynamicObject) {
            // A reference is shown by its name.
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? null : value.toString();
    }
}
