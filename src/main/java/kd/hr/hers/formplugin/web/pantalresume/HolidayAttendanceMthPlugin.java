/*
 * Fills a monthly attendance summary form for the person returned by
 * PersonInitHelper.initPersonId. Before data binding, the form reads three sets of
 * hers_attendance_data rows: this person's row for the current month, this person's row for the
 * previous month, and every person's rows for the current month. From these it builds a map of
 * display strings and writes them into six labels. When the person's workhoursaday value drops
 * compared with the previous month, the drop is shown as a percentage and a warning panel appears;
 * a click on vectorap hides it. The comparison percentages give the share of rows whose value lies
 * strictly below this person's.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;

/**
 * @Description: 节假日考勤数据月度详细信息
 */
public class HolidayAttendanceMthPlugin extends HRDynamicFormBasePlugin {

    /**
     * 注册事件监听器。
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering vectorap is what routes its clicks to click, which hides the warning panel.
        addClickListeners(new String[] {"vectorap"});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Loads the figures and writes every label text each time the form binds data.
        loadHolidayAttendanceData();
    }

    /**
     * 查询并设置考勤月度数据
     */
    private void loadHolidayAttendanceData() {
        Long personId = PersonInitHelper.initPersonId();
        // 查询实体、字段信息
        Map<String,Object> map = queryAttendanceTheMonthInfo(personId);
        // A null map leaves all labels and the warning panel untouched.
        if(map == null) {
            return;
        }
        // 早下班、加班、双休
        String dayWorkHoursMth = (String)map.get("dayworkhoursmth");
        String workOvertimeMth = (String)map.get("workovertimemth");
        String dayOffMth = (String)map.get("dayoffmth");
        String aboveWorkHours = (String)map.get("aboveworkhoursmth");
        String aboveOvertime = (String)map.get("aboveworkovertimemth");
        String descentPercent = (String)map.get("descent");
        Label lblDayWorkHoursMth = (Label)getView().getControl("lbldayworkhoursmth");
        lblDayWorkHoursMth.setText(dayWorkHoursMth);
        Label lblWorkOvertimeMth = (Label)getView().getControl("lblovertimemth");
        lblWorkOvertimeMth.setText(workOvertimeMth);
        Label lblDayOffMth = (Label)getView().getControl("lbldayoffmth");
        lblDayOffMth.setText(dayOffMth);
        Label lblAboveWorkHoursMth = (Label)getView().getControl("lblaboveworkmth");
        lblAboveWorkHoursMth.setText(aboveWorkHours);
        Label lblAboveWorkOverTimeMth = (Label)getView().getControl("lblaboveovertimemth");
        lblAboveWorkOverTimeMth.setText(aboveOvertime);
        Label lblDescent = (Label)getView().getControl("lbldescent");
        lblDescent.setText(descentPercent);
        // The panel is hidden first and shown only when descent is non-empty, which happens only
        // when the current month's workhoursaday is below the previous month's.
        getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapwarn"});
        if(!"".equals(descentPercent)) {
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapwarn"});
        }

    }

    /**
     * 查询指定人员当月、前一个月早下班、加班、双休数据及同期对比、超同期对比情况
     */
    private Map<String,Object> queryAttendanceTheMonthInfo(Long personId) {
        // 考勤数据实体、月份、字段
        String entityName = "hers_attendance_data";
        // The filters below compare the month field with this number alone; no year condition is
        // added.
        int curMonth = HRDateTimeUtils.getMonth(new Date());
        // 查询字段
        String fields = "workhoursaday,overtimeamonth,dayoffamonth";
        QFilter idFilter = new QFilter("person.id", "=", personId);
        QFilter mthFilter = new QFilter("month", "=", curMonth);
        QFilter[] filters = new QFilter[] {idFilter, mthFilter};
        // 结果map存放的key值
        String mapKeys = "dayworkhoursmth,workovertimemth,dayoffmth";
        Map<String,Object> result = queryAttendanceByMonth(entityName, fields, filters,
                mapKeys);//查询个人当月早下班、加班、双休数据
        if(result == null) {
            return result;
        }
        // Kept as a number for the drop calculation and for the comparison across all persons.
        BigDecimal dayWorkHoursMth = new BigDecimal((String)result.get("dayworkhoursmth"));
        // 将当月数据原样返回
        Map<String,Object> retMap = new HashMap<String,Object>(result);
        // 查询上月绩效早下班频次
        QFilter lastMthFilter = new QFilter("month", "=", curMonth == 1 ? 12 : curMonth - 1);
        filters = new QFilter[] {idFilter, lastMthFilter};
        // queryAttendanceByMonth fills every key with "0" when no row exists, so the parse below
        // always has a string to parse.
        result = queryAttendanceByMonth(entityName, fields, filters,
                mapKeys);//查询个人上月早下班、加班、双休数据
        BigDecimal dayWorkHoursLastMth = new BigDecimal((String)result.get("dayworkhoursmth"));
        // Only a fall gives a percentage. With last month 4.0 and this month 3.0, the difference
        // 1.0 divided by 4.0 is 0.25, which the percent format shows as "25%". Equal or higher
        // values store an empty string.
        if((dayWorkHoursLastMth.doubleValue() - dayWorkHoursMth.doubleValue()) > 0) {
            //本月早退超越上月时，计算下降占比
            BigDecimal difference = dayWorkHoursLastMth.subtract(dayWorkHoursMth);
            BigDecimal descentPercent = difference.divide(dayWorkHoursLastMth, 2, BigDecimal.ROUND_HALF_UP);
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            retMap.put("descent", percentInstance.format(descentPercent));
        } else {
            retMap.put("descent", "");
        }
        // 查询当月全部人的绩效早下班频次
        filters = new QFilter[] {mthFilter};
        fields = "person.id,workhoursaday";
        String orderBy = "workhoursaday desc";
        String mapKey = "aboveworkhoursmth";
        Map<String,Object> aboveWorkHoursMap = queryAttendanceAboveInfo(entityName, fields, filters, orderBy,
                dayWorkHoursMth, mapKey);//查询个人当月早下班数据同期对比、超同期对比
        retMap.putAll(aboveWorkHoursMap);
        // 查询当月全部人的绩效加班
        fields = "person.id,overtimeamonth";
        orderBy = "overtimeamonth desc";
        mapKey = "aboveworkovertimemth";
        // The person's overtime is read back from retMap as the formatted string that
        // queryAttendanceByMonth stored.
        BigDecimal perOverTime = new BigDecimal((String)retMap.get("workovertimemth"));
        Map<String,Object> aboveOverTimeMap = queryAttendanceAboveInfo(entityName, fields, filters, orderBy,
                perOverTime, mapKey);//查询个人当月加班数据同期对比、超同期对比
        retMap.putAll(aboveOverTimeMap);
        return retMap;
    }

