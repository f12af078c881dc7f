/*
 * Pre-fills the internship experience edit form before it binds, using the person's employment
 * relation, the form's own internship dates and the latest internship history. beforeBindData
 * calls setIntShpInfo, which reads the person id from the currentObjectPKId custom parameter and
 * then queries the newest hers_empentrel row by start date. It sets the range and duration from
 * the planned start and expected end dates. If a current history version with an end date exists,
 * the day before its bsed value replaces the range end and the duration.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class IntShpFileIntInfoPlugin extends HRDataBaseEdit {

    /**
     * 雇佣信息字段
     */
    private static final String entrelField = "startdate,laborreltype,laborrelstatus,empnumber";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs after the parent's beforeBindData, so the values set here are already in the model
        // when the form binds.
        setIntShpInfo();
    }

    /**
     * 设置实习经历页面基本信息
     */
    private void setIntShpInfo() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        // 获得人员id
        long personId = HRJSONUtils.
                getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("currentObjectPKId"));

        // 获得雇佣信息(人员维度)并创建表达式
        HRBaseServiceHelper entrelHelper = new HRBaseServiceHelper("hers_empentrel");
        // The same filter is reused for the history query below, so both lookups are scoped to one
        // person.
        QFilter personFilter = new QFilter("person", "=", personId);
        // Sorted by startdate descending, so index 0 is the most recent employment relation; with
        // no rows the four fields are left as loaded.
        DynamicObject[] entrelDy = entrelHelper.query(entrelField, new QFilter[]{personFilter}, "startdate desc");

        if (entrelDy != null && entrelDy.length != 0) {
            model.setValue("entrystartdate",entrelDy[0].getDate("startdate"));   // 起始日期 = 企业雇佣关系-起始日期
            model.setValue("laborreltype", entrelDy[0].getDynamicObject("laborreltype").getLong("id"));  // 劳动关系类型= 企业雇佣关系-劳动关系类型
            model.setValue("laborrelstatus", entrelDy[0].getDynamicObject("laborrelstatus").getLong("id"));  // 劳动关系状态 = 企业雇佣关系-劳动关系状态
            model.setValue("empnumber", entrelDy[0].getString("empnumber")); // 工号 = 企业雇佣关系-工号
        }

        Date intShpStartDate = (Date) model.getValue("startdate"); //实习开始日期
        // The range starts out as the planned internship span; endrange may be replaced below by
        // the actual end.
        model.setValue("startrange", intShpStartDate);

        Date intShpExpectEndDate = (Date) model.getValue("expectenddate"); //实习预计结束日期
        model.setValue("endrange", intShpExpectEndDate);

        // Duration text for the planned span; it is overwritten below when a history record
        // supplies an actual end.
        String localDateBetween = HRDateTimeUtils.getPreciseDuration(intShpStartDate, intShpExpectEndDate);
        model.setValue("internshiptime", localDateBetween);

        model.setValue("entrytype", 1020L);

        // 判定是否存在历史实习记录
        // 1.确定人
        // 2.确定实习结束日期
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("hers_empintshphis");
        QFilter versionFilter = new QFilter("islastversion", "=", "1");
        QFilter scheEffectFilter = new QFilter("datastatus", "=", "0");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // The or makes datastatus 1 or 0 acceptable; together with islastversion this selects the
        // latest version in either status.
        effectFilter.or(scheEffectFilter);

        DynamicObject hisIntShpDy = hisHelper.queryOriginalOne(
                "enddate,intshplength,bsed",
                new QFilter[]{personFilter, versionFilter, effectFilter}
        );
        // Only a history record that has an end date changes the form; otherwise the planned range
        // and duration stay.
        if (hisIntShpDy != null && hisIntShpDy.getDate("enddate") != null) {
            Date endDate = hisIntShpDy.getDate("enddate");

            // The zone is used both to read bsed as a calendar date and to rebuild the Date, so
            // the shift is one local day rather than a fixed millisecond offset; e.g. bsed at
            // midnight on the 10th gives midnight on the 9th.
            ZoneId zone = ZoneId.systemDefault();

            Date quitDate  = hisIntShpDy.getDate("bsed");

            // 由bsed计算而来，取其前一天
            Date actualEndDate = Date.from(
                    quitDate.toInstant()
                            .atZone(zone)
                            .toLocalDate()
                            .minusDays(1)
                            .atStartOfDay()
                            .atZone(zone)
                            .toInstant());

            // lastworkday takes enddate, while the range end and the duration use the day before
            // bsed, so the two values can differ.
            model.setValue("lastworkday", endDate);
            model.setValue("quiteffectdate", quitDate); // 实际结束日期 = 之前实习经历-实际结束日期
            // Recomputed from the planned start to the derived actual end, replacing the planned
            // duration set earlier.
            model.setValue("internshiptime",
                    HRDateTimeUtils.getPreciseDuration(intShpStartDate, actualEndDate));
            model.setValue("endrange", actualEndDate);
        }
    }
}
