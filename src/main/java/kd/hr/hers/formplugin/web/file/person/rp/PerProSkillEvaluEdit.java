/*
 * Fills the engagement length on the professional skill evaluation form when it is saved. The
 * value is the number of calendar months between the start and end dates. It is computed only when
 * an end date exists, and the day of the month is ignored.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 专业技能评价编辑页
 */
public class PerProSkillEvaluEdit extends HRDataBaseEdit {
    
    public static final String STARTDATE = "startdate";
    
    public static final String ENDDATE = "enddate";
    
    public static final String ENGAGELENGTH = "engagelength";
    
    /**
     * Months per year, used to turn a year and month into a running month count.
     */
    public static final int INT_TWELVE = 12;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // Only the save operation recalculates; other operations pass through unchanged.
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            IDataModel model = this.getView().getModel();
            Date startDate = (Date)model.getValue(STARTDATE);
            Date endDate = (Date)model.getValue(ENDDATE);

            // 如果结束日期存在，才可以计算“聘用年限”并赋值
            if (endDate != null) {
                // 算得两个日期的差，大概是几个月
                BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
                BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
                BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
                BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
                // 两个日期的差。
                BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
                // Each date becomes year*12+month, so a start in November 2019 and an end in
                // February 2021 differ by 15 months. Days are ignored, so 2021-01-31 to 2021-02-01
                // counts as one month.
                BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);
                // 几个月
                BigDecimal month = endSumMonth.subtract(startSumMonth);
                // Stored as an int. When there is no end date, this field keeps whatever value it
                // already had.
                model.setValue(ENGAGELENGTH, month.intValue());
            }
        }
    }
}
