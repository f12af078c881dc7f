/*
 * Shows one person's job grade history as a stacked horizontal bar chart and their latest
 * organisation assignments as a timeline of label panels, and fills both before the form binds
 * data. beforeBindData runs setJobGradeTrend and then setPosition. Each one looks up the person
 * through PersonInitHelper and queries its own entity newest first, so only the three or four most
 * recent records are used. Both use formaterDateString for year-and-month text. Both treat an end
 * date found in the localized 2199年12月31日 text as open-ended and show it as 至今. Chart labels and
 * tooltips are JavaScript formatter templates whose placeholders are replaced by array literals
 * built with appendData.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.formplugin.web.file.employee.rp.EmpjobrelRpOpenPlugin;

/**
 * 组织任职任免异动信息回显插件类
 */
public class DepposorgrelRpOpenPlugin extends HRDynamicFormBasePlugin {

    /**
     * 直方图最大输出个数
     */
    private static final int HISTOGRAM_MAXLENGTH = 3;
    /**
     * 右侧时间轴和历史信息最大输出个数
     */
    private static final int RIGHTLIST_MAXLENGTH = 4;
    /**
     * 空格对应的acsii
     */
    private static final int BLANK_ASCII = 32;
    /**
     * 直方图条形图长度
     */
    private static final int barLength = 20;
    /**
     * 直方图日期占用宽度
     */
    private static final int xUnitLength = 10;
    /**
     * 直方图条形图标签格式化
     */
    private static final String SERIESCONTENT = "function(param){if(param.dataIndex===0){return 'placeholder0';} "
            + "if(param.dataIndex==1){return 'placeholder1';}if(param.dataIndex==2){return 'placeholder2'}}";
    /**
     * 直方图时间字符串素格式化
     */
    private static final String DATEFUNCTION = "function(value,i){var data=placeholder;return data[i];}";
    /**
     * 直方图有关变量
     */
    private static final String PLACEHOLDER = "placeholder";
    /**
     * Record field names read as text; the text is split at the first space so that only the part
     * before it reaches formaterDateString.
     */
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    /**
     * Months per year, used by getServiceLength to turn a year and month into a running month
     * count.
     */
    private static final int INT_TWELVE = 12;

    // 人员岗位任职记录相关字段
    private static final String EMPJOBREL_FIELD = "joblevel,startdate,enddate,job";
    /**
     * Fields read from hers_emporgrelall for the timeline; servicelength is shown as stored and is
     * not recomputed with getServiceLength.
     */
    private static final String EMPPOSORGRELALL_FIELD = "servicelength,job,startdate,enddate,adminorg";

