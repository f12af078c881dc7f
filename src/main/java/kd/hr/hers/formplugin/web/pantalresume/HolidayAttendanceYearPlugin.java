/*
 * Fills a yearly attendance summary form for the person returned by PersonInitHelper.initPersonId.
 * queryAttendanceYearInfo reads every row of hers_attendance_data with no filter and sums
 * workhoursaday, overtimeamonth and dayoffamonth per person id into three maps. From these it
 * derives the person's figures and two comparison percentages as display strings.
 * loadAttendanceData then writes five of them into labels. A null query result returns null and
 * leaves the labels unchanged.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;

/**
 * @Description: 节假日考勤数据年度详细信息
 */
public class HolidayAttendanceYearPlugin extends HRDynamicFormBasePlugin {


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        loadAttendanceData();
    }

    /**
     * 查询年度考勤数据并展示
     */
    private void loadAttendanceData() {
        Long personId = PersonInitHelper.initPersonId();
        Map<String,Object> map = queryAttendanceYearInfo(personId);
        if(map == null) {
            return;
        }

        // 早下班、加班、双休
        String dayWorkHoursYear = (String)map.get("dayworkhoursyear");
        String workOvertimeYear = (String)map.get("workovertimeyear");
        String dayOffYear = (String)map.get("dayoffyear");
        String aboveWorkHoursYear = (String)map.get("aboveworkhoursadayyear");
        String aboveOvertimeYear = (String)map.get("aboveovertimeyear");
        Label lblDayWorkHoursYear = (Label)getView().getControl("lbldayworkhoursyear");
        lblDayWorkHoursYear.setText(dayWorkHoursYear);
        Label lblWorkOvertimeYear = (Label)getView().getControl("lblovertimeyear");
        lblWorkOvertimeYear.setText(workOvertimeYear);
        Label lblDayOffYear = (Label)getView().getControl("lbldayoffyear");
        lblDayOffYear.setText(dayOffYear);
        Label lblPrecedeWorkHoursYear = (Label)getView().getControl("lblaboveworkhoursyear");
        lblPrecedeWorkHoursYear.setText(aboveWorkHoursYear);
        Label lblPrecedeWorkOverTimeYear = (Label)getView().getControl("lblaboveovertimeyear");
        lblPrecedeWorkOverTimeYear.setText(aboveOvertimeYear);
    }

    /**
     * Returns null only when the query does. An empty result gives zero strings; otherwise every
     * key read by loadAttendanceData is filled.
     */
    private Map<String,Object> queryAttendanceYearInfo(Long personId) {
        Map<String,Object> retMap = new HashMap<String,Object>();

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_attendance_data");
        String fields = "person.id,workhoursaday,overtimeamonth,dayoffamonth";
        // An empty filter array selects all rows of the entity, across every person and month.
        DynamicObject[] dynamicObjects = serviceHelper.query(fields, new QFilter[0]);
        if(dynamicObjects == null) {
            return null;
        }
        String[] mapKeys = fields.split(",");

        // 早下班汇总集合
        Map<String,Object> workHoursMap = new HashMap<String,Object>();
        // 加班汇总集合
        Map<String,Object> overtimeMap = new HashMap<String,Object>();
        // 双休汇总集合
        Map<String,Object> dayOffMap = new HashMap<String,Object>();

        // maps[i] collects the sum of mapKeys[i + 1], so the order of the maps must follow the
        // field order after person.id.
        Map[] maps = new Map[]{workHoursMap, overtimeMap, dayOffMap};

        if(dynamicObjects != null && dynamicObjects.length != 0) {
            int personRows = 0;
            for(DynamicObject dynamicObject : dynamicObjects) {
                // Person ids are compared as strings, and each matching row adds one to the
                // divisor of the average below.
                if(String.valueOf(personId).equals(dynamicObject.get(mapKeys[0]) + "")) {
                    personRows += 1;
                }
                int len = maps.length;
                for (int i = 0; i < len; i++) {
                    // 按人员汇总
                    String mapKey = dynamicObject.get(mapKeys[0]) + "";
                    //获取对象的值
                    BigDecimal objectValue = dynamicObject.getBigDecimal(mapKeys[i + 1]);
                    //存入集合的值默认值
                    BigDecimal mapValue = new BigDecimal(0);
                    // A stored sum is read back through its string form and added to the row's
                    // value, so each map keeps one running total per person id; rows of 2.5 and
                    // 3.0 give 5.5.
                    Object object = maps[i].get(mapKey);
                    //获取存入集合的值
                    if(object != null) {
                        mapValue = mapValue.add(new BigDecimal(String.valueOf(object)));
                    }
                    //存入新值
                    maps[i].put(mapKey, mapValue.add(objectValue));
                }
            }

            // 计算早下班平均值
            for(Map m : maps) {
                // A person without rows gets zero in all three maps, so the lookups below find a
                // value and the person also counts in the map sizes.
                m.putIfAbsent(String.valueOf(personId), BigDecimal.ZERO);
            }
            BigDecimal workHoursAll = new BigDecimal(workHoursMap.get(String.valueOf(personId)) + "");
            // The divisor is the number of rows of this person (at least 1). For example, a total
            // of 24 over 12 rows gives 2.0.
            BigDecimal month = new BigDecimal(Math.max(personRows, 1));
            BigDecimal workHoursaDay = workHoursAll.divide(month, 1, BigDecimal.ROUND_HALF_UP);
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);
            // workovertimeyear and dayoffyear below are yearly totals, while this value is an
            // average per row.
            retMap.put("dayworkhoursyear", format.format(workHoursaDay));
            // 加班合计
            retMap.put("workovertimeyear", format.format(overtimeMap.get(String.valueOf(personId))));
            // 双休合计
            retMap.put("dayoffyear", format.format(dayOffMap.get(String.valueOf(personId))));

            // 早下班超越人数
            int aboveCount = 0;
            // All three maps hold the same person ids, so this size serves as the head count for
            // both comparisons.
            int allCount = workHoursMap.size();
            for(Map.Entry<String, Object> entry : workHoursMap.entrySet()) {
                BigDecimal value = new BigDecimal(entry.getValue() + "");
                // Each person's total is compared with the current person's total, not with the
                // average, and the current person always counts as at or above.
                if(value.doubleValue() >= workHoursAll.doubleValue()) {
                    aboveCount += 1;
                }
            }

            // 以少数来计算超过了多少人
            BigDecimal above = new BigDecimal(allCount - aboveCount);
            BigDecimal all = new BigDecimal(allCount);
            // For example, 8 persons with 2 at or above give 6 / 8 = 0.750, shown as "75.0%".
            BigDecimal percent = above.divide(all, 3, BigDecimal.ROUND_HALF_UP);
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMaximumFractionDigits(1);
            retMap.put("aboveworkhoursadayyear", numberFormat.format(percent));

            // 加班超越人数
            aboveCount = 0;
            // Overtime uses the same rule on the overtime totals and reuses all and the one-digit
            // percent format.
            BigDecimal overtimeAll = new BigDecimal(overtimeMap.get(String.valueOf(personId)) + "");
            for(Map.Entry<String, Object> entry : overtimeMap.entrySet()) {
                BigDecimal value = new BigDecimal(entry.getValue() + "");
                if(value.doubleValue() >= overtimeAll.doubleValue()) {
                    aboveCount += 1;
                }
            }
            // 以少数来计算超过了多少人
            above = new BigDecimal(allCount - aboveCount);
            percent = above.divide(all, 3, BigDecimal.ROUND_HALF_UP);
            retMap.put("aboveovertimeyear", numberFormat.format(percent));
        } else {
            // With no rows, the figures are "0" and the ratios "0%".
            retMap.put("dayworkhoursyear", "0");
            retMap.put("workovertimeyear", "0");
            retMap.put("dayoffyear", "0");
            retMap.put("aboveworkhoursadayyear", "0%");
            retMap.put("aboveovertimeyear", "0%");
        }
        return retMap;
    }
}
