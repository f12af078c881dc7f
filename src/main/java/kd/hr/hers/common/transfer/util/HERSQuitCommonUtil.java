/*
 * Gathers static helpers for resignation handling. These cover finding an assignment's department
 * leader through the org service and the person table, and day and working-day arithmetic. They
 * also close pending collaboration records, build open parameters for the resigned-person info
 * card and the print preview, and find the latest entry date. The helpers share no state; each one
 * queries or builds what it needs per call. The bill-based info-card overload reads the bill's
 * fields, delegates to the id-based overload, and then adds the job details.
 */
package kd.hr.hers.common.transfer.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 离职公共工具：部门负责人、日期计算、离职协作记录、人员信息卡、打印
 */
public class HERSQuitCommonUtil {

    private HERSQuitCommonUtil() {
    }

    /**
     * 任职所在部门的负责人姓名
     *
     * @param depempId 任职id
     * @return 负责人姓名；没有时为空字符串
     */
    public static String getLeaderName(long depempId) {
        // Rows are filtered by depemp and ordered by businessstatus, then startdate descending, so
        // only the first row in that order is used when several match.
        DynamicObject rel = new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne("adminorg",
                new QFilter[]{new QFilter("depemp", "=", depempId)}, "businessstatus, startdate desc");
        // With no row, or a department id of 0, the result is "" and the org service is not
        // called.
        if (rel == null || rel.getLong("adminorg") == 0L) {
            return "";
        }
        // The haos service is asked for the department leader's id, and the result is cast to
        // Long; null or 0 means there is no leader.
        Long leaderId = (Long) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getAdminOrgLeaderInfo",
                rel.getLong("adminorg"));
        DynamicObject leader = leaderId == null || leaderId == 0L ? null
                : new HRBaseServiceHelper("hers_person").queryOriginalOne("name", leaderId);
        // A missing person or a null name also gives "", so this method never returns null.
        return leader == null || leader.getString("name") == null ? "" : leader.getString("name");
    }

    /**
     * 日期距今天的天数
     *
     * @param date 日期
     * @return 天数；日期为空时为0
     */
    public static int getDayOfYearDistance(Object date) {
        // Any non-Date input, including null, returns 0; otherwise dateDiff between the date and
        // now is cast to int.
        return date instanceof Date ? (int) HRDateTimeUtils.dateDiff((Date) date, new Date()) : 0;
    }

    /**
     * 结束待办的离职协作记录
     *
     * @param collaFilter 协作记录的条件
     */
    public static void endCollaDynamicObjectArray(QFilter collaFilter) {
        HRBaseServiceHelper collaHelper = new HRBaseServiceHelper("hers_quitcolla");
        // Only records with collastatus "1" are fetched. Each is set to "2" and all are saved in
        // one call; when none match, an empty array is saved.
        DynamicObject[] collas = collaHelper.query("", new QFilter[]{collaFilter, new QFilter("collastatus", "=", "1")});
        for (DynamicObject colla : collas) {
            colla.set("collastatus", "2");
        }
        collaHelper.save(collas);
    }

    /**
     * 离职人员信息卡的打开参数
     *
     * @param personId     人员id
     * @param departmentId 部门id
     * @param companyId    公司id
     * @param positionName 岗位名称
     * @param leaderId     上级id
     * @return 打开参数
     */
    public static FormShowParameter getShowQuitPersonIfoPanelParameter(long personId, long departmentId, long companyId,
                                                                       String positionName, long leaderId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hers_quitpersoninfopanel");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setCustomParam("personid", personId);
        parameter.setCustomParam("departmentid", departmentId);
        parameter.setCustomParam("companyid", companyId);
        parameter.setCustomParam("positionname", positionName);
        parameter.setCustomParam("leadername", leaderId);
        return parameter;
    }

    /**
     * 离职单据上的离职人员信息卡的打开参数：岗位优先，没有岗位时为职位，并带上职位、职等、职级
     *
     * @param bill 离职单据
     * @return 打开参数
     */
    public static FormShowParameter getShowQuitPersonIfoPanelParameter(DynamicObject bill) {
        String jobName = bill.getString("expectjob.name");
        // The position name is preferred, and the job name is used when expectpos.name is null;
        // the job name is also passed on its own under jobname.
        String positionName = bill.getString("expectpos.name") != null ? bill.getString("expectpos.name") : jobName;
        FormShowParameter parameter = getShowQuitPersonIfoPanelParameter(bill.getLong("person"),
                bill.getLong("expectdep"), bill.getLong("bcompany"), positionName, bill.getLong("leader"));
        parameter.setCustomParam("jobname", jobName);
        parameter.setCustomParam("jobgrade", bill.getString("expectjobgrade.name"));
        parameter.setCustomParam("joblevel", bill.getString("expectjoblevel.name"));
        return parameter;
    }

    /**
     * 按打印模板打印当前单据：生成PDF并在新页签中预览
     *
     * @param printTemplateId 打印模板
     * @param view            单据页面
     */
    public static void printBill(String printTemplateId, IFormView view) {
        // A PDF URL is built for the current record's primary key with the given template. The
        // platform print preview then opens in a new main tab with that URL as "src".
        String url = PrintServiceHelper.createPdfUrl(view.getPageId(), view.getEntityId(), printTemplateId,
                new Object[]{view.getModel().getDataEntity().getPkValue()});
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_printpreview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("src", url);
        view.showForm(parameter);
    }

    /**
     * 某日之后第n个工作日（周一至周五）
     *
     * @param date 日期
     * @param days 工作日数
     * @return 日期
     */
    public static Date getAfterWorkDate(Date date, int days) {
        // Conversion uses the system default time zone, so counting runs on calendar days in that
        // zone.
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        int left = days;
        // Counting starts the day after date, and only Monday to Friday reduce the count; holidays
        // are not skipped. A Friday with days 1 gives the next Monday, and days of 0 or less
        // return the same day.
        while (left > 0) {
            day = day.plusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                left--;
            }
        }
        return HRDateTimeUtils.localDate2Date(day);
    }

    /**
     * 人员最近一次入职的日期
     *
     * @param personId 人员id
     * @return 入职日期；没有劳动关系时为null
     */
    public static Date getEnterDate(Long personId) {
        // Takes the latest startdate among the person's hers_empentrel rows, or null when there
        // are none.
        DynamicObject entrel = new HRBaseServiceHelper("hers_empentrel").queryOriginalOne("startdate",
                new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
        return entrel == null ? null : entrel.getDate("startdate");
    }
}
