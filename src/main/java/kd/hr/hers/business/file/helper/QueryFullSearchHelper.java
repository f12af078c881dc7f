/*
 * Builds full-text search strings for people. queryPersonInfo lists everyone to index, and each
 * set*AllInfo method gathers the person's rows of one or more entities and flattens them through
 * text. Flattening walks each row's properties and skips the id, the person link and entry
 * collections. It uses a referenced object's name, otherwise the field's string, and joins the
 * non-blank trimmed words with single spaces.
 */
package kd.hr.hers.business.file.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员全文检索数据
 * Each part of a person's search text joins the filled values of the person's records of some
 * entities, references by their names, separated by spaces.
 */
public class QueryFullSearchHelper {

    private QueryFullSearchHelper() {
    }

    /**
     * 需要建立检索的人员
     *
     * @return 全部人员（id、name、number）
     */
    public static DynamicObject[] queryPersonInfo() {
        // The empty filter array applies no condition, so every person is returned, sorted by id.
        return new HRBaseServiceHelper("hers_person").query("id,name,number", new QFilter[0], "id");
    }

    /**
     * 人员基本信息的检索文本：人员、非时序性属性、时序性属性、联系方式
     *
     * @param personId 人员id
     * @return 检索文本
     */
    public static String setPersonAllInfo(long personId) {
        List<DynamicObject> rows = new ArrayList<>();
        DynamicObject person = new HRBaseServiceHelper("hers_person").loadSingle(personId);
        // The person row goes in first, so its words lead the string, followed by those of the
        // other three entities in array order.
        if (person != null) {
            rows.add(person);
        }
        for (String entity : new String[]{"hers_pernontsprop", "hers_pertsprop", "hers_percontact"}) {
            rows.addAll(personRows(entity, personId));
        }
        return text(rows);
    }

    /**
     * 人员地区信息的检索文本
     *
     * @param personId 人员id
     * @return 检索文本
     */
    public static String setPerregionAllInfo(long personId) {
        return text(personRows("hers_perregion", personId));
    }

    /**
     * 人员教育经历的检索文本
     *
     * @param personId 人员id
     * @return 检索文本
     */
    public static String setDegreeAllInfo(long personId) {
        return text(personRows("hers_pereduexp", personId));
    }

    /**
     * 人员任职经历的检索文本
     *
     * @param personId 人员id
     * @return 检索文本
     */
    public static String setPosorgrelAllInfo(long personId) {
        return text(personRows("hers_empposorgrel", personId));
    }

    /**
     * Copies the query result into a list so setPersonAllInfo can merge rows of several entities.
     */
    private static List<DynamicObject> personRows(String entity, long personId) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).query("",
                new QFilter[]{new QFilter("person", "=", personId)})) {
            rows.add(row);
        }
        return rows;
    }

    private static String text(List<DynamicObject> rows) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject row : rows) {
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                String field = property.getName();
                // && binds tighter than ||, so the entry test applies only to DynamicProperty
                // properties; id, person and entry properties add no words.
                if ("id".equals(field) || "person".equals(field) || property instanceof DynamicProperty
                        && ((DynamicProperty) property).isEntry()) {
                    continue;
                }
                Object value = row.get(field);
                // A reference contributes its name field; for example an adminorg reference adds
                // the organisation's name, not its id.
                String word = value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                        : row.getString(field);
                if (word != null && !word.trim().isEmpty()) {
                    // A space goes only between words, so "Li" and " Beijing " give "Li Beijing".
                    text.append(text.length() == 0 ? "" : " ").append(word.trim());
                }
            }
        }
        return text.toString();
    }
}