    /**
     * Builds the chart first and then the timeline; the two steps share no state, but each queries
     * by the same person id.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setJobGradeTrend();
        setPosition();
    }

    /**
     * 设置职级变化趋势
     */
    private void setJobGradeTrend() {
        // 根据人员id初始化需要显示的信息
        String personId = String.valueOf(PersonInitHelper.initPersonId());

        // 根据人员查询需要显示的岗位信息
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empjobrel");
        // Sorted newest first, so indexes 0 to dataLength-1 are the latest records; the loop below
        // walks them backwards so bars, y categories and x labels run oldest first.
        DynamicObject[] totalData = serviceHelper.query(EMPJOBREL_FIELD, new QFilter[]{new QFilter("person", "=", personId)},
                "startdate desc");

        // 直方图中y轴标注
        List<String> jobLevelList = new ArrayList<>();
        // x轴显示的日期
        List<String> showDateList = new ArrayList<>();
        // 若数据长度为0，不显示图表，直接返回
        if (totalData.length == 0) {
            // With no records the chart panel is hidden and no chart options are set at all.
            getView().setVisible(Boolean.FALSE, "predictpanel");
            return;
        }

        // Capped at three because SERIESCONTENT only has label branches for data indexes 0, 1 and
        // 2.
        int dataLength = totalData.length >= HISTOGRAM_MAXLENGTH ? HISTOGRAM_MAXLENGTH : totalData.length;

        // 选择数据并展示
        String compareDate = "";
        // Holds, for each bar, the invisible offset stacked in front of it; entry j is derived
        // from entry j-1, so bars must be added in chronological order.
        List<Integer> helpData = new ArrayList<>();
        List<String> jobNameList = new ArrayList<>(dataLength);
        List<String> serviceLengthList = new ArrayList<>(dataLength);
        int j = 0;
        // Worked trace for three records that follow each other without gaps: offsets become 10,
        // 30, 50 and the x labels become "", s0, "", e0, "", e1, "", e2, "".
        for (int i = dataLength - 1; i >= 0; i--) {
            // 取出职级
            String jobLevel = totalData[i].getString("joblevel.name");

            // A record without a job level still gets an empty y category, so categories stay
            // aligned with bar indexes.
            if (jobLevel == null) {
                jobLevelList.add("");
            } else {
                jobLevelList.add(jobLevel);
            }
            jobNameList.add(totalData[i].getString("job.name"));
            // For example a stored start date whose part before the space is 2020-03-05 becomes
            // 2020年3月.
            String startDate = formaterDateString(HRStringUtils.split(totalData[i].getString(STARTDATE), BLANK_ASCII)[0]);
            String endDate = formaterDateString(HRStringUtils.split(totalData[i].getString(ENDDATE), BLANK_ASCII)[0]);

            // 取出服务时长
            String serviceLength;
            // The end text holds only year and month, so it is matched by containment against the
            // localized sentinel; open-ended records are measured up to the current time.
            if (ResManager.loadKDString("2199年12月31日", "DepposorgrelRpOpenPlugin_0",
                    "hr-hers-formplugin", new Object[0]).contains(endDate)) {

                serviceLength = getServiceLength(totalData[i].getDate("startdate"), new Date());
            } else {
                serviceLength = getServiceLength(totalData[i].getDate("startdate"), totalData[i].getDate("enddate"));
            }
            serviceLengthList.add(serviceLength);

            // First bar: labels fill ticks 0 to 3 as "", start, "", end, and an offset of 10 plus
            // a bar length of 20 makes the bar span 10 to 30, so its start sits on tick 1 and its
            // end on tick 3.
            if ("".equals(compareDate)) {
                // 显示的第一个日期（x轴）
                showDateList.add("");
                showDateList.add(startDate);
                showDateList.add("");

                if (ResManager.loadKDString("2199年12月31日", "DepposorgrelRpOpenPlugin_0",
                        "hr-hers-formplugin", new Object[0]).contains(endDate)) {
                    showDateList.add(ResManager.loadKDString("至今", "DepposorgrelRpOpenPlugin_1",
                            "hr-hers-formplugin", new Object[0]));
                } else {
                    showDateList.add(endDate);
                }
                compareDate = endDate;
                // 该柱形前的间隔数（build过渡柱形）。位数和第一个日期有关（x轴）
                helpData.add(xUnitLength);
            } else {
                // 当前开始日期等于之前的结束日期，同时属于新增的节点
                if (startDate.equals(compareDate)) {
                    // Contiguous record: its start shares the previous end tick, so only two ticks
                    // are added; after an offset of 10 the next offset is 30, the bar spans 30 to
                    // 50 and the end label lands on tick 5.
                    showDateList.add("");
                    if (ResManager.loadKDString("2199年12月31日", "DepposorgrelRpOpenPlugin_0",
                            "hr-hers-formplugin", new Object[0]).contains(endDate)) {
                        showDateList.add(ResManager.loadKDString("至今", "DepposorgrelRpOpenPlugin_1",
                                "hr-hers-formplugin", new Object[0]));
                    } else {
                        showDateList.add(endDate);
                    }
                    helpData.add(helpData.get(j - 1) + barLength);
                } else {
                    // Gap between records: the bar gets its own start tick, so the offset jumps
                    // one extra unit; after an offset of 10 the next offset is 40, with the start
                    // label at 40 and the end label at 60.
                    showDateList.add(startDate);
                    showDateList.add("");
                    if (ResManager.loadKDString("2199年12月31日", "DepposorgrelRpOpenPlugin_0",
                            "hr-hers-formplugin", new Object[0]).contains(endDate)) {
                        showDateList.add(ResManager.loadKDString("至今", "DepposorgrelRpOpenPlugin_1",
                                "hr-hers-formplugin", new Object[0]));
                    } else {
                        showDateList.add(endDate);
                    }
                    helpData.add(helpData.get(j - 1) + barLength + xUnitLength);
                }
                compareDate = endDate;
            }
            j++;
        }
        // Blank label for the tick after the last end date.
        showDateList.add("");

        // 设定直方图（图表是通过参数设定的，所以要在直方图显示前设置好）
        Control barChart = this.getControl("barchartap");
        // If the control is not a BarChart, the lists built above go unused and nothing is drawn.
        if (barChart instanceof BarChart) {
            BarChart histogramChart = (BarChart) barChart;

            // 不显示图例
            histogramChart.setShowLegend(false);
            // 显示最上方
            histogramChart.setLegendAlign(XAlign.center, YAlign.top);

            // 设定x轴、y轴标注
            Axis y = histogramChart.createYAxis(ResManager.loadKDString("职级", "DepposorgrelRpOpenPlugin_2",
                    "hr-hers-formplugin", new Object[0]), jobLevelList);
            Axis x = histogramChart.createXAxis(ResManager.loadKDString("日期", "DepposorgrelRpOpenPlugin_3",
                    "hr-hers-formplugin", new Object[0]));

            // 设定x轴显示
            Map<String, Object> data = new HashMap<>();

            // The labels become a JavaScript array literal placed into DATEFUNCTION, so tick
            // number i shows showDateList[i].
            String showDate = appendData(showDateList);

            String showDateString = HRStringUtils.replaceIgnoreCase(DATEFUNCTION, PLACEHOLDER, showDate);

            data.put("formatter", showDateString);
            // A value axis lets the offsets and bar lengths, in units of 10, map straight onto
            // ticks, while the y axis carries the job level categories.
            x.setPropValue("type", "value");
            x.setPropValue("axisLabel", data);

            Map<String, Object> axisLine = new HashMap<>();
            String[] symbolArr = {"none", "arrow"};
            axisLine.put("symbol", symbolArr);
            x.setPropValue("axisLine", axisLine);
            y.setPropValue("axisLine", axisLine);

            Map<String, Object> splitLine = new HashMap<>();
            splitLine.put("show", Boolean.FALSE);
            x.setPropValue("splitLine", splitLine);

            Map<String, Object> axisTick = new HashMap<>();
            axisTick.put("show", Boolean.FALSE);
            x.setPropValue("axisTick", axisTick);
            y.setPropValue("axisTick", axisTick);

            List<Object> axisList = new ArrayList<>();
            axisList.add("xAxis");
            axisList.add("0");
            axisList.add("axisLabel");
            axisList.add("formatter");
            // Listed with addFuncPath because the option at xAxis/0/axisLabel/formatter holds
            // JavaScript source rather than a plain value.
            histogramChart.addFuncPath(axisList);

            // x轴刻度间隔
            x.setInterval(xUnitLength);

            // 创建序列
            BarSeries helpSeries = histogramChart.createSeries(ResManager.loadKDString("辅助",
                    "DepposorgrelRpOpenPlugin_4", "hr-hers-formplugin", new Object[0]));
            BarSeries majorSeries = histogramChart.createSeries(ResManager.loadKDString("职级时长",
                    "DepposorgrelRpOpenPlugin_5", "hr-hers-formplugin", new Object[0]));
            // Series are indexed in creation order: helper 0, major 1, placeholder 2; the function
            // paths below refer to index 1, the major series.
            BarSeries placeholderSeries = histogramChart.createSeries("");

            histogramChart.setShowTooltip(true);

            // 隐藏辅助堆叠数据，在该数据前加占位符
            helpSeries.setName("");
            helpSeries.setStack(ResManager.loadKDString("总量", "DepposorgrelRpOpenPlugin_6",
                    "hr-hers-formplugin", new Object[0]));

            // 辅助序列数据
            Integer[] helpArray = new Integer[dataLength];
            // The helper series is transparent and unnamed, so it only pushes the visible bar
            // along the value axis.
            helpSeries.setData(helpData.toArray(helpArray));
            helpSeries.setColor("rgba(0,0,0,0)");
            helpSeries.setBarWidth("25");

            // 设定直方图的显示
            List<Integer> majorList = new ArrayList<>(dataLength);
            // Every visible bar has the same length, barLength, whatever the real duration; the
            // real duration appears only in the tooltip.
            for (int i = 0; i < dataLength; i++) {
                majorList.add(barLength);
            }
            majorSeries.setName(ResManager.loadKDString("职级时长", "DepposorgrelRpOpenPlugin_5",
                    "hr-hers-formplugin", new Object[0]));
            majorSeries.setStack(ResManager.loadKDString("总量", "DepposorgrelRpOpenPlugin_6",
                    "hr-hers-formplugin", new Object[0]));
            Integer[] majorData = new Integer[dataLength];
            majorSeries.setData(majorList.toArray(majorData));
            majorSeries.setBarWidth("50");

            // 直方图颜色及标签格式化
            majorSeries.setColor("new echarts.graphic.LinearGradient(0, 0, 1, 0, [{offset: 0, color: '#B177FF' },"
                    + "{offset: 1, color: '#828FFF'}], false)");
            Label histogramLabel = new Label();
            histogramLabel.setShow(true);
            histogramLabel.setPosition(Position.inside);
            histogramLabel.setFontSize("15");
            histogramLabel.setColor("#ffffff");

            // Replaces placeholder0 to placeholder2 with escaped job names in chronological order,
            // so data index i shows the name for bar i; the text null becomes a space, and an
            // empty name becomes ''.
            String seriesFormatter = SERIESCONTENT;
            for (int i = 0; i < jobNameList.size(); i++) {
                String newJobName = "";
                if (!HRStringUtils.isEmpty(jobNameList.get(i))) {
                    String jobName = jobNameList.get(i);
                    newJobName = EmpjobrelRpOpenPlugin.escapeJsString(jobName.replaceAll("null", " "));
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

            // 浮动框提示
            List<String> paramList = new ArrayList<>();
            // Three JavaScript arrays indexed by the hovered row's data index: level, service
            // length and job name, in bar order.
            paramList.add(appendData(jobLevelList));
            paramList.add(appendData(serviceLengthList));
            paramList.add(appendData(jobNameList));

            // 浮动框格式化，<br />换行
            String tipsFormatter = ResManager.loadKDString("function (params) {var level = placeholder0;var date = placeholder1;var job = placeholder2;return "
                            + "'职级：' + level[params[0].dataIndex] + '<br />' + '职级时长：' + date[params[0].dataIndex]"
                            + " + '<br />' + '职位：' + job[params[0].dataIndex];}",
                    "DepposorgrelRpOpenPlugin_7", "hr-hers-formplugin", new Object[0]);
            // Fills placeholder0 to placeholder2 of the tooltip template; the word null, which
            // appendData writes for missing values, is turned into a space.
            for (int i = 0; i < paramList.size(); i++) {

                String newParam = "";
                if (!HRStringUtils.isEmpty(paramList.get(i))) {
                    String param = paramList.get(i);
                    newParam = param.replaceAll("null", " ");
                }
                tipsFormatter = HRStringUtils.replace(tipsFormatter, PLACEHOLDER + i, newParam);
            }
            List<Object> tipList = new ArrayList<>();
            Map<String, Object> axisPointType = new HashMap<>();
            axisPointType.put("type", "none");
            histogramChart.addTooltip("axisPointer", axisPointType);
            // An axis trigger passes params as an array, which is why the template reads
            // params[0].dataIndex.
            histogramChart.addTooltip("trigger", "axis");
            histogramChart.addTooltip("formatter", tipsFormatter);
            tipList.add("tooltip");
            tipList.add("formatter");
            histogramChart.addFuncPath(tipList);

            // 给序列设定显示
            majorSeries.setLabel(histogramLabel);

            // 给placeholder序列填充对应的数据
            List<Integer> placeDataList = new ArrayList<>(dataLength);
            // Only the newest bar gets a trailing segment of one tick width; with three records
            // the data is 0, 0, 10.
            for (int i = 0; i < dataLength - 1; i++) {
                placeDataList.add(0);
            }
            placeDataList.add(xUnitLength);
            Integer[] placeData = new Integer[dataLength];
            placeholderSeries.setColor("#ffffff");
            placeholderSeries.setData(placeDataList.toArray(placeData));
            placeholderSeries.setStack(ResManager.loadKDString("总量", "DepposorgrelRpOpenPlugin_6",
                    "hr-hers-formplugin", new Object[0]));

            // Bound only after every series and function path is configured.
            histogramChart.bindData(null);
        }
    }

    /**
     * 设置构成演变历史记录
     */
    private void setPosition() {
        // 根据人员id初始化需要显示的信息
        String personId = String.valueOf(PersonInitHelper.initPersonId());

        // 根据人员查询需要显示的岗位信息
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_emporgrelall");
        // Newest first, so panel set 1 shows the most recent record.
        DynamicObject[] persons = serviceHelper.query(EMPPOSORGRELALL_FIELD,
                new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");


        // With no records all four panel sets, rightpanelap1 to rightpanelap4, are hidden.
        if (persons.length == 0) {
            for (int i = 1; i < 5; i++) {
                getView().setVisible(Boolean.FALSE, "rightpanelap" + i);
            }
            return;
        }

        // 最多展示4条
        int dataLength = persons.length >= RIGHTLIST_MAXLENGTH ? RIGHTLIST_MAXLENGTH : persons.length;

        // 设置时间轴上信息
        for (int i = 1; i <= dataLength; i++) {
            // 设置起止日期
            kd.bos.form.control.Label startdate = (kd.bos.form.control.Label) getView().getControl("startdateap" + i);
            startdate.setText(formaterDateString(HRStringUtils.split(persons[i - 1].getString(STARTDATE), BLANK_ASCII)[0]));

            kd.bos.form.control.Label enddate = (kd.bos.form.control.Label) getView().getControl("enddateap" + i);
            String endDateFormat = formaterDateString(HRStringUtils.split(persons[i - 1].getString(ENDDATE), BLANK_ASCII)[0]);
            // Same open-ended test as in the chart: an end date that matches the sentinel is shown
            // as 至今.
            if (ResManager.loadKDString("2199年12月31日", "DepposorgrelRpOpenPlugin_0",
                    "hr-hers-formplugin", new Object[0]).contains(endDateFormat)) {
                enddate.setText(ResManager.loadKDString("至今", "DepposorgrelRpOpenPlugin_1",
                        "hr-hers-formplugin", new Object[0]));
            } else {
                enddate.setText(endDateFormat);
            }


            // 设置职位
            kd.bos.form.control.Label job = (kd.bos.form.control.Label) getView().getControl("jobap" + i);
            job.setText(persons[i - 1].getString("job"));

            // 设置组织
            kd.bos.form.control.Label adminOrg = (kd.bos.form.control.Label) getView().getControl("adminorgap" + i);
            adminOrg.setText(persons[i - 1].getString("adminorg"));

            // 设置服务时长
            kd.bos.form.control.Label serviceLength = (kd.bos.form.control.Label) getView()
                    .getControl("servicelengthap" + i);
            serviceLength.setText(persons[i - 1].getString("servicelength"));
        }

        // 设置时间轴左侧多出来的一根线的长度
        if (dataLength < RIGHTLIST_MAXLENGTH) {
            for (int i = dataLength + 1; i <= RIGHTLIST_MAXLENGTH; i++) {
                getView().setVisible(Boolean.FALSE, "rightpanelap" + i);
                updateLabel("lineap" + (i - 1));
            }
        }
    }


    /**
     * 设置展示label信息
     *
     * @param key 控件标识
     */
    private void updateLabel(String key) {
        // Builds replacement metadata for an existing label, 1px wide, 31px tall and white, and
        // pushes it to the view under the same key.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setWidth(new LocaleString("1px"));
        labelAp.setHeight(new LocaleString("31px"));
        labelAp.setBackColor("#ffffff");
        this.getView().updateControlMetadata(key, labelAp.createControl());

    }

    /**
     * 获取服务时长
     *
     * @param startDate 开始日期
     * @param endDate   结束日期，为空时取当前时间
     * @return 服务时长
     */
    private String getServiceLength(Date startDate, Date endDate) {
        // Only year and month count, days are ignored; a null end falls back to the current GMT
        // date.
        if (endDate == null) {
            endDate = HRDateTimeUtils.getGMTDate();
        }
        BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
        BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));

        BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
        BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));

