/*
 * Answers questions about a person's internship and acts on it by querying person-keyed entities
 * one at a time. Whether the internship can still be acted on comes from the internship record and
 * any quit bill in progress. Export rows start from the position relation and add the file and
 * internship columns. Bill pages are filled from the person's properties, contact, major
 * credential, primary position and internship, writing only fields the page's model defines so one
 * method serves pages with different field sets. No state is kept between calls; each call builds
 * its own query helpers.
 */
package kd.hr.hers.business.file.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hers.business.file.dataservice.person.QueryContactData;

/**
 * 实习生档案帮助类
 * An intern's internship is the person's hers_empintshp record (intshpstatus 1 while in
 * internship, startdate, expectenddate, isagreement). Ending an internship early raises a quit
 * bill (hers_quitapplybill) for the person.
 */
public class IntShpFileHelper {

    /**
     * 流程中或已通过的离职单
     */
    private static final List<String> QUIT_STATUS = Arrays.asList("A", "B", "C", "D", "G");

    /**
     * 获取实习生档案帮助类
     *
     * @return 实习生档案帮助类
     */
    public static IntShpFileHelper getInstance() {
        return new IntShpFileHelper();
    }

    /**
     * 实习生档案是否可操作
     *
     * @param personId 人员id
     * @return iscanoperate与不可操作时的reason；人员没有实习记录时为空Map
     */
    public Map<String, Object> isCanOperate(Long personId) {
        // At most two entries, iscanoperate and reason, are ever put.
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject intShp = new HRBaseServiceHelper("hers_empintshp").queryOriginalOne("intshpstatus",
                new QFilter[]{new QFilter("person", "=", personId)});
        // With no internship record the empty map tells the caller the person is not an intern,
        // which differs from a false iscanoperate.
        if (intShp == null) {
            return result;
        }
        // The quit bill check runs before the status check, so an intern with a bill in any of the
        // QUIT_STATUS states gets the termination reason even while intshpstatus is still 1.
        boolean breakingUp = new HRBaseServiceHelper("hers_quitapplybill").isExists(new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("auditstatus", "in", QUIT_STATUS)});
        if (breakingUp) {
            result.put("iscanoperate", Boolean.FALSE);
            result.put("reason", ResManager.loadKDString("该实习生档案已操作终止实习", "IntShpFileHelper_0",
                    "hr-hers-business"));
        } else if (!"1".equals(intShp.getString("intshpstatus"))) {
            // Any status other than 1, including a null one, counts as the internship having
            // ended.
            result.put("iscanoperate", Boolean.FALSE);
            result.put("reason", ResManager.loadKDString("该实习生档案已实习结束", "IntShpFileHelper_1",
                    "hr-hers-business"));
        } else {
            result.put("iscanoperate", Boolean.TRUE);
        }
        return result;
    }

    /**
     * 实习生的导出信息
     *
     * @param empposIds 任职经历id
     * @return 每个任职一条：EMPPOSID、PERSONID、ERMANID、PERSONNAME、MOBILE、EMAIL、COMPANYNAME、ADMINORGNAME、
     *     POSITIONNAME、JOBNAME、EFFECTDATE、INTSHPSTATUS、ISAGREEMENT、INTSHPSTARTDATE、INTSHPENDDATE
     */
    public List<Map<String, Object>> getExcelInfo(Object[] empposIds) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // One row per position relation found among empposIds; ids that match nothing produce no
        // row, and rows follow the query's order rather than the array's.
        for (DynamicObject rel : new HRBaseServiceHelper("hers_empposorgrel").query("", new QFilter[]{
                new QFilter("id", "in", empposIds)})) {
            Map<String, Object> row = personRow(rel, rel.getLong("person.id"));
            // ERMANID is the file attached to this exact position relation, or null when there is
            // none.
            DynamicObject file = new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne("id",
                    new QFilter[]{new QFilter("empposrel", "=", rel.getPkValue())});
            row.put("ERMANID", file == null ? null : file.getLong("id"));
            // The internship is looked up by person, not by position, so two positions of one
            // person carry the same internship columns.
            DynamicObject intShp = new HRBaseServiceHelper("hers_empintshp").queryOriginalOne(
                    "intshpstatus,isagreement,startdate,expectenddate",
                    new QFilter[]{new QFilter("person", "=", rel.getLong("person.id"))});
            row.put("INTSHPSTATUS", intShp == null ? null : intShp.getString("intshpstatus"));
            // Null when there is no record, otherwise "1" when isagreement is true and "0" when it
            // is false.
            row.put("ISAGREEMENT", intShp == null ? null : intShp.getBoolean("isagreement") ? "1" : "0");
            row.put("INTSHPSTARTDATE", intShp == null ? null : intShp.getDate("startdate"));
            row.put("INTSHPENDDATE", intShp == null ? null : intShp.getDate("expectenddate"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * 在终止、延期、签订页面上显示人员的基础信息
     * Each field the page's model has is filled: personname, gender, birthday, age, phone,
     * peremail, the major credential's credentialstype and number, the primary position's
     * company, adminorg, position and job, and the internship's startdate and expectenddate.
     *
     * @param view     页面
     * @param personId 人员id
     */
    public void setBaseInfoByBill(IFormView view, Long personId) {
        // Each source is copied only when its record exists, so a person without, for example, a
        // major credential leaves the page's credential fields unchanged.
        IDataModel model = view.getModel();
        DynamicObject person = new HRBaseServiceHelper("hers_person").queryOne("name", personId);
        setIfPresent(model, "person", person);
        setIfPresent(model, "personname", person == null ? null : person.getString("name"));
        copyIfPresent(model, byPerson("hers_pernontsprop", personId), "gender", "birthday", "age");
        copyIfPresent(model, QueryContactData.queryPerContactInfo(personId), "phone", "peremail");
        DynamicObject percre = new HRBaseServiceHelper("hers_percre").queryOne("", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("ismajor", "=", "1")});
        copyIfPresent(model, percre, "credentialstype", "number");
        // When several primary positions exist, "startdate desc" picks the one that started last.
        DynamicObject rel = new HRBaseServiceHelper("hers_empposorgrel").queryOne("", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1")}, "startdate desc");
        copyIfPresent(model, rel, "company", "adminorg", "position", "job");
        // The startdate written here is the internship's start, not the position's; the position
        // copy above does not touch startdate.
        copyIfPresent(model, byPerson("hers_empintshp", personId), "startdate", "expectenddate");
    }

    /**
     * 为终止实习生成离职单
     *
     * @param dataMap person（人员id）、expectquitdate（离职生效日期）、lastworkdate（最后工作日）
     */
    public void generateQuitBill(Map<String, Object> dataMap) {
        // The person entry must hold a Long; any other type throws ClassCastException here.
        Long personId = (Long) dataMap.get("person");
        HRBaseServiceHelper quitHelper = new HRBaseServiceHelper("hers_quitapplybill");
        DynamicObject bill = quitHelper.generateEmptyDynamicObject();
        // Employee and position relation come from the person's effective (status 1) file; with no
        // such file both stay null and the bill is still saved.
        DynamicObject file = new HRBaseServiceHelper("hers_ermanfile").queryOne("employee,empposrel", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("status", "=", "1")});
        bill.set("person", new HRBaseServiceHelper("hers_person").loadSingle(personId));
        bill.set("bemployee", file == null ? null : file.getDynamicObject("employee"));
        bill.set("bempposorgrel", file == null ? null : file.getDynamicObject("empposrel"));
        bill.set("expectquitdate", dataMap.get("expectquitdate"));
        bill.set("lastworkdate", dataMap.get("lastworkdate"));
        // applydate is the moment of saving. Status A is in QUIT_STATUS, so once this bill is
        // saved isCanOperate reports the person as already terminated.
        bill.set("applydate", new Date());
        bill.set("auditstatus", "A");
        HRBaseUtils.setCreateField(bill);
        quitHelper.save(bill);
    }

    /**
     * The export columns of a person in a position: ids, name, phone, e-mail, company, department,
     * position, job and start date.
     */
    static Map<String, Object> personRow(DynamicObject rel, Long personId) {
        // Capacity 32 leaves room for the columns getExcelInfo adds after this method returns.
        Map<String, Object> row = new HashMap<>(32);
        DynamicObject person = new HRBaseServiceHelper("hers_person").queryOne("name", personId);
        DynamicObject contact = QueryContactData.queryPerContactInfo(personId);
        row.put("PERSONID", personId);
        // With a null rel the position columns are null while the person, phone and e-mail columns
        // are still filled.
        row.put("EMPPOSID", rel == null ? null : rel.getPkValue());
        row.put("PERSONNAME", person == null ? null : person.getString("name"));
        row.put("MOBILE", contact == null ? null : contact.getString("phone"));
        row.put("EMAIL", contact == null ? null : contact.getString("peremail"));
        row.put("COMPANYNAME", rel == null ? null : rel.getString("company.name"));
        row.put("ADMINORGNAME", rel == null ? null : rel.getString("adminorg.name"));
        row.put("POSITIONNAME", rel == null ? null : rel.getString("position.name"));
        row.put("JOBNAME", rel == null ? null : rel.getString("job.name"));
        row.put("EFFECTDATE", rel == null ? null : rel.getDate("startdate"));
        return row;
    }

    /**
     * Passes an empty select list and gives no ordering, so with several records for the person
     * which one is returned is not fixed by this code.
     */
    private static DynamicObject byPerson(String entity, Long personId) {
        return new HRBaseServiceHelper(entity).queryOne("", new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * A missing record copies nothing rather than clearing the page's fields.
     */
    private static void copyIfPresent(IDataModel model, DynamicObject row, String... fields) {
        if (row == null) {
            return;
        }
        for (String field : fields) {
            setIfPresent(model, field, row.get(field));
        }
    }

    /**
     * The check against the model's entity type lets a page without a field, such as age, skip it
     * instead of failing in setValue.
     */
    private static void setIfPresent(IDataModel model, String field, Object value) {
        if (model.getDataEntityType().getProperties().containsKey(field)) {
            model.setValue(field, value);
        }
    }
}
