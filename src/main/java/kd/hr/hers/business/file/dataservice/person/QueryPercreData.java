/*
 * Reads and maintains a person's identity documents in hers_percre around the ismajor flag.
 * Queries return all documents, the major one, or a major one other than a given id, and
 * updateIsmajor clears the flag on the other major documents. The class also reads the current
 * major-document version through QueryPersonData.queryHis and looks up a relate-panel setting
 * number in hbss_relatepanelset.
 */
package kd.hr.hers.business.file.dataservice.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员证件数据服务
 */
public class QueryPercreData {

    /**
     * This entity name is shared by all the document queries and by the update.
     */
    private static final String PERCRE = "hers_percre";

    private QueryPercreData() {
    }

    /**
     * 查询人员的全部证件
     *
     * @param personId 人员id
     * @return 证件，主证件在前
     */
    public static DynamicObject[] queryPercre(Long personId) {
        // Sorting ismajor descending puts documents with the flag set ahead of the rest.
        return new HRBaseServiceHelper(PERCRE).query("", new QFilter[]{new QFilter("person", "=", personId)},
                "ismajor desc");
    }

    /**
     * 查询人员的主证件
     *
     * @param personId 人员id
     * @return 主证件；没有时为null
     */
    public static DynamicObject queryPercreInfo(Long personId) {
        return new HRBaseServiceHelper(PERCRE).queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("ismajor", "=", "1")});
    }

    /**
     * 查询人员除指定证件外的主证件
     *
     * @param personId 人员id
     * @param pkId     排除的证件id，新增时为null
     * @return 其他主证件；没有时为null
     */
    public static DynamicObject queryPercreInfo(Long personId, Long pkId) {
        // A null pkId becomes 0L, so the inequality filter still gets a value when the document is
        // new.
        return new HRBaseServiceHelper(PERCRE).queryOne("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("ismajor", "=", "1"), new QFilter("id", "!=", pkId == null ? 0L : pkId)});
    }

    /**
     * 将人员除指定证件外的证件设为非主证件
     *
     * @param personId 人员id
     * @param pkId     保留为主证件的证件id
     */
    public static void updateIsmajor(Long personId, Long pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PERCRE);
        // Uses the same filter as queryPercreInfo(personId, pkId), but here it loads every match
        // and not just one.
        for (DynamicObject percre : helper.query("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("ismajor", "=", "1"), new QFilter("id", "!=", pkId == null ? 0L : pkId)})) {
            // Each matching document is unflagged and saved on its own inside the loop, so N
            // matches mean N saves.
            percre.set("ismajor", Boolean.FALSE);
            helper.save(percre);
        }
    }

    /**
     * 查询主证件的当前历史版本（有待生效版本时为待生效版本）
     *
     * @param fields   查询字段
     * @param personId 人员id
     * @return 证件历史；没有时为null
     */
    public static DynamicObject queryPerCreHis(String fields, Long personId) {
        // queryHis sorts by datastatus, so a pending ("0") version is returned ahead of the
        // effective ("1") one.
        return QueryPersonData.queryHis("hers_percrehis", fields,
                new QFilter("person", "=", personId).and(new QFilter("ismajor", "=", "1")));
    }

    /**
     * 查询实体类型下某一关联视图的编码
     *
     * @param entityTypeId 实体类型id
     * @param pageNumber   关联视图页面标识
     * @return 关联视图设置的编码；没有时为null
     */
    public static String queryRelatePanelSetNumber(String entityTypeId, String pageNumber) {
        // Fetches only number. When no setting matches both the entity type and the page, the
        // method returns null instead of failing.
        DynamicObject panelSet = new HRBaseServiceHelper("hbss_relatepanelset").queryOriginalOne("number",
                new QFilter[]{new QFilter("entitytype", "=", entityTypeId), new QFilter("pageinfo", "=", pageNumber)});
        return panelSet == null ? null : panelSet.getString("number");
    }
}
