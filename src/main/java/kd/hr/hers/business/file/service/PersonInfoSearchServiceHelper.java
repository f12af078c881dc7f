/*
 * Lists people in employment with the text of seven columns and filters them in memory by
 * substring conditions. Each effective primary position relation, ordered by person, becomes one
 * row built from the relation and the person's gender record. matches keeps a row only if every
 * non-empty condition finds its text there.
 */
package kd.hr.hers.business.file.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息检索服务
 */
public class PersonInfoSearchServiceHelper {

    /**
     * These are the keys every row holds and the only columns matches searches.
     */
    private static final String[] COLUMNS = {"name", "number", "gender", "company", "adminorg", "position", "job"};

    private PersonInfoSearchServiceHelper() {
    }

    /**
     * 按条件检索在职人员
     * Everyone with an effective primary position is a candidate; each condition whose key is a
     * column keeps the people whose value of that column contains the condition's text, any other
     * condition the people with a column containing it.
     *
     * @param filter 条件：列名（name、number、gender、company、adminorg、position、job）或其他键到文本
     * @return 每人一条：各列的文本
     */
    public static List<Map<String, String>> getPersonInfoByFilterString(Map<?, ?> filter) {
        List<Map<String, String>> people = new ArrayList<>();
        // A person with two effective primary relations yields two rows.
        for (DynamicObject rel : new HRBaseServiceHelper("hers_empposorgrel").query("", new QFilter[]{
                new QFilter("isprimary", "=", "1"), new QFilter("businessstatus", "=", "1")}, "person")) {
            Map<String, String> person = new LinkedHashMap<>(8);
            person.put("name", rel.getString("person.name"));
            person.put("number", rel.getString("person.number"));
            DynamicObject nonTsProp = new HRBaseServiceHelper("hers_pernontsprop").queryOriginalOne("gender",
                    new QFilter[]{new QFilter("person", "=", rel.getLong("person.id"))});
            person.put("gender", nonTsProp == null ? null : nonTsProp.getString("gender"));
            for (String field : new String[]{"company", "adminorg", "position", "job"}) {
                person.put(field, rel.getString(field + ".name"));
            }
            if (matches(person, filter)) {
                people.add(person);
            }
        }
        return people;
    }

    private static boolean matches(Map<String, String> person, Map<?, ?> filter) {
        for (Map.Entry<?, ?> condition : filter.entrySet()) {
            // Null or empty conditions are ignored, so an empty filter keeps every candidate.
            if (condition.getValue() == null || condition.getValue().toString().isEmpty()) {
                continue;
            }
            String text = condition.getValue().toString();
            String key = String.valueOf(condition.getKey());
            boolean hit = false;
            for (String column : COLUMNS) {
                String value = person.get(column);
                // A key naming a column checks only that column, so {"company": "East"} keeps rows
                // whose company name contains "East". Any other key checks every column, so {"q":
                // "Li"} keeps a row where any column contains "Li". Matching is case-sensitive.
                if ((column.equals(key) || !person.containsKey(key)) && value != null && value.contains(text)) {
                    hit = true;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }
}
