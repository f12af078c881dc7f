/*
 * Reads résumé data for one person from two entities: the positions the person has held, as
 * drop-down items, and each ability's standard, manager and HR scores on one chosen position. The
 * drop-down value is the position id as text, and getPostAbilityDate filters by that same id. Each
 * method runs one query and builds its result in the order the rows come back.
 */
package kd.hr.hers.business.pantalresume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 个人简历-岗位能力：人员任职过的岗位，及岗位各项能力的标准、经理人评价、HR评价（hers_postability_data）
 */
public class PostAbilityHelper {

    private PostAbilityHelper() {
    }

    /**
     * 人员任职过的岗位，最近任职的在前
     *
     * @param personId 人员id
     * @return 岗位下拉项：值为岗位id，名称为岗位名称
     */
    public static List<ComboItem> getInitEmpPost(String personId) {
        DynamicObject[] rels = new HRBaseServiceHelper("hers_empposorgrel").queryOriginalArray(
                "position,position.name", new QFilter[]{new QFilter("person", "=", personId),
                        QFilter.isNotNull("position")}, "startdate desc");
        // The linked set only serves to skip repeats. Rows come newest start date first, so a
        // position held several times keeps only its most recent spot: rows for P1, P2, P1 give
        // items P1, P2.
        Set<String> positionIds = new LinkedHashSet<>();
        List<ComboItem> items = new ArrayList<>(rels.length);
        for (DynamicObject rel : rels) {
            String positionId = String.valueOf(rel.getLong("position"));
            if (positionIds.add(positionId)) {
                items.add(new ComboItem(new LocaleString(rel.getString("position.name")), positionId));
            }
        }
        return items;
    }

    /**
     * 人员在岗位上各项能力的得分，按能力的顺序
     *
     * @param personId   人员id
     * @param positionId 岗位id
     * @return 能力名称与各评价方（标准、经理人、HR）的得分
     */
    public static Map<String, Map<String, String>> getPostAbilityDate(String personId, String positionId) {
        DynamicObject[] abilities = new HRBaseServiceHelper("hers_postability_data").queryOriginalArray(
                "ability,standardscore,managerscore,hrscore", new QFilter[]{new QFilter("personid", "=", personId),
                        new QFilter("position", "=", positionId)}, "seq asc");
        // The linked map keeps the seq order. If two rows share an ability name, the later row's
        // scores replace the earlier ones, but the name stays at its first position.
        Map<String, Map<String, String>> abilityData = new LinkedHashMap<>();
        for (DynamicObject ability : abilities) {
            Map<String, String> scores = new LinkedHashMap<>();
            // The inner keys are literal labels in the fixed order standard, manager, HR, and
            // every score is turned into text.
            scores.put("标准", String.valueOf(ability.getInt("standardscore")));
            scores.put("经理人", String.valueOf(ability.getInt("managerscore")));
            scores.put("HR", String.valueOf(ability.getInt("hrscore")));
            abilityData.put(ability.getString("ability"), scores);
        }
        return abilityData;
    }
}