        // Example: a start in November 2019 and an end in February 2021 give 2019*12+11 and
        // 2021*12+2, a difference of 15 months.
        BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
        BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);

        BigDecimal month = endSumMonth.subtract(startSumMonth);
        // Integer division splits the month count: 15 becomes 1 year and 3 months, giving 1年3个月.
        int serviceYear = month.intValue() / INT_TWELVE;
        int serviceMonth = month.intValue() - serviceYear * INT_TWELVE;

        String serviceTime;
        // Under a year only months are shown, so the same month gives 0个月; otherwise months always
        // follow the years, as in 2年0个月.
        if (serviceYear == 0) {
            serviceTime = serviceMonth + ResManager.loadKDString("个月", "DepposorgrelRpOpenPlugin_8",
                    "hr-hers-formplugin", new Object[0]);
        } else {
            serviceTime = serviceYear + ResManager.loadKDString("年", "DepposorgrelRpOpenPlugin_9",
                    "hr-hers-formplugin", new Object[0]) + serviceMonth
                    + ResManager.loadKDString("个月", "DepposorgrelRpOpenPlugin_8",
                    "hr-hers-formplugin", new Object[0]);
        }

        return serviceTime;
    }

    /**
     * 将集合中所有数据转换成一个字符串
     * list的格式是['string0','string1','string2',...]
     *
     * @param list 数据集合
     * @return 拼接后的字符串，集合为空时返回空字符串
     */
    private String appendData(List<String> list) {
        StringBuilder sb = new StringBuilder();
        StringBuilder returnData = new StringBuilder();
        if (list == null || list.size() <= 0) {
            return returnData.toString();
        }
        sb.append('[');
        for (String s : list) {
            sb.append('\'');
            // Values are escaped for JavaScript before quoting; a null element is written as the
            // text null.
            sb.append(s == null ? "null" : EmpjobrelRpOpenPlugin.escapeJsString(s));
            sb.append('\'');
            sb.append(',');
        }
        // Drops the trailing comma: a list of a and b gives ['a','b'].
        returnData.append(sb.substring(0, sb.length() - 1));
        returnData.append(']');

        return returnData.toString();
    }

    /**
     * 获取格式化后的日期字符串
     *
     * @param dateString 需要格式化的日期字符串
     * @return 格式化的日期字符串
     */
    private String formaterDateString(String dateString) {
        // Input must be exactly yyyy-MM-dd, or parsing throws; 2021-07-15 gives 2021年7月, with no
        // zero padding on the month and no day.
        LocalDate parseLocalDate = LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        StringBuilder sb = new StringBuilder();
        sb.append(parseLocalDate.getYear())
                .append(ResManager.loadKDString("年", "DepposorgrelRpOpenPlugin_9",
                        "hr-hers-formplugin", new Object[0]))
                .append(parseLocalDate.getMonthValue())
                .append(ResManager.loadKDString("月", "DepposorgrelRpOpenPlugin_10",
                        "hr-hers-formplugin", new Object[0]));
        return sb.toString();
    }
}
