/*
 * Answers two questions about labour dispatch files: whether a person's latest dispatch can still
 * be terminated, and what each selected file exports to a spreadsheet. Both read the person's
 * hers_emplabdispch record with the latest startdate. isCanOperate judges that record by its last
 * working day and status. getExcelInfo adds the record's start date and status to the person row
 * built by IntShpFileHelper.personRow.
 */
package kd.hr.hers.business.file.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 劳务派遣档案帮助类
 * A dispatched worker's dispatch is a hers_emplabdispch record (labdispchstatus 1 while
 * dispatched, startdate, enddate); a termination once done records the last working day
 * (lastworkday).
 */
public class DispchFileHelper {

    private static final String LABDISPCH = "hers_emplabdispch";

    /**
     * 获取劳务派遣档案帮助类
     *
     * @return 劳务派遣档案帮助类
     */
    public static DispchFileHelper getInstance() {
        // A new instance per call; the helper has no fields.
        return new DispchFileHelper();
    }

    /**
     * 劳务派遣档案是否可操作（终止派遣）
     *
     * @param personId    人员id
     * @param dispchPkId 劳务派遣档案（hers_ermanfile）id，取档案人员最近的派遣记录；为0时取该人员最近的派遣记录
     * @return iscanoperate；不可操作时reason，已终止时还有lastworkday、enddate
     */
    public Map<String, Object> isCanOperate(Long personId, long dispchPkId) {
        Map<String, Object> result = new HashMap<>(8);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LABDISPCH);
        Long dispchPersonId = personId;
        // With a file id, the person comes from that file and personId is ignored; a file that is
        // not found makes the person null.
        if (dispchPkId != 0L) {
            DynamicObject file = new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne("person", dispchPkId);
            dispchPersonId = file == null ? null : file.getLong("person");
        }
        DynamicObject dispch = helper.queryOriginalOne("labdispchstatus,lastworkday,enddate",
                new QFilter[]{new QFilter("person", "=", dispchPersonId)}, "startdate desc");
        // The checks run in order: no record, then a recorded last working day, then a status
        // other than "1"; only a record that passes all three can be terminated. A missing record
        // gets no reason. For example, status "1" with a lastworkday set still reports the
        // terminated reason, because that check comes first.
        if (dispch == null) {
            result.put("iscanoperate", Boolean.FALSE);
        } else if (dispch.getDate("lastworkday") != null) {
            result.put("iscanoperate", Boolean.FALSE);
            result.put("reason", ResManager.loadKDString("该劳务派遣档案已操作终止派遣", "DispchFileHelper_0",
                    "hr-hers-business"));
            result.put("lastworkday", dispch.getDate("lastworkday"));
            result.put("enddate", dispch.getDate("enddate"));
        } else if (!"1".equals(dispch.getString("labdispchstatus"))) {
            result.put("iscanoperate", Boolean.FALSE);
            result.put("reason", ResManager.loadKDString("该劳务派遣档案已结束", "DispchFileHelper_1",
                    "hr-hers-business"));
        } else {
            result.put("iscanoperate", Boolean.TRUE);
        }
        return result;
    }

    /**
     * 劳务派遣档案的导出信息
     *
     * @param ermanFileIds 档案id
     * @param orderBy      排序
     * @return 每个档案一条：ERMANID、PERSONID、EMPPOSID、person、employee、PERSONNAME、MOBILE、EMAIL、COMPANYNAME、
     *     ADMINORGNAME、POSITIONNAME、JOBNAME、EFFECTDATE、DISPCHENTRYTIME、labdispchstatus
     */
    public List<Map<String, Object>> getExcelInfo(Object[] ermanFileIds, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Runs one dispatch query per file, so the number of queries grows with the number of
        // files exported.
        for (DynamicObject file : new HRBaseServiceHelper("hers_ermanfile").query("",
                new QFilter[]{new QFilter("id", "in", ermanFileIds)}, orderBy)) {
            Long personId = file.getLong("person.id");
            // The row starts from IntShpFileHelper.personRow for the file's empposrel, and the
            // file's own keys are added on top.
            Map<String, Object> row = IntShpFileHelper.personRow(file.getDynamicObject("empposrel"), personId);
            row.put("ERMANID", file.getPkValue());
            row.put("person", personId);
            row.put("employee", file.getDynamicObject("employee") == null ? null
                    : file.getDynamicObject("employee").getPkValue());
            DynamicObject dispch = new HRBaseServiceHelper(LABDISPCH).queryOriginalOne("labdispchstatus,startdate",
                    new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
            // A person without a dispatch record keeps a row, with a null start date and a null
            // status.
            row.put("DISPCHENTRYTIME", dispch == null ? null : dispch.getDate("startdate"));
            row.put("labdispchstatus", dispch == null ? null : dispch.getString("labdispchstatus"));
            rows.add(row);
        }
        return rows;
    }
}
