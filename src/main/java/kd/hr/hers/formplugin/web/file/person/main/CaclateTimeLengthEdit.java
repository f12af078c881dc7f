/*
 * On save, writes into timelength the number of calendar months between startdate and enddate,
 * using only their year and month parts, before the save goes ahead.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 计算时间长度插件类
 */
public class CaclateTimeLengthEdit extends HRDataBaseEdit {
    /**
     * 开始时间
     */
    public static final String STARTDATE = "startdate";
    /**
     * 结束时间
     */
    public static final String ENDDATE = "enddate";

    /**
     * 时间长度
     */
    public static final String TIMELENGTH = "timelength";

    /**
     * 12常量
     */
    public static final int INT_TWELVE = 12;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            IDataModel model = getView().getModel();
            // 设置聘期长度
            Date startDate = (Date)model.getValue(STARTDATE);
            Date endDate = (Date)model.getValue(ENDDATE);
            // Each date becomes a month count of year*12 + month, and the length is the difference
            // of the two counts, with days ignored. For example, 2020-03-15 to 2023-01-02 gives
            // 24277 - 24243 = 34. Because only the difference is used, it does not matter whether
            // month numbers start at 0 or 1.
            BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
            BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
            BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
            BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
            BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
            BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);
            BigDecimal month = endSumMonth.subtract(startSumMonth);
            // An end month before the start month yields a negative count, which is stored as it
            // is.
            model.setValue(TIMELENGTH, month.intValue());
        }
    }
}
