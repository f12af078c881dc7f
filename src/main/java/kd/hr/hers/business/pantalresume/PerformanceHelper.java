/*
 * Builds the performance section of a personal resume from the person's hers_performancerec_data
 * rows. getPerformanceData reads them oldest first into three parallel string lists. The other two
 * methods take that map and either count the ratings or compare the two newest scores.
 */
package kd.hr.hers.business.pantalresume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 个人简历-绩效：人员的绩效记录（hers_performancerec_data）
 */
public class PerformanceHelper {

    private PerformanceHelper() {
    }

    /**
     * 人员全部绩效，按开始日期升序
     *
     * @param personId 人员id
     * @return startDate（开始年月）、rating（绩效等级）、rtgnum（绩效得分）三个按位置对应的列表；没有绩效时为空Map
     */
    public static Map<String, List<String>> getPerformanceData(String personId) {
        // Stays empty when the person has no records.
        Map<String, List<String>> perfData = new LinkedHashMap<>();
        // Ascending startdate puts the newest record last, and getpEntryEvaluationCondition relies
        // on that.
        DynamicObject[] records = new HRBaseServiceHelper("hers_performancerec_data").queryOriginalArray(
                "startdate,rating,rtgnum", new QFilter[]{new QFilter("personid", "=", personId)}, "startdate asc");
        if (records.length == 0) {
            return perfData;
        }
        List<String> startDates = new ArrayList<>(records.length);
        List<String> ratings = new ArrayList<>(records.length);
        List<String> ratingNums = new ArrayList<>(records.length);
        // Index i of each of the three lists belongs to the same record.
        for (DynamicObject record : records) {
            startDates.add(HRDateTimeUtils.format(record.getDate("startdate"), "yyyy-MM"));
            ratings.add(record.getString("rating"));
            // Scores are trimmed to plain text: 85.50 becomes "85.5" and 90.00 becomes "90" rather
            // than "9E+1".
            ratingNums.add(record.getBigDecimal("rtgnum").stripTrailingZeros().toPlainString());
        }
        perfData.put("startDate", startDates);
        perfData.put("rating", ratings);
        perfData.put("rtgnum", ratingNums);
        return perfData;
    }

    /**
     * 各绩效等级的次数；S、A、B没有时为0
     *
     * @param perfData 绩效数据
     * @return 等级与次数
     */
    public static Map<String, Integer> getPerformanceCalculatedData(Map<String, List<String>> perfData) {
        Map<String, Integer> countRating = new LinkedHashMap<>();
        // S, A and B are put first, so they appear in that order, with 0 when absent; other grades
        // follow in first-seen order.
        countRating.put("S", 0);
        countRating.put("A", 0);
        countRating.put("B", 0);
        for (String rating : perfData.get("rating")) {
            if (rating != null) {
                // For example, ratings A, C, A give S 0, A 2, B 0, C 1; null ratings are skipped.
                countRating.merge(rating, 1, Integer::sum);
            }
        }
        return countRating;
    }

    /**
     * 绩效走势：最近一次得分与上一次比较
     *
     * @param perfData 绩效数据
     * @return 稳步上升、有所下滑或保持稳定
     */
    public static String getpEntryEvaluationCondition(Map<String, List<String>> perfData) {
        List<String> ratingNums = perfData.get("rtgnum");
        int compare = 0;
        // With fewer than two scores, compare stays 0 and the result is stable.
        if (ratingNums.size() > 1) {
            // Compares the last score with the one before it, which are the two newest. BigDecimal
            // compareTo ignores scale, so "90" and "90.0" count as equal.
            compare = new BigDecimal(ratingNums.get(ratingNums.size() - 1))
                    .compareTo(new BigDecimal(ratingNums.get(ratingNums.size() - 2)));
        }
        if (compare > 0) {
            return ResManager.loadKDString("稳步上升", "PerformanceHelper_0", "hr-hers-business");
        }
        if (compare < 0) {
            return ResManager.loadKDString("有所下滑", "PerformanceHelper_1", "hr-hers-business");
        }
        return ResManager.loadKDString("保持稳定", "PerformanceHelper_2", "hr-hers-business");
    }
}
