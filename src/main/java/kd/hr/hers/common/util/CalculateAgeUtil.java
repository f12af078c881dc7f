/*
 * Computes completed years of age from a birth date string in yyyy-MM-dd form.
 */
package kd.hr.hers.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

/**
 * 年龄计算工具
 */
public class CalculateAgeUtil {

    private CalculateAgeUtil() {
    }

    /**
     * 根据出生日期计算周岁：今天未过当年生日的少算一岁
     *
     * @param birthday 出生日期，格式yyyy-MM-dd
     * @return 周岁；出生日期晚于今天时为0
     * @throws ParseException 日期格式不对时
     */
    public static int getAgeByBirth(String birthday) throws ParseException {
        // Parsing converts to a local date in the system default zone; a string that cannot be
        // parsed throws ParseException.
        LocalDate birth = new SimpleDateFormat("yyyy-MM-dd").parse(birthday).toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        // Period.between counts only completed years: born 2000-06-15, the age on 2024-06-14 is
        // 23. A birth date after today gives 0.
        return birth.isAfter(today) ? 0 : Period.between(birth, today).getYears();
    }
}
