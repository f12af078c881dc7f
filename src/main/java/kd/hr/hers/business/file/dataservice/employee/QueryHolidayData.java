/*
 * Filters and totals leave rows by the shown year and draws the totals into platform charts.
 * gatherFilterByYear builds the query condition on startdate. getMonthDays and getCategoryDays sum
 * leavelength of fetched rows into whole days per month or per category, and the two show methods
 * load those maps into a pie chart and a point-line chart. Each call resolves the year through
 * yearOf from the current date, so all methods agree on what 0 and 1 mean.
 */
package kd.hr.hers.business.file.dataservice.employee;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

/**
 * 休假明细数据服务
 * Leave rows (hers_empholdtl) have a start date, an end date, the days taken (leavelength) and a
 * category. The shown year is 0 for this year, 1 for last year, anything else for all years.
 */
public class QueryHolidayData {

    /**
     * 本年
     */
    public static final String THIS_YEAR = "0";

    /**
     * 上一年
     */
    public static final String LAST_YEAR = "1";

    private QueryHolidayData() {
    }

    /**
     * 按展示年份过滤休假开始日期
     *
     * @param showYear 展示年份
     * @return 条件；所有年份时为开始日期不为空
     */
    public static QFilter gatherFilterByYear(String showYear) {
        // A shown year other than 0 or 1 gives null, so every row with a start date passes.
        Integer year = yearOf(showYear);
        if (year == null) {
            return QFilter.isNotNull("startdate");
        }
        // Uses the half-open range from 1 January of the year up to 1 January of the next, in the
        // system time zone. A leave starting on 31 December is included; one starting on 1 January
        // of the next year is not.
        return new QFilter("startdate", ">=", date(LocalDate.of(year, 1, 1)))
                .and(new QFilter("startdate", "<", date(LocalDate.of(year + 1, 1, 1))));
    }

    /**
     * 各月的休假天数
     *
     * @param holidays 休假明细
     * @param showYear 展示年份
     * @return 月份（1-12）到天数，按月份排序
     */
    public static Map<Integer, Integer> getMonthDays(DynamicObject[] holidays, String showYear) {
        // TreeMap keeps months ascending. Totals stay BigDecimal until the end, so halves add up
        // before rounding: 0.5 + 1.5 + 0.5 = 2.5 becomes 3, whereas rounding each row first would
        // give 4.
        Map<Integer, BigDecimal> monthTotals = new TreeMap<>();
        for (DynamicObject holiday : holidays) {
            LocalDate start = localDate(holiday.getDate("startdate"));
            // Rows are checked against the year again, since the array may come from a query
            // without the year filter; rows with no start date are skipped.
            if (start != null && inYear(start, showYear)) {
                monthTotals.merge(start.getMonthValue(), holiday.getBigDecimal("leavelength"), BigDecimal::add);
            }
        }
        Map<Integer, Integer> monthDays = new TreeMap<>();
        monthTotals.forEach((month, total) -> monthDays.put(month, rounded(total)));
        return monthDays;
    }

    /**
     * 各休假类别的休假天数
     *
     * @param holidays 休假明细
     * @param showYear 展示年份
     * @return 类别名称到天数
     */
    public static Map<String, Integer> getCategoryDays(DynamicObject[] holidays, String showYear) {
        // LinkedHashMap keeps categories in the order of their first row, which becomes the order
        // of the pie slices.
        Map<String, BigDecimal> categoryTotals = new LinkedHashMap<>();
        for (DynamicObject holiday : holidays) {
            LocalDate start = localDate(holiday.getDate("startdate"));
            if (start != null && inYear(start, showYear)) {
                // The category may be a referenced object, whose name is used, or a plain value
                // read as a string.
                Object category = holiday.get("category");
                String name = category instanceof DynamicObject ? ((DynamicObject) category).getString("name")
                        : holiday.getString("category");
                categoryTotals.merge(name, holiday.getBigDecimal("leavelength"), BigDecimal::add);
            }
        }
        Map<String, Integer> categoryDays = new LinkedHashMap<>();
        categoryTotals.forEach((name, total) -> categoryDays.put(name, rounded(total)));
        return categoryDays;
    }

    /**
     * 以饼图显示各类别的休假天数
     *
     * @param chart       饼图
     * @param categoryDays 类别名称到天数
     */
    public static void showPieChart(Control chart, Map<String, Integer> categoryDays) {
        PieChart pieChart = (PieChart) chart;
        // Clearing first stops a redraw from adding onto the data of an earlier call.
        pieChart.clearData();
        String name = ResManager.loadKDString("休假类别", "QueryHolidayData_0", "hr-hers-business");
        pieChart.setName(new LocaleString(name));
        PieSeries series = pieChart.createPieSeries(name);
        for (Map.Entry<String, Integer> category : categoryDays.entrySet()) {
            series.addData(new ItemValue(category.getKey(), category.getValue(), null));
        }
    }

    /**
     * 以折线图显示各月的休假天数
     *
     * @param chart     折线图
     * @param monthDays 月份到天数
     */
    public static void showPointLineChart(Control chart, Map<Integer, Integer> monthDays) {
        PointLineChart lineChart = (PointLineChart) chart;
        lineChart.clearData();
        String[] months = new String[12];
        Integer[] days = new Integer[12];
        // All twelve months are put on the axis, with 0 for months without leave, so the line has
        // no gaps; month 3 holding 4 days puts 4 at index 2.
        for (int month = 1; month <= 12; month++) {
            months[month - 1] = month + ResManager.loadKDString("月", "QueryHolidayData_1", "hr-hers-business");
            days[month - 1] = monthDays.getOrDefault(month, 0);
        }
        lineChart.createXAxis(ResManager.loadKDString("月份", "QueryHolidayData_2", "hr-hers-business"), months);
        lineChart.createYAxis(ResManager.loadKDString("天数", "QueryHolidayData_3", "hr-hers-business"));
        LineSeries series = lineChart.createSeries(ResManager.loadKDString("休假天数", "QueryHolidayData_4",
                "hr-hers-business"));
        series.setData(days);
    }

    private static Integer yearOf(String showYear) {
        int thisYear = LocalDate.now().getYear();
        // THIS_YEAR maps to the current year and LAST_YEAR to one less; anything else, null
        // included, maps to null.
        return THIS_YEAR.equals(showYear) ? Integer.valueOf(thisYear)
                : LAST_YEAR.equals(showYear) ? Integer.valueOf(thisYear - 1) : null;
    }

    private static boolean inYear(LocalDate day, String showYear) {
        Integer year = yearOf(showYear);
        return year == null || day.getYear() == year;
    }

    private static int rounded(BigDecimal total) {
        // Rounds to whole days, half up: 2.5 gives 3 and 2.4 gives 2.
        return total.setScale(0, RoundingMode.HALF_UP).intValue();
    }

    private static Date date(LocalDate day) {
        // Uses the system default zone, as localDate does, so filter bounds and the months of rows
        // agree.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate localDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
