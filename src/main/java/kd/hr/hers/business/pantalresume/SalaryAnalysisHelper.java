/*
 * Supplies the salary-analysis section of a résumé: a person's pay adjustments newest first, the
 * years elapsed since an adjustment date, and the higher/lower marker for a pay comparison.
 * getSalaryAdjustmentData gives dates as yyyy-MM-dd text, the same pattern yearDistanceCalcuate
 * parses, so a row's third value can be passed straight back in. The last method only sets text
 * and an icon on controls the caller supplies.
 */
package kd.hr.hers.business.pantalresume;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 个人简历-薪酬分析：人员的调薪记录（hers_salaryadj_data）及薪酬比较的显示
 */
public class SalaryAnalysisHelper {

    private SalaryAnalysisHelper() {
    }

    /**
     * 人员的调薪记录，最近的在前
     *
     * @param personId 人员id
     * @return 每条为调薪原因、调薪幅度、生效日期（yyyy-MM-dd）
     */
    public static List<List<String>> getSalaryAdjustmentData(String personId) {
        DynamicObject[] records = new HRBaseServiceHelper("hers_salaryadj_data").queryOriginalArray(
                "adjreason,range,effectivedate", new QFilter[]{new QFilter("personid", "=", personId)},
                "effectivedate desc");
        List<List<String>> adjData = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            // Each row is a fixed-size list from Arrays.asList in the order reason, range, date. A
            // caller that adds or removes items gets an UnsupportedOperationException.
            adjData.add(Arrays.asList(record.getString("adjreason"), record.getString("range"),
                    HRDateTimeUtils.format(record.getDate("effectivedate"), "yyyy-MM-dd")));
        }
        return adjData;
    }

    /**
     * 调薪日期距今的年数，保留一位小数
     *
     * @param date 调薪日期，yyyy-MM-dd
     * @return 如"1.5年"
     * @throws ParseException 日期格式不对时
     */
    public static String yearDistanceCalcuate(String date) throws ParseException {
        long days = HRDateTimeUtils.dateDiff(HRDateTimeUtils.parseDate(date, "yyyy-MM-dd"), new Date());
        // Days are divided by 365 to one decimal, rounding half up, with no leap-day adjustment:
        // 548 days gives 1.501, shown as 1.5.
        BigDecimal years = BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 1, RoundingMode.HALF_UP);
        return MessageFormat.format(ResManager.loadKDString("{0}年", "SalaryAnalysisHelper_0", "hr-hers-business"),
                years.toPlainString());
    }

    /**
     * 薪酬比较的显示：1为高于（向上箭头），其他为低于（向下箭头）
     *
     * @param label      比较结果标签
     * @param image      比较结果图标
     * @param comparison 比较结果
     */
    public static void labelHigherOrLowerJudgement(Label label, Image image, String comparison) {
        // Putting the literal first keeps a null comparison from throwing. Null, like any value
        // other than "1", falls to the lower branch.
        if ("1".equals(comparison)) {
            label.setText(ResManager.loadKDString("高于", "SalaryAnalysisHelper_1", "hr-hers-business"));
            image.setUrl("/icons/pc/other/hr_up_12_12.png");
        } else {
            label.setText(ResManager.loadKDString("低于", "SalaryAnalysisHelper_2", "hr-hers-business"));
            image.setUrl("/icons/pc/other/hr_down_12_12.png");
        }
    }
}
