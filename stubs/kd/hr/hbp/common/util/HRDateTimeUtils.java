// Stands in for the host platform's HR base layer: date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String formatDate(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text != null && text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : YYYY_MM_DD);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return text == null || text.isEmpty() ? null : new SimpleDateFormat(pattern).parse(text);
    }

    /** The date at midnight. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        return Date.from(toLocal(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate toLocal(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whole units from the first date to the second: "y" years, "M" months, "d" days, "h", "m", "s". */
    public static long dateDiff(String unit, Date from, Date to) {
        switch (unit) {
            case "y":
            case "yyyy":
                return ChronoUnit.YEARS.between(toLocal(from), toLocal(to));
            case "M":
            case "m":
                if ("M".equals(unit)) {
                    return ChronoUnit.MONTHS.between(toLocal(from), toLocal(to));
                }
                return (to.getTime() - from.getTime()) / 60000L;
            case "d":
            case "dd":
                return ChronoUnit.DAYS.between(toLocal(from), toLocal(to));
            case "h":
                return (to.getTime() - from.getTime()) / 3600000L;
            case "s":
                return (to.getTime() - from.getTime()) / 1000L;
            default:
                throw new IllegalArgumentException("dateDiff: unit " + unit);
        }
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /** Whether the first date falls on a later day than the second. */
    public static boolean dayAfter(Date a, Date b) {
        return toLocal(a).isAfter(toLocal(b));
    }

    /** Whether the first date falls on an earlier day than the second. */
    public static boolean dayBefore(Date a, Date b) {
        return toLocal(a).isBefore(toLocal(b));
    }

    /** The date that stands for "no end": 2199-12-31. */
    public static Date getSysMaxDate() {
        return localDate2Date(LocalDate.of(2199, 12, 31));
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Days from the first date to the second (negative when the first is later). */
    public static long dateDiff(Date from, Date to) {
        return dateDiff("d", from, to);
    }

    /** The current moment. */
    public static Date getGMTDate() {
        return new Date();
    }

    public static Date getNextDay(Date date) {
        return addDay(date, 1);
    }

    public static Date getBeforeDay(Date date) {
        return addDay(date, -1);
    }

    public static int daysOfMonth(int year, int month) {
        return LocalDate.of(year, month, 1).lengthOfMonth();
    }

    /** The day of a date as yyyy-MM-dd. */
    public static String getTrancateDateFromDate(Date date) {
        return format(date, YYYY_MM_DD);
    }

    /** The day of a date as yyyy-MM-dd, without the time. */
    public static String getDateStrWithoutMin(Date date) {
        return format(date, YYYY_MM_DD);
    }

    /** Whole years and months from the first date to the second: "2年1个月", or "5个月" under a year. */
    public static String getCoarseDuration(Date from, Date to) {
        long months = ChronoUnit.MONTHS.between(toLocal(from), toLocal(to));
        return (months >= 12 ? months / 12 + "年" : "") + months % 12 + "个月";
    }

    /** Whole years, months and days from the first date to the second: "1年2个月3天". */
    public static String getPreciseDuration(Date from, Date to) {
        java.time.Period p = java.time.Period.between(toLocal(from), toLocal(to));
        return (p.getYears() > 0 ? p.getYears() + "年" : "") + (p.getYears() > 0 || p.getMonths() > 0
                ? p.getMonths() + "个月" : "") + p.getDays() + "天";
    }
}
