/*
 * Guards the work-experience edit form. Before any operation where both dates are filled, it
 * cancels if the start date is later than the end date. On save, it writes the month span between
 * the two dates into the tenure field. The span is built from year and month alone, so the day
 * within a month is ignored.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @desc 主要服务于工作经历编辑界面
 */
public class PerWorkExpEdit extends HRDataBaseEdit {
    public static final String STARTDATE = "startdate";
    public static final String ENDDDATE = "enddate";
    public static final String TENURETIME = "tenuretime";
    //常量值使用
    public static final int INT_TWELVE = 12;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getView().getModel();
        // The date-order check runs for every operation, not only save, and is skipped when either
        // date is empty.
        if (getModel().getValue(STARTDATE) != null && getModel().getValue(ENDDDATE) != null) {
            verifyDate(args);
        }
        FormOperate operate = (FormOperate) args.getSource();
        // Tenure is computed on save after verifyDate has run, and the calculation still happens
        // when verifyDate has set the cancel flag.
        if (StringUtils.equals(operate.getOperateKey(), "save")
                && model.getValue(STARTDATE) != null && model.getValue(ENDDDATE) != null) {
            //开始时间
            Date startDate = (Date) model.getValue(STARTDATE);
            //结束时间
            Date endDate = (Date) model.getValue(ENDDDATE);
            //开始时间年
            BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
            //结束时间年
            BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
            //开始时间月
            BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
            //结束时间月
            BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
            //开始时间总月数
            BigDecimal startSumMonth = (startYear.multiply(new BigDecimal(INT_TWELVE))).add(startMonth);
            //结束时间总月数
            BigDecimal endSumMonth = (endYear.multiply(new BigDecimal(INT_TWELVE))).add(endMonth);
            // Each date becomes year*12+month, so the difference counts month boundaries crossed.
            // A start in month 11 of year Y and an end in month 2 of Y+1 give (12Y+14)−(12Y+11)=3;
            // a start and end in the same month give 0.
            BigDecimal month = endSumMonth.subtract(startSumMonth);
            model.setValue(TENURETIME, month.doubleValue());
        }
    }

    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(STARTDATE);//起始时间字段
        DateProp endProp = (DateProp) model.getProperty(ENDDDATE);//终止时间字段
        String startDateName = startProp.getDisplayName().getLocaleValue();//起始时间字段名
        String endDateName = endProp.getDisplayName().getLocaleValue();//结束时间字段名
        Date startDate = (Date) model.getValue(STARTDATE);//开始时间获取
        Date endDate = (Date) model.getValue(ENDDDATE);//结束时间获取
        StringBuilder sb = new StringBuilder();
        // Only a strictly later start is rejected, so equal dates pass. The message puts the
        // localized "not later than" text between the two fields' display names.
        if (startDate.getTime() - endDate.getTime() > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PerWorkExpEdit_0",
                    "hr-hers-formplugin"));
            sb.append(endDateName);
            getView().showTipNotification(sb.toString());
            args.setCancel(true);
        }
    }

}
