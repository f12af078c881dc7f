/*
 * Prepares the field-configuration rows of an archive entity for a page with a hidden side and a
 * shown side. getFieldByEntityIdentity reads the entity metadata, and getSortedFields turns those
 * fields into hers_filemobfieldbase rows whose show, remove and order flags come from the preset
 * list. getEntryEntityVs then splits the rows into left and right entries, using the columns that
 * initTableValue defines. getAfterMoveEntryCnfOrder restores the base-info order when a field
 * moves back to the hidden side.
 */
package kd.hr.hers.business.file.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案实体字段配置帮助类
 * An archive entity (hers_erfileentity.entityidentity) stands for one entity, or for base info
 * (hers_baseinfo) the person's base entities. Its preset fields (hers_erfileentity.presetfield,
 * "entity.field" keys joined by commas) are always shown; for base info their listed order is the
 * initial field order.
 */
public class ERFileEntityFieldHelper {

    /**
     * 基本信息
     */
    public static final String BASE_INFO = "hers_baseinfo";

    /**
     * 基本信息包含的实体
     */
    public static final List<String> BASE_INFO_ENTITIES = Collections.unmodifiableList(Arrays.asList(
            "hers_person", "hers_pernontsprop", "hers_pertsprop", "hers_percontact", "hers_perregion"));

