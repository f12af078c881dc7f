/*
 * Read-only queries used for regularization: each person's primary file with its position data
 * flattened into a map of ids, and the employment relations of a list of employees.
 */
package kd.hr.hers.business.reg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单据服务
 */
public class RegBillServiceHelper {

    /**
     * Keys copied from each file row; position, job and adminorg are the aliases set in the query
     * for the empposrel fields, so the query and this array must name them alike.
     */
    private static final String[] ERFILE_REL_KEYS = {"id", "vid", "employee", "org", "affiliateadminorg", "empgroup",
            "dependency", "dependencytype", "position", "job", "adminorg"};

    private RegBillServiceHelper() {
    }

    /**
     * 获取人员主档案的任职信息
     * Reads each person's effective (status 1) file of a primary file type; position, job and
     * department come from the file's position relation. Every value is an id.
     *
     * @param personIds 人员id
     * @return 人员id到任职信息（id、vid、employee、org、affiliateadminorg、empgroup、dependency、
     *     dependencytype、position、job、adminorg）的映射；没有主档案的人员不在其中
     */
    public static Map<Long, Object> getERFileRel(List<Long> personIds) {
        // Matches the given persons, an effective status of 1 and a file type marked primary.
        QFilter filter = new QFilter("person", "in", personIds);
        filter.and(new QFilter("status", "=", "1"));
        filter.and(new QFilter("filetype.isprimary", "=", "1"));
        DynamicObject[] erFiles = new HRBaseServiceHelper("hers_ermanfile").queryOriginalArray(
                "id,vid,person,employee,org,affiliateadminorg,empgroup,dependency,dependencytype,"
                        + "empposrel.position position,empposrel.job job,empposrel.adminorg adminorg",
                new QFilter[]{filter});
        Map<Long, Object> result = new HashMap<>(erFiles.length);
        for (DynamicObject erFile : erFiles) {
            Map<String, Object> relMap = new HashMap<>(16);
            for (String key : ERFILE_REL_KEYS) {
                relMap.put(key, erFile.get(key));
            }
            // A person with more than one matching file keeps only the last row read, as each put
            // replaces the earlier map.
            result.put(erFile.getLong("person"), relMap);
        }
        return result;
    }

    /**
     * 获取员工的雇佣关系
     *
     * @param employeeIds 雇佣关系id
     * @return 雇佣关系（入职日期、试用期及单位、拟转正日期、转正日期等），按入职日期从近到远
     */
    public static DynamicObject[] getEmpentrelByEmployee(List<Long> employeeIds) {
        // Rows of different employees are not grouped; they come in one list ordered by start
        // date.
        return new HRBaseServiceHelper("hers_empentrel").query(
                "id,person,employee,startdate,isprobation,probation,probationunit,preregulardate,regulardate,"
                        + "laborreltype,laborrelstatus",
                new QFilter[]{new QFilter("employee", "in", employeeIds)}, "startdate desc");
    }
}
