/*
 * Read-only lookups used by the retirement pages. One shared helper serves the employee-file
 * queries: files to employment relations, a file by its focused list row, and a person's active
 * primary file. The person's gender, birthday and similar properties come from a separate table.
 * Each single-row query returns null when nothing matches.
 */
package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 退休业务的公共查询
 * Every answer is a flat row: references come back as ids.
 */
public class CommonQueryService {

    /**
     * Built once when the class loads and reused by all three file queries.
     */
    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hers_ermanfile");

    private CommonQueryService() {
    }

    /**
     * 人员档案的雇佣关系
     *
     * @param erManFileIds 人员档案id
     * @return 各档案的雇佣关系id
     */
    public static List<Long> queryEmployeeListByErManFileIds(List<Long> erManFileIds) {
        // Ids that match no file add nothing, so the list can be shorter than the input, and
        // nothing here lines its order up with erManFileIds.
        List<Long> employeeIds = new ArrayList<>(erManFileIds.size());
        for (DynamicObject erManFile : ERMANFILE_HELPER.queryOriginalArray("employee",
                new QFilter[]{new QFilter("id", "in", erManFileIds)})) {
            employeeIds.add(erManFile.getLong("employee"));
        }
        return employeeIds;
    }

    /**
     * 按列表焦点行查询人员档案
     *
     * @param pkId         人员档案id
     * @param selectFields 查询字段
     * @return 人员档案，不存在时为null
     */
    public static DynamicObject queryErmanFileByFocusRowPkId(long pkId, String selectFields) {
        // Only the fields the caller lists are filled on the returned row.
        return ERMANFILE_HELPER.queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", pkId)});
    }

    /**
     * 人员的非时序属性（性别、生日等）
     *
     * @param personId 人员id
     * @return 非时序属性，不存在时为null
     */
    public static DynamicObject queryPernontspropByPersonId(long personId) {
        // Selects the fields that RetireApplyBillEditService copies onto the bill, plus id and
        // person.
        return new HRBaseServiceHelper("hers_pernontsprop").queryOriginalOne(
                "id,person,gender,birthday,age,beginservicedate,nationality,nativeplace,regresidence",
                new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * 人员生效中的主档案
     *
     * @param personId 人员id
     * @return 主档案，不存在时为null
     */
    public static DynamicObject queryPrimaryErManFileByPersonId(long personId) {
        // A file qualifies only with status 1 and a primary file type; even if several qualify, a
        // single row is returned.
        return ERMANFILE_HELPER.queryOriginalOne("id,person,employee,depemp,cmpemp,empposrel,org,affiliateadminorg,"
                        + "empgroup",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("status", "=", "1"),
                        new QFilter("filetype.isprimary", "=", "1")});
    }
}