    /**
     * 不作为配置项的系统字段
     */
    private static final Set<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList("id", "person", "bo", "boid",
            "datastatus", "islastversion", "isnewbo", "iscurrentversion", "sourcevid", "ce", "creator", "createtime",
            "modifier", "modifytime", "status", "enable", "seq", "billno", "changebill"));

    /**
     * Column order shared by initTableValue and the row arrays of getEntryEntityVs; values land in
     * the right columns only while both use this array.
     */
    private static final String[] FIELD_COLUMNS = {"fieldname", "fieldkey", "entitykey", "entitycnfid", "isfieldedit",
            "isfieldshow", "isfieldinput", "isfieldcheck", "isfieldremove", "fieldorder"};

    /**
     * 获取档案实体的字段
     *
     * @param entityIdentity 档案实体标识
     * @return 每个实体一个字段标识到字段的映射
     */
    public List<Map<String, IDataEntityProperty>> getFieldByEntityIdentity(String entityIdentity) {
        // Base info yields five maps, one per entity; any other identity yields a single map.
        List<String> entities = BASE_INFO.equals(entityIdentity) ? BASE_INFO_ENTITIES
                : Collections.singletonList(entityIdentity);
        List<Map<String, IDataEntityProperty>> allFields = new ArrayList<>(entities.size());
        for (String entity : entities) {
            Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
            // Keeps metadata order through LinkedHashMap, and leaves out system fields and entry
            // (collection) properties.
            for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
                if (!SYSTEM_FIELDS.contains(property.getName())
                        && !(property instanceof DynamicProperty && ((DynamicProperty) property).isEntry())) {
                    fields.put(property.getName(), property);
                }
            }
            allFields.add(fields);
        }
        return allFields;
    }

    /**
     * 获取各档案实体的预置字段
     *
     * @return 档案实体标识到预置字段（"实体.字段"，逗号分隔）
     */
    public Map<String, String> getNotMoveFieldInfo() {
        Map<String, String> presetFields = new HashMap<>(16);
        for (DynamicObject entity : new HRBaseServiceHelper("hers_erfileentity").queryOriginalArray(
                "entityidentity,presetfield", new QFilter[]{QFilter.isNotNull("presetfield")})) {
            presetFields.put(entity.getString("entityidentity"), entity.getString("presetfield"));
        }
        return presetFields;
    }

    /**
     * 获取基本信息字段的初始顺序
     *
     * @return "实体.字段"到顺序（从1起）
     */
    public Map<String, Integer> getBaseInfoInitFieldOrder() {
        Map<String, Integer> fieldOrder = new LinkedHashMap<>();
        String presetFields = getNotMoveFieldInfo().get(BASE_INFO);
        if (presetFields != null) {
            for (String field : presetFields.split(",")) {
                // Parts are trimmed and duplicates keep their first position: "a, b, a, c" gives
                // a=1, b=2, c=3.
                fieldOrder.putIfAbsent(field.trim(), fieldOrder.size() + 1);
            }
        }
        return fieldOrder;
    }

    /**
     * 生成档案实体的字段配置行并排序
     * Preset fields are shown and cannot be removed, the others start hidden and removable. Base
     * info fields take their initial order, new ones numbered after it; other entities' fields
     * have order 0.
     *
     * @param allFields      档案实体的字段
     * @param entityIdentity 档案实体标识
     * @param model          字段配置页面的数据模型
     * @param presetFields   各档案实体的预置字段
     * @param entityId       档案实体id
     * @param entityCnfId    配置方案中该实体的分录id
     * @return 字段配置行（fieldname、fieldkey、entitykey、entitycnfid、isfield*、fieldorder）
     */
    public DynamicObjectCollection getSortedFields(List<Map<String, IDataEntityProperty>> allFields,
                                                   String entityIdentity, AbstractFormDataModel model,
                                                   Map<String, String> presetFields, Long entityId, Long entityCnfId) {
        String preset = presetFields.get(entityIdentity);
        // Parts are not trimmed here, so a preset key matches only exactly as written.
        Set<String> presetSet = preset == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(preset.split(",")));
        boolean isBaseInfo = BASE_INFO.equals(entityIdentity);
        Map<String, Integer> initOrder = isBaseInfo ? getBaseInfoInitFieldOrder() : Collections.emptyMap();
        // Example: with three fields in the initial order, unlisted base-info fields get 4, 5 and
        // so on, in metadata order.
        int newOrder = initOrder.size() + 1;
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        DynamicObjectCollection sortedFields = new DynamicObjectCollection();
        for (Map<String, IDataEntityProperty> fields : allFields) {
            for (Map.Entry<String, IDataEntityProperty> field : fields.entrySet()) {
                // Keys take the form "entity.field", where entity is the one that owns the
                // property, the same form the preset list uses.
                String absoluteField = field.getValue().getParent().getExtendName() + "." + field.getKey();
                boolean isPreset = presetSet.contains(absoluteField);
                DynamicObject row = fieldHelper.generateEmptyDynamicObject();
                row.set("fieldname", field.getValue().getDisplayName().getLocaleValue());
                row.set("fieldkey", absoluteField);
                row.set("entitykey", entityId);
                row.set("entitycnfid", entityCnfId);
                row.set("isfieldedit", Boolean.FALSE);
                row.set("isfieldshow", isPreset);
                row.set("isfieldinput", Boolean.FALSE);
                row.set("isfieldcheck", Boolean.FALSE);
                row.set("isfieldremove", !isPreset);
                Integer order = initOrder.get(absoluteField);
                // Every field of an entity other than base info gets order 0.
                row.set("fieldorder", !isBaseInfo ? 0 : order != null ? order : newOrder++);
                sortedFields.add(row);
            }
        }
        // Sorts by fieldorder without a suffix, so base-info rows follow the initial order and new
        // fields come after it.
        sortBaseInfoField(sortedFields, null);
        return sortedFields;
    }

    /**
     * 把字段配置行分到左（隐藏）右（显示）两侧分录
     *
     * @param sortedFields 字段配置行
     * @param flag         字段配置行字段的后缀
     * @return entryentity_left、entryentity_right到其行数据；没有行的一侧不在其中
     */
    public Map<String, TableValueSetter> getEntryEntityVs(DynamicObjectCollection sortedFields, String flag) {
        Map<String, TableValueSetter> entryVs = new HashMap<>(4);
        for (DynamicObject field : sortedFields) {
            // Shown rows go to the right entry and all others to the left; flag is the suffix on
            // the rows' own columns, while the target columns take the side's suffix.
            String side = field.getBoolean("isfieldshow" + flag) ? "_right" : "_left";
            // A setter is created with the first row of its side, so a side with no rows has no
            // key.
            TableValueSetter vs = entryVs.computeIfAbsent("entryentity" + side, key -> {
                TableValueSetter setter = new TableValueSetter();
                initTableValue(setter, side);
                return setter;
            });
            Object[] row = new Object[FIELD_COLUMNS.length];
            for (int i = 0; i < FIELD_COLUMNS.length; i++) {
                Object value = field.get(FIELD_COLUMNS[i] + flag);
                // References such as entitykey are stored as their primary key values.
                row[i] = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            }
            vs.addRow(row);
        }
        return entryVs;
    }

    /**
     * 设置字段配置分录的列：fieldname、fieldkey、entitykey、entitycnfid、isfieldedit、isfieldshow、isfieldinput、
     * isfieldcheck、isfieldremove、fieldorder，各加后缀
     *
     * @param vs   分录行数据
     * @param flag 分录字段后缀
     */
    public void initTableValue(TableValueSetter vs, String flag) {
        for (String column : FIELD_COLUMNS) {
            vs.addField(column + flag);
        }
    }

    /**
     * 按字段顺序排列字段配置行
     *
     * @param fields 字段配置行
     * @param flag   字段后缀，为null时无后缀
     */
    public void sortBaseInfoField(DynamicObjectCollection fields, String flag) {
        // For example, flag "_left" sorts by fieldorder_left.
        String orderField = "fieldorder" + (flag == null ? "" : flag);
        fields.sort(Comparator.comparingInt(field -> field.getInt(orderField)));
    }

    /**
     * 计算从右侧移到左侧的字段在左侧的顺序
     * A field going back into hiding takes its initial base-info order again; a field without one
     * keeps its order.
     *
     * @param movedRows   移动的右侧行
     * @param leftEntries 左侧分录行
     * @return 每个移动行的顺序，与移动行同序
     */
    public List<Integer> getAfterMoveEntryCnfOrder(DynamicObjectCollection movedRows,
                                                   DynamicObjectCollection leftEntries) {
        Map<String, Integer> initOrder = getBaseInfoInitFieldOrder();
        List<Integer> orders = new ArrayList<>(movedRows.size());
        for (DynamicObject row : movedRows) {
            // Reads the right-side columns; a field in the initial order goes back to that
            // position, for example the third listed preset field returns to 3.
            Integer order = initOrder.get(row.getString("fieldkey_right"));
            orders.add(order != null ? order : row.getInt("fieldorder_right"));
        }
        // The list runs parallel to movedRows.
        return orders;
    }
}
