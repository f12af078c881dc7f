/*
 * On save, computes a personal training record's length in calendar months from its start and end
 * dates and stores it in trainlength. Only the year and month of each date count.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 个人培训信息-编辑页插件
 **/
public class EmpTrainFileEdit extends HRDataBaseEdit {

    public static final String STARTDATE = "startdate";
    public static final String ENDDATE = "enddate";
    public static final String TRAINLENGTH = "trainlength";
    public static final int INT_TWELVE = 12;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", operate.getOperateKey())) {
            IDataModel model = this.getView().getModel();
            // 计算培训时长，单位为月
            Date startDate = (Date) model.getValue(STARTDATE);
            Date endDate = (Date) model.getValue(ENDDATE);
            // Absolute month indices, year*12+month, make the result end minus start and ignore
            // the day. A start in month 11 of one year and an end in month 2 of the next give
            // 12+2-11=3, and dates in the same month give 0. A start on the last day of one month
            // and an end on the first of the next still count as 1.
            BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
            BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
            BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
            BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
            BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
            BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);
            // An end before the start gives a negative length, and intValue keeps the sign.
            BigDecimal month = endSumMonth.subtract(startSumMonth);
            model.setValue(TRAINLENGTH, month.intValue());
        }
    }
}