    /**
     * 查询指定时间段考勤数据
     */
    private Map<String,Object> queryAttendanceByMonth(String entityName, String fields, QFilter[] filters,
                                                      String mapKeys) {
        // Reads a single row and maps its fields to the result keys by position, so fields and
        // mapKeys need the same count and order.
        Map<String,Object> retMap = new HashMap<String,Object>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject dynamicObject = serviceHelper.queryOne(fields, filters);
        String[] keys = mapKeys.split(",");
        String[] fieldKeys = fields.split(",");
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Values are formatted with at most one fraction digit, so 7.36 becomes "7.4".
        numberFormat.setMaximumFractionDigits(1);
        if(dynamicObject != null) {
            int len = keys.length;
            for(int i = 0; i < len; i++) {
                BigDecimal decimal = dynamicObject.getBigDecimal(fieldKeys[i]);
                // A null field and a missing row both give "0", so every key is present in the
                // returned map.
                if(decimal != null) {
                    retMap.put(keys[i], numberFormat.format(decimal));
                } else {
                    retMap.put(keys[i], "0");
                }
            }
        } else {
            for (String key : keys) {
                retMap.put(key, "0");
            }
        }
        return retMap;
    }

    /**
     * 查询全部人在当前时间的同期对比、超同期对比数据
     */
    private Map<String,Object> queryAttendanceAboveInfo(String entityName, String fields, QFilter[] filters,
                                                        String orderBys, BigDecimal compareField, String mapKey) {
        // The compared value is always taken from the last listed field, so fields must end with
        // the measure. The sort order does not change the count.
        Map<String,Object> retMap = new HashMap<String,Object>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = serviceHelper.query(fields, filters, orderBys);
        String[] strings = fields.split(",");
        if(dynamicObjects != null && dynamicObjects.length != 0) {
            int aboveCount = 0;
            for(DynamicObject object : dynamicObjects) {
                BigDecimal decimal = object.getBigDecimal(strings[strings.length - 1]);
                // Values equal to the person's own count as at or above, so the person's own row,
                // when present, is never counted as below.
                if(decimal.doubleValue() >= compareField.doubleValue()) {
                    aboveCount++;
                }
            }
            // 以少数来计算超过了多少人
            int allCount = dynamicObjects.length;
            BigDecimal above = new BigDecimal(allCount - aboveCount);
            BigDecimal all = new BigDecimal(allCount);
            // With 10 rows of which 3 are at or above, 7 / 10 gives 0.700, which the format shows
            // as "70.0%" with exactly one fraction digit.
            BigDecimal percent = above.divide(all, 3, BigDecimal.ROUND_HALF_UP);
            NumberFormat format = NumberFormat.getPercentInstance();
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);
            retMap.put(mapKey, format.format(percent));
        } else {
            // A month without rows yields "0" with no percent sign.
            retMap.put(mapKey, "0");
        }
        return retMap;
    }

    @Override
    public void click(EventObject evt) {
        // Only Vector sources are handled. The vectorap key hides the warning panel until the form
        // binds data again.
        if(evt.getSource() instanceof Vector) {
            Vector vector = (Vector)evt.getSource();
            String vectorName = vector.getKey();
            switch(vectorName) {
                case "vectorap":
                    getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapwarn"});
                    break;
                default:
            }
        }
    }
}
