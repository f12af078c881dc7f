/*
 * Converts the span between two dates into years rounded to one decimal place.
 */
package kd.hr.hers.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 时间差计算
 */
public class HersCaculateTimeDifference {

    private HersCaculateTimeDifference() {
    }

    /**
     * 两个日期相差的年数：按整月计，保留一位小数，如3年6个月为3.5
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 相差年数；结束早于开始时为负数
     */
    public static double caculateDifferenceYearDouble(Date startDate, Date endDate) {
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Whole months are counted between local dates in the default zone, and a partial final
        // month is dropped.
        long months = ChronoUnit.MONTHS.between(start, end);
        // Months divided by 12 are rounded half up to one decimal: 41 months gives 3.4, and 42
        // gives 3.5.
        return BigDecimal.valueOf(months).divide(BigDecimal.valueOf(12), 1, RoundingMode.HALF_UP).doubleValue();
    }
}
