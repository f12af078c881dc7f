/*
 * Draws a job-level timeline chart for one person from their latest job-relation rows.
 * setJobGradeTrend reads up to three rows sorted newest first, then walks them oldest first to
 * build parallel lists of level, job name, service length, axis labels and bar offsets. It writes
 * these into a bar chart whose three stacked series form floating bars along a numeric date axis.
 * Text that goes into chart scripts passes through appendData and escapeJsString, and
 * formaterDateString shortens dates to year-month before they are compared or shown.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 人员附表-职位信息-报表页面打开插件类。
 *
 */
public class EmpjobrelRpOpenPlugin extends HRDynamicFormBasePlugin {

    /**
     * Number of rows charted; it matches the three label slots, placeholder0 to placeholder2, in
     * SERIESCONTENT.
     */
    private static final int HISTOGRAM_MAXLENGTH = 3;

    /**
     * ASCII space, used to cut the time part off a date string.
     */
    private static final int BLANK_ASCII = 32;

    /**
     * Axis units that each job bar spans. xUnitLength is both the spacing between axis labels and
     * the gap left before a bar.
     */
    private static final int barLength = 20;

    private static final int xUnitLength = 10;

    /**
     * Label script for the job bars. It returns one job name per bar index 0 to 2, once each
     * placeholderN is replaced by the escaped job name of row N.
     */
    private static final String SERIESCONTENT =
        "function(param){if(param.dataIndex===0){return 'placeholder0';} if(param.dataIndex==1){return 'placeholder1';}if(param.dataIndex==2){return 'placeholder2'}}";

    /**
     * Axis label script. Once placeholder is replaced by an array literal of label texts, the i-th
     * axis label shows data[i].
     */
    private static final String DATEFUNCTION =
        "function(value,i){var data=placeholder;return data[i];}";

    private static final String PLACEHOLDER = "placeholder";

    private static final String STARTDATE = "startdate";

    private static final String ENDDATE = "enddate";

    private static final int INT_TWELVE = 12;

