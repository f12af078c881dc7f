/*
 * Controls the job holding record edit form. The job scheme, job, and job level and grade fields
 * form a chain: a field is enabled only while the one before it has a value, both when data is
 * bound and when that field changes. The lookups for job, level and grade are narrowed by the
 * chosen scheme, or by the level and grade range stored on the chosen job. On save it requires a
 * start date, fills a missing end date with a fixed far-future date, and writes the elapsed years,
 * the remaining months and a combined text into the length fields.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 岗位任职经历编辑页面插件
 */
public class EmpjobrelRpEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String STARTDATE = "startdate";

    private static final String ENDDATE = "enddate";

    private static final String YEAR_LENGTH = "yearlength";

    private static final String MONTH_LENGTH = "monthlength";

    private static final String TOTALLENGTH = "totallength";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the plugin on these three base data controls is what makes beforeF7Select
        // run when their lookup lists open.
        BasedataEdit jobEdit = (BasedataEdit) this.getView().getControl("job");
        jobEdit.addBeforeF7SelectListener(this);
        BasedataEdit jobLevelEdit = (BasedataEdit) this.getView().getControl("joblevel");
        jobLevelEdit.addBeforeF7SelectListener(this);
        BasedataEdit jobGradeEdit = (BasedataEdit) this.getView().getControl("jobgrade");
        jobGradeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化字段可用状态
        setVisible("jobscm", "job");
        setVisible("job", "joblevel", "jobgrade");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        switch (e.getProperty().getName()) {
            case "jobscm":
                // 根据职位体系设置岗位是否可用
                setVisible("jobscm", "job");
                break;
            case "job":
                // 根据岗位设置岗位等级、岗位职级是否可用
                setVisible("job", "joblevel", "jobgrade");
                break;
            default:
                break;
        }
    }

    /**
     * 根据指定字段是否有值，设置其余字段是否可用（无值时不可用）
     *
     * @param selectedValue 被检查的字段标识
     * @param changeValue   被设置是否可用的字段标识
     */
    private void setVisible(String selectedValue, String... changeValue) {
        Object selectedObj = this.getModel().getValue(selectedValue);
        for (String value : changeValue) {
            if (ObjectUtils.isEmpty(selectedObj)) {
                this.getView().setEnable(Boolean.FALSE, new String[]{value});
            } else {
                this.getView().setEnable(Boolean.TRUE, new String[]{value});
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // On save, the year, month and total lengths are recomputed from the dates.
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            IDataModel model = this.getView().getModel();
            Date startDate = (Date) model.getValue("startdate");
            Date endDate = (Date) model.getValue("enddate");
            // Without a start date no length can be counted, so the save is refused.
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("开始日期不能为空！", "EmpjobrelRpEdit_2", "hr-hers-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            LocalDate startLocalDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate endLocalDate;

            // With an empty end date, the lengths run to today, while the stored end date becomes
            // the fixed far-future date. endLocalDate keeps today, not that stored value.
            if (endDate == null) {
                endLocalDate = LocalDate.now();
                model.setValue(ENDDATE, Date.from(LocalDate.parse("2199-12-31", DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                        .atStartOfDay(ZoneId.systemDefault()).toInstant()));
            } else {
                endLocalDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            }

            // Both counts are complete units. A start on the 15th and an end on the 10th of the
            // month 34 months later give 33 months and 2 years, so the fields get year 2, month 9
            // and the text for 2 years 9 months.
            Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);
            Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);

            // Under one full year only the month count is stored and the text holds just months;
            // for example, 7 months gives year 0, month 7 and the text for 7 months.
            if (yearOffset == 0) {
                model.setValue(YEAR_LENGTH, 0);
                model.setValue(MONTH_LENGTH, monthOffset.intValue());
                model.setValue(TOTALLENGTH, monthOffset + ResManager.loadKDString("个月", "EmpjobrelRpEdit_0", "hr-hers-formplugin",
                        new Object[0]));
            } else {
                model.setValue(YEAR_LENGTH, yearOffset.intValue());
                // 月数需要去掉年份部分
                Long monthSplit = monthOffset - yearOffset * 12;
                model.setValue(MONTH_LENGTH, monthSplit.intValue());
                model.setValue(TOTALLENGTH, yearOffset + ResManager.loadKDString("年", "EmpjobrelRpEdit_1", "hr-hers-formplugin", new Object[0]) + monthSplit + ResManager.loadKDString("个月", "EmpjobrelRpEdit_0", "hr-hers-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // The lookup list parameter is adjusted per field before the list opens. job is read up
        // front because both the level filter and the grade filter derive from it.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        DynamicObject job = (DynamicObject) getModel().getValue("job");
        switch (fieldKey) {
            case "job":
                // job is enabled only while jobscm has a value, so the chosen scheme's id is
                // passed to the list as its selectedRowIds parameter.
                DynamicObject jobScmDy = (DynamicObject) this.getModel().getValue("jobscm");
                showParameter.setCustomParam("selectedRowIds", String.valueOf(jobScmDy.getLong("id")));
                break;
            case "joblevel":
                // The level lookup is limited to ids between the job's lowest and highest level;
                // the grade lookup below works the same way with grades.
                QFilter levelFilter = getJobFilter(job, "highjoblevel", "lowjoblevel");
                showParameter.getListFilterParameter().setFilter(levelFilter);
                break;
            case "jobgrade":
                QFilter gradeFilter = getJobFilter(job, "highjobgrade", "lowjobgrade");
                showParameter.getListFilterParameter().setFilter(gradeFilter);
                break;
            default:
                break;
        }
    }


    /**
     * 按岗位上的最高、最低值构造id范围过滤条件；任一值为空时返回匹配不到数据的条件
     *
     * @param job       岗位
     * @param highValue 最高值字段标识
     * @param lowValue  最低值字段标识
     * @return 过滤条件
     */
    private QFilter getJobFilter(DynamicObject job, String highValue, String lowValue) {

        // Reloads the job from hbss_job with just its four range fields, then reads the two that
        // were asked for.
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbss_job");
        QFilter jobFilter = new QFilter("id", "=", job.getLong("id"));
        QFilter filter = null;
        job = jobHelper.queryOne(
                "highjoblevel,lowjoblevel,highjobgrade,lowjobgrade", new QFilter[]{jobFilter});
        if (ObjectUtils.isEmpty(job.getDynamicObject(highValue))
                || ObjectUtils.isEmpty(job.getDynamicObject(lowValue))) {
            filter = new QFilter("id", "=", 0L);
            return filter;
        }
        Long highValueId = job.getDynamicObject(highValue).getLong("id");
        Long lowValueId = job.getDynamicObject(lowValue).getLong("id");
        // A lowest value with id 100 and a highest with id 105 give the filter id >= 100 and id <=
        // 105, inclusive at both ends.
        filter = new QFilter("id", ">=", lowValueId);
        QFilter highfilter = new QFilter("id", "<=", highValueId);
        filter.and(highfilter);
        return filter;
    }


}