    /**
     * The chart reads joblevel.name and job.name from these reference fields.
     */
    private static final String EMPJOBREL_FIELD = "joblevel,startdate,enddate,job";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setJobGradeTrend();
    }

    private void setJobGradeTrend() {
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        HRBaseServiceHelper serviceHelper =new HRBaseServiceHelper("hers_empjobrel");
        // Rows are sorted newest first, so the first HISTOGRAM_MAXLENGTH rows are the latest
        // assignments. With no rows, the chart is left unset.
        DynamicObject[] totalData = serviceHelper.query(EMPJOBREL_FIELD, new QFilter[]{new QFilter("person", "=", personId)},STARTDATE+" desc");
        if (totalData.length == 0) {
            return;
        }
        int dataLength = totalData.length;
        if (dataLength >= HISTOGRAM_MAXLENGTH) {
            dataLength = HISTOGRAM_MAXLENGTH;
        }
        List<String> jobLevelList = new ArrayList<>();
        List<String> showDateList = new ArrayList<>();
        List<String> jobNameList = new ArrayList<>(dataLength);
        List<String> serviceLengthList = new ArrayList<>(dataLength);
        String compareDate = "";
        List<Integer> helpData = new ArrayList<>();
        int j = 0;
        // Walks the selected rows from oldest to newest, so list index 0 and bar 0 belong to the
        // oldest of the up to three rows.
        for (int i = dataLength - 1; i >= 0; i--) {
            String jobLevel = totalData[i].getString("joblevel.name");
            // A missing level becomes an empty category, so jobLevelList stays aligned with the
            // other per-row lists.
            if (jobLevel == null) {
                jobLevelList.add("");
            } else {
                jobLevelList.add(jobLevel);
            }

            jobNameList.add(totalData[i].getString("job.name"));

            // Takes the part of the date string before the first space and shortens it to
            // year-month, so 2199-12-31 becomes 2199-12. LocalDate.parse throws if that part is
            // not in yyyy-MM-dd form.
            String startDate = formaterDateString(HRStringUtils.split(totalData[i].getString(STARTDATE), BLANK_ASCII)[0]);
            String endDate = formaterDateString(HRStringUtils.split(totalData[i].getString(ENDDATE), BLANK_ASCII)[0]);
            String serviceLength;
            // endDate is already year-month, so the open-ended date 2199-12-31 arrives as 2199-12,
            // which the contains test matches. Such rows count service up to the present moment.
            if ("2199-12-31".contains(endDate)) {
                serviceLength = getServiceLength(totalData[i].getDate(STARTDATE), new Date());
            } else {

                serviceLength = getServiceLength(totalData[i].getDate(STARTDATE), totalData[i].getDate(ENDDATE));
            }
            serviceLengthList.add(serviceLength);
            // 以下为设置 辅助图表、职级时长图表里的数据
            if ("".equals(compareDate)) {
                showDateList.add("");
                showDateList.add(startDate);
                showDateList.add("");
                if ("2199-12-31".contains(endDate)) {
                    showDateList.add(ResManager.loadKDString("至今", "EmpjobrelRpOpenPlugin_0", "hr-hers-formplugin", new Object[0]));
                }else {
                    showDateList.add(endDate);
                }
                compareDate = endDate;
                helpData.add(xUnitLength);
            } else {
                // 需要判断当前行数据的startdate是否等于上一条数据的enddate
                if (startDate.equals(compareDate)) {
                    // A row that starts in the month the previous row ended shares that label. Its
                    // offset is the previous offset plus 20, e.g. 10 + 20 = 30, so its bar spans
                    // 30 to 50 and adds only a blank tick at 40 and an end tick at 50.
                    showDateList.add("");
                    if ("2199-12-31".contains(endDate)) {
                        showDateList.add(ResManager.loadKDString("至今", "EmpjobrelRpOpenPlugin_0", "hr-hers-formplugin", new Object[0]));
                    }else {
                        showDateList.add(endDate);
                    }
                    // j counts the rows already processed, so helpData.get(j - 1) is the previous
                    // row's offset. It always exists here because the first row takes the other
                    // branch.
                    helpData.add(helpData.get(j - 1) + barLength);
                } else {
                    // With a gap, one extra unit is left before the bar: offset 10 + 20 + 10 = 40,
                    // a bar from 40 to 60, and ticks for start, blank and end at 40, 50 and 60.
                    showDateList.add(startDate);
                    showDateList.add("");
                    if ("2199-12-31".contains(endDate)) {
                        showDateList.add(ResManager.loadKDString("至今", "EmpjobrelRpOpenPlugin_0", "hr-hers-formplugin", new Object[0]));
                    }else {
                        showDateList.add(endDate);
                    }
                    helpData.add(helpData.get(j - 1) + barLength + xUnitLength);
                }
                compareDate = endDate;
            }
            j++;
        }
        // One trailing blank label covers the extra tick reached by the white placeholder bar on
        // the last row.
        showDateList.add("");
        Control barChart = getControl("barchartap");
        // Chart settings are applied only when barchartap is a BarChart control.
        if (barChart instanceof BarChart) {
            BarChart histogramChart = (BarChart)barChart;
            // 设置柱状图不显示图例
            histogramChart.setShowLegend(false);
            histogramChart.setLegendAlign(XAlign.center, YAlign.top);
            // 职级
            Axis y = histogramChart.createYAxis(ResManager.loadKDString("职级", "EmpjobrelRpOpenPlugin_1", "hr-hers-formplugin", new Object[0]), jobLevelList);
            // 日期
            Axis x = histogramChart.createXAxis(ResManager.loadKDString("日期", "EmpjobrelRpOpenPlugin_2", "hr-hers-formplugin", new Object[0]));
            // A value axis places bars by the numeric offsets in helpData; its labels come from
            // the formatter script rather than from those numbers.
            x.setPropValue("type", "value");
            Map<String, Object> data = new HashMap<>();
            String showDate = appendData(showDateList);
            // 设置 日期
            String showDateString = HRStringUtils.replaceIgnoreCase(DATEFUNCTION, PLACEHOLDER, showDate);
            data.put("formatter", showDateString);
            x.setPropValue("axisLabel", data);

            // 设置轴线末端的箭头
            Map<String, Object> axisLine = new HashMap<>();
            String[] symbolArr = new String[] {"none", "arrow"};
            axisLine.put("symbol", symbolArr);
            x.setPropValue("axisLine", axisLine);
            y.setPropValue("axisLine", axisLine);
            // 隐藏网格线
            Map<String, Object> splitLine = new HashMap<>();
            splitLine.put("show", Boolean.FALSE);
            x.setPropValue("splitLine", splitLine);

            // 隐藏刻度线
            Map<String, Object> axisTick = new HashMap<>();
            axisTick.put("show", Boolean.FALSE);
            x.setPropValue("axisTick", axisTick);
            y.setPropValue("axisTick", axisTick);

            // addFuncPath registers the option path of a script string. The same is done below for
            // the series-1 label formatter, the series-1 color and the tooltip formatter.
            List<Object> axisList = new ArrayList<>();
            axisList.add("xAxis");
            axisList.add("0");
            axisList.add("axisLabel");
            axisList.add("formatter");
            histogramChart.addFuncPath(axisList);

            // Ticks every 10 units match the layout of one showDateList label per 10 units.
            x.setInterval(xUnitLength);
            // The series are created in this order, so the job-duration series has index 1, the
            // index used by the registered label and color paths.
            BarSeries helpSeries = histogramChart.createSeries(ResManager.loadKDString("辅助", "EmpjobrelRpOpenPlugin_3", "hr-hers-formplugin", new Object[0]));
            BarSeries majorSeries = histogramChart.createSeries(ResManager.loadKDString("职级时长", "EmpjobrelRpOpenPlugin_4", "hr-hers-formplugin", new Object[0]));
            BarSeries placeholderSeries = histogramChart.createSeries("");


            histogramChart.setShowTooltip(true);
            helpSeries.setName("");
            // All three series share one stack name, so each row stacks its offset, then a 20-unit
            // bar, then the placeholder.
            helpSeries.setStack(ResManager.loadKDString("总量", "EmpjobrelRpOpenPlugin_5", "hr-hers-formplugin", new Object[0]));
            // The transparent offset bars leave only the job bar visible, floating at its offset.
            Integer[] helpArray = new Integer[dataLength];
            helpSeries.setData(helpData.toArray(helpArray));
            // 颜色设为透明
            helpSeries.setColor("rgba(0,0,0,0)");
            helpSeries.setBarWidth("25");
            // Every job bar has the same length, barLength, whatever the real service length; the
            // tooltip shows the real length instead.
            List<Integer> majorList = new ArrayList<>(dataLength);
            for (int i = 0; i < dataLength; i++) {
                majorList.add(barLength);
            }
            majorSeries.setName(ResManager.loadKDString("职级时长", "EmpjobrelRpOpenPlugin_4", "hr-hers-formplugin", new Object[0]));
            majorSeries.setStack(ResManager.loadKDString("总量", "EmpjobrelRpOpenPlugin_5", "hr-hers-formplugin", new Object[0]));

            Integer[] majorData = new Integer[dataLength];
            majorSeries.setData(majorList.toArray(majorData));
            majorSeries.setBarWidth("50");
            // 渐变样式
            majorSeries.setColor("new echarts.graphic.LinearGradient(0, 0, 1, 0, [{offset: 0, color: '#B177FF' },"
                + "{offset: 1, color: '#828FFF'}], false)");

            // 设置label
            Label histogramLabel = new Label();
            histogramLabel.setShow(true);
            // 设置位置在内部
            histogramLabel.setPosition(Position.inside);
            histogramLabel.setFontSize("15");
            histogramLabel.setColor("#ffffff");

            String seriesFormatter = SERIESCONTENT;

            // Each job name replaces its numbered placeholder. Names sit inside single quotes in
            // the script, so they are escaped first, and empty names leave an empty label.
            for (int i = 0; i < jobNameList.size(); i++) {
                String newJobName = "";
                if (!HRStringUtils.isEmpty(jobNameList.get(i))) {
                    String jobName = jobNameList.get(i);
                    newJobName = escapeJsString(jobName.replaceAll("null", " "));
                }
                seriesFormatter = HRStringUtils.replace(seriesFormatter, PLACEHOLDER + i, newJobName);
            }

            histogramLabel.setFormatter(seriesFormatter);
            List<Object> labelList = new ArrayList<>();
            labelList.add("series");
            labelList.add("1");
            labelList.add("label");
            labelList.add("normal");
            labelList.add("formatter");
            histogramChart.addFuncPath(labelList);
            List<Object> seriesFuncList = new ArrayList<>();
            seriesFuncList.add("series");
            seriesFuncList.add("1");
            seriesFuncList.add("itemStyle");
            seriesFuncList.add("normal");
            seriesFuncList.add("color");
            histogramChart.addFuncPath(seriesFuncList);

            // 设置 tips 提示内容
            List<String> paramList = new ArrayList<>();
            // The three arrays fill the tooltip template's level, duration and job slots in that
            // order, and params[0].dataIndex picks the hovered row from each.
            paramList.add(appendData(jobLevelList));
            paramList.add(appendData(serviceLengthList));
            paramList.add(appendData(jobNameList));
            String tipsFormatter = ResManager.loadKDString("function (params) {var level = placeholder0;var date = placeholder1;var job = placeholder2;return '职级：' + level[params[0].dataIndex] + '<br />' + '职级时长：' + date[params[0].dataIndex] + '<br />' + '职位：' + job[params[0].dataIndex];}", "EmpjobrelRpOpenPlugin_6", "hr-hers-formplugin", new Object[0]);

            for (int i = 0; i < paramList.size(); i++) {
                String newParam = "";
                if (!HRStringUtils.isEmpty(paramList.get(i))) {
                    String param = paramList.get(i);
                    // A null entry arrives here as 'null', because escapeJsString returns null and
                    // StringBuilder appends it as text. replaceAll then turns it into a blank,
                    // e.g. ['A','null'] becomes ['A',' '].
                    newParam = param.replaceAll("null", " ");
                }
                tipsFormatter = HRStringUtils.replace(tipsFormatter, PLACEHOLDER + i, newParam);
            }
            List<Object> tipList = new ArrayList<>();
            
            // 设置tip 提示鼠标悬浮时不会出现色块
            Map<String, Object> axisPointType = new HashMap<>();
            axisPointType.put("type", "none");
            
            histogramChart.addTooltip("axisPointer", axisPointType);
            histogramChart.addTooltip("trigger", "axis");
            histogramChart.addTooltip("formatter", tipsFormatter);
            tipList.add("tooltip");
            tipList.add("formatter");

            histogramChart.addFuncPath(tipList);

            majorSeries.setLabel(histogramLabel);
            // 设置堆积图中间的那条数据线的样式
            List<Integer> placeDataList = new ArrayList<>(dataLength);
            // Every row but the last gets zero; the last row gets 10 more units in white, which
            // carries the axis one tick past the final end date.
            for (int i = 0; i < dataLength - 1; i++) {
                placeDataList.add(0);
            }
            placeDataList.add(xUnitLength);
            Integer[] placeData = new Integer[dataLength];
            placeholderSeries.setColor("#ffffff");
            placeholderSeries.setData(placeDataList.toArray(placeData));
            placeholderSeries.setStack(ResManager.loadKDString("总量", "EmpjobrelRpOpenPlugin_5", "hr-hers-formplugin", new Object[0]));

            histogramChart.bindData(null);
        }
    }

    /**
     * Counts whole months from year and month only, ignoring days, and formats them as N个月 below
     * one year or as N年M个月 otherwise. For example, a start in month 11 and an end in month 2 of
     * the next year give 12 + 2 - 11 = 3, shown as 3个月; a 26-month span shows 2年2个月.
     */
    private String getServiceLength(Date startDate, Date endDate) {
        // 没有截止日期，为空，则认为是当天
        if (endDate == null) {
            endDate = HRDateTimeUtils.getGMTDate();
        }
        BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
        BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
        BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
        BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
        BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
        BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);
        BigDecimal month = endSumMonth.subtract(startSumMonth);
        int serviceYear = (month.intValue()) / (INT_TWELVE);
        int serviceMonth = month.intValue() - serviceYear * INT_TWELVE;
        String serviceTime;
        if (serviceYear == 0) {
            serviceTime = serviceMonth + ResManager.loadKDString("个月", "EmpjobrelRpOpenPlugin_7", "hr-hers-formplugin", new Object[0]);
        } else {
            serviceTime = serviceYear + ResManager.loadKDString("年", "EmpjobrelRpOpenPlugin_8", "hr-hers-formplugin", new Object[0]) + serviceMonth + ResManager.loadKDString("个月", "EmpjobrelRpOpenPlugin_7", "hr-hers-formplugin", new Object[0]);
        }
        return serviceTime;
    }

    /**
     * 把list 拼接成图表使用的字符串
     * 
     * @param list String类型的集合
     * @return String
     */
    private String appendData(List<String> list) {
        // Builds a JavaScript array literal of single-quoted, escaped strings, so the list a, b
        // gives ['a','b']. A null or empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        StringBuilder returnData = new StringBuilder();
        if (list != null && list.size() > 0) {
            sb.append('[');
            for (String s : list) {
                sb.append('\'');
                sb.append(escapeJsString(s));
                sb.append('\'');
                sb.append(',');
            }
            // The last character is the trailing comma, which is dropped before the closing
            // bracket.
            returnData.append(sb.substring(0, sb.length() - 1));
            returnData.append(']');
        }
        return returnData.toString();
    }

    /**
     * 转义字符串，使其可作为图表脚本中的字符串字面量
     *
     * @param value 原始字符串
     * @return String
     */
    public static String escapeJsString(String value) {
        // A null value is returned as is; appendData then appends it as the text null.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 将 yyyy-MM-dd格式的日期 转换为 yyyy-M 的美观格式
     * 
     * @param dateString String类型的时间
     */
    private String formaterDateString(String dateString) {
        // Parsing requires the exact yyyy-MM-dd form and throws DateTimeParseException otherwise.
        // The month is written without padding, so months below 10 lose their leading zero.
        LocalDate parseLocalDate = LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        StringBuilder sb = new StringBuilder();
        sb.append(parseLocalDate.getYear());
        sb.append('-');
        sb.append(parseLocalDate.getMonthValue());
        return sb.toString();
    }
}
