/*
 * Builds a personal transfer-work summary for the current user on a worktable form: a twelve-month
 * point-line chart of transfer person-times, plus a row of sentence panels covering days of
 * service, this year's total, the busiest month with its share, and a comparison with last year.
 * Every figure comes from hers_transfersummary records filtered to the current user as operator
 * and to an earlyoptime range, with billpersonnum summed in getPersonTime. loadCustomControlMetas
 * builds the panel metadata, and beforeBindData fills or hides the chart and sets the
 * encouragement label. Each of these first recomputes this year's total into currYearNum, which
 * the panel builders read. getWorkMonthResult must run before getWorkRatioResult, because it
 * stores the busiest month's count in moreMonthNum.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.EncourageTitleUtils;

/**
 * <h1> 转岗事务工作台中的周期性工作总结信息 </h1>
 *
*/
public class TransferReportPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(TransferReportPlugin.class);
    private static final String KEY_POINT_LINE_CHARTAP = "pointlinechartap";
    private static final String KEY_LBLENCOURAGETITLE = "lblencouragetitle";
    private static final String KEY_TIME = "time";
    private static final String KEY_NUM = "num";
    private static final String KEY_MONTH = "month";
    private static final String KEY_RATIO = "ratio";
    private static final String KEY_MULTIPLE = "multiple";
    private static final String KEY_NOWORK = "nowork";
    private static final String KEY_FLEX = "flex";
    private static final String KEY_LBL = "lbl";
    private static final String KEY_IMG = "img";
    /**
     * Count for the busiest month of the current year; written only by getWorkMonthResult and read
     * by getWorkRatioResult, so it stays 0 until the month panel has been built.
     */
    private int moreMonthNum = 0;
    /**
     * This year's person-time total for the current user, refreshed at the start of both
     * beforeBindData and loadCustomControlMetas; a value of 0 switches the form into its
     * empty-state layout.
     */
    private int currYearNum = 0;
    private static final String FONT_COLOR = "#666666";
    private static final String IMG_NOWORK = "/images/pc/emotion/emotional_empty_120_120.png";

    /**
     * When the user has no transfer person-times this year, the flexpoint, flexwordfirst and
     * flexwordsecond containers are hidden instead of drawing an all-zero chart. The encouragement
     * title is set in either case.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        int num = getWorkNumResult();
        currYearNum = num;
        if(num == 0){
            hiddenPointChart();
        }else {
            initPointChart();
        }

        initEncourageTitle();
    }

    /**
     * Chooses which dynamic panels go into the form metadata: only the empty-state panel when this
     * year's total is 0, otherwise the time, count, month and comparison panels in that order. The
     * order matters because createMonthPanelAp sets moreMonthNum before the ratio is computed.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        int num = getWorkNumResult();
        currYearNum = num;
        if(num == 0){
            initWorkResult(e,KEY_FLEX + KEY_NOWORK);
        }else {
            initWorkResult(e,KEY_FLEX + KEY_TIME);
            initWorkResult(e,KEY_FLEX + KEY_NUM);
            initWorkResult(e,KEY_FLEX + KEY_MONTH);
            initWorkResult(e,KEY_FLEX + KEY_MULTIPLE);
        }

    }

    /**
     * Maps a panel key to its builder and registers the built controls under that key as the item
     * id. A builder returning null (no days recorded, zero total, or no single busiest month)
     * leaves that panel out of the metadata entirely.
     */
    private void initWorkResult(LoadCustomControlMetasArgs e, String flexKey) {
        FlexPanelAp panelAp;
        switch (flexKey){
            case KEY_FLEX + KEY_TIME:
                // 处理调动事务的天数
                panelAp = createTimePanelAp();
                break;
            case KEY_FLEX + KEY_NUM:
                // x年一共调岗人次
                panelAp = createNumPanelAp();
                break;
            case KEY_FLEX + KEY_MONTH :
                // xx月是您最忙碌的月份，工作量占全年
                panelAp = createMonthPanelAp();
                break;
            case KEY_FLEX + KEY_MULTIPLE :
                // 今年您和去年一样出色，完成的总业务量和去年相同
                panelAp = createMultiplePanelAp();
                break;
            case KEY_FLEX + KEY_NOWORK:
                // 暂无调岗处理记录
                panelAp = createNoWorkPanelAp();
                break;
            default:
                panelAp = null;
                break;
        }

        // Only the items list of the built panel is passed on, keyed by flexKey, so the form must
        // already contain a container with that key to receive them.
        if(panelAp != null){
            Map<String, Object> personParamsMap = new HashMap<>();
            personParamsMap.put("id", flexKey);
            personParamsMap.put("items", panelAp.createControl().get("items"));
            e.getItems().add(personParamsMap);
        }

    }

    /**
     * Configures the chart only when the control with key pointlinechartap is really a
     * PointLineChart; for any other control type the method does nothing.
     */
    private void initPointChart() {
        Control pointlineChart = this.getControl(KEY_POINT_LINE_CHARTAP);
        if (pointlineChart instanceof PointLineChart) {
            String[] categorys = getXaxis();
            PointLineChart pieChart = (PointLineChart) pointlineChart;
            pieChart.setLegendPropValue("icon","roundRect");
            pieChart.setLegendPropValue("itemHeight","4");
            Axis chart = pieChart.createXAxis(ResManager.loadKDString("x轴","TransferReportPlugin_0","hr-hers-formplugin",new Object[0]), AxisType.category);
            // The twelve category labels from getXaxis run oldest to newest and line up index for
            // index with the arrays from getYearNum.
            chart.setCategorys(categorys);

            Axis yAxis = pieChart.createYAxis(ResManager.loadKDString("人次","TransferReportPlugin_1","hr-hers-formplugin",new Object[0]),AxisType.value);

            // The same map hides both the axis line and the tick marks, and minInterval 1 keeps
            // value ticks at whole person-times.
            Map<String, Object> prop = new HashMap();
            prop.put("show", Boolean.FALSE);
            yAxis.setPropValue("axisLine",prop);
            yAxis.setPropValue("axisTick",prop);
            yAxis.setPropValue("minInterval",1);


            LineSeries transfInComSeries = pieChart.createSeries(ResManager.loadKDString("公司内调动人数","TransferReportPlugin_2","hr-hers-formplugin",new Object[0]));
            LineSeries transfOutCroComSeries = pieChart.createSeries(ResManager.loadKDString("跨公司调出人数","TransferReportPlugin_3","hr-hers-formplugin",new Object[0]));
            LineSeries transfInCroComSeries = pieChart.createSeries(ResManager.loadKDString("跨公司调入人数","TransferReportPlugin_4","hr-hers-formplugin",new Object[0]));
            setLineSeries(transfInComSeries,transfOutCroComSeries,transfInCroComSeries,yAxis);


            pieChart.setLegendAlign(XAlign.right, YAlign.top);
            pieChart.setLegendVertical( false);
            pieChart.setShowLegend( true);
            pieChart.setShowTooltip( true);
        }
    }

    /**
     * Hides the chart area and the two text containers keyed flexwordfirst and flexwordsecond,
     * which are used when this year's total is 0.
     */
    private void hiddenPointChart() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpoint","flexwordfirst","flexwordsecond"});
    }

    /**
     * The text comes from EncourageTitleUtils for the hers_transfergrid key and is written into
     * the model field lblencouragetitle rather than set directly on a control.
     */
    private void initEncourageTitle() {
        String description = EncourageTitleUtils.getEncourageTitle(new String[]{"hers_transfergrid" });
        this.getView().getModel().setValue(KEY_LBLENCOURAGETITLE, description);
    }

    /**
     * Builds labels for the twelve months ending with the current month. The counter starts one
     * past the current month, and on passing 12 it switches to the current year and restarts at 1.
     * Example: in May of year Y the labels run from Y-1 June through Y-1 December, then Y January
     * to Y May. In December, the first step overflows, so all twelve labels fall in year Y.
     */
    private String[] getXaxis(){
        Date nowTime = new Date();
        int currMonth = HRDateTimeUtils.getMonth(nowTime);
        int currYear = HRDateTimeUtils.getYear(nowTime);
        int lastYear = currYear - 1;
        String[] categorys = new String[12];
        for(int i = 0; i < 12; i++){
            ++ currMonth;
            if(currMonth > 12){
                lastYear = currYear;
                currMonth = 1;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(lastYear);
            builder.append(" ");
            builder.append(ResManager.loadKDString("年", "TransferReportPlugin_5", "hr-hers-formplugin", new Object[0]));
            builder.append(" ");
            builder.append(currMonth);
            builder.append(" ");
            builder.append(ResManager.loadKDString("月","TransferReportPlugin_6","hr-hers-formplugin",new Object[0]));
            StringBuilder searchDaysBuilder = new StringBuilder();
            searchDaysBuilder.append(lastYear);
            if(currMonth < 10){
                searchDaysBuilder.append(0);
            }
            searchDaysBuilder.append(currMonth);

            categorys[i] = builder.toString();

        }
        return categorys;
    }

    /**
     * Each series makes its own getYearNum call for one transfer-type code, so a full chart issues
     * up to three emptiness checks plus thirty-six monthly queries. The updateView call at the end
     * pushes the filled series to the client.
     */
    private void setLineSeries(LineSeries transfInComSeries,LineSeries transfOutCroComSeries,LineSeries transfInCroComSeries,Axis yAxis ){
        //此处数据分别为 调岗方式为 公司内调动：1010  跨公司调出:1020  跨公司调入:1030
        Integer[] transfInComNum = getYearNum("1010");
        Integer[] transfOutCroComNum = getYearNum("1020");
        Integer[] transfInCroComNum = getYearNum("1030");

        //设置线条颜色 itemcolor
        transfInComSeries.setLineColor("#FF903D");
        transfInComSeries. setItemColor("#FF903D");
        transfInComSeries.setData(transfInComNum);

        transfOutCroComSeries.setLineColor("#26B175");
        transfOutCroComSeries. setItemColor("#26B175");
        transfOutCroComSeries.setData(transfOutCroComNum);

        transfInCroComSeries.setLineColor("#577CEF");
        transfInCroComSeries. setItemColor("#577CEF");
        transfInCroComSeries.setData(transfInCroComNum);

        this.getView().updateView(KEY_POINT_LINE_CHARTAP);
    }

    /**
     * Empty-state panel, arranged as a centred column with the placeholder image above a grey
     * label. It is built only when this year's total is 0.
     */
    private FlexPanelAp createNoWorkPanelAp(){
        FlexPanelAp noWorkPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_NOWORK)
                .setDirection("column")
                .setWrap(false)
                .setJustifyContent("center")
                .setAlignItems("center")
                .build();
        ImageAp noWorkImgAp = new HRImageAp.Builder(KEY_IMG + KEY_NOWORK)
                .setImageKey(IMG_NOWORK)
                .build();
        LabelAp noWorkLblAp = new HRLabelAp.Builder(KEY_LBL + KEY_NOWORK)
                .setFontSize(16)
                .setName(ResManager.loadKDString("暂无调动处理记录", "TransferReportPlugin_7", "hr-hers-formplugin", new Object[0]))
                .setForeColor("#999999")
                .build();
        noWorkPanelAp.getItems().add(noWorkImgAp);
        noWorkPanelAp.getItems().add(noWorkLblAp);
        return noWorkPanelAp;
    }

    /**
     * Returns null when getWorkTimeResult finds no summary record for the user, so the days
     * sentence is omitted. Otherwise it lays out a row of start text, a highlighted day count and
     * end text.
     */
    private FlexPanelAp createTimePanelAp(){
        long time = getWorkTimeResult();
        if(time == 0){
            return null;
        }
        FlexPanelAp timePanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_TIME)
                .setDirection("row")
                .setWrap(false)
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .build();
        LabelAp timeStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_TIME + "start")
                .setForeColor(FONT_COLOR)
                .setName(ResManager.loadKDString("小K陪您处理调动事务已经", "TransferReportPlugin_8", "hr-hers-formplugin", new Object[0]))
                .setFontSize(14)
                .build();
        LabelAp timeLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_TIME)
                .setName(String.valueOf(time))
                .setForeColor("#5582F3")
                .setFontSize(18)
                .setMarginLeft("5px")
                .setMarginRight("5px")
                .build();
        LabelAp timeEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_TIME + "end")
                .setForeColor(FONT_COLOR)
                .setName(ResManager.loadKDString("天", "TransferReportPlugin_9", "hr-hers-formplugin", new Object[0]))
                .setFontSize(14)
                .build();

        timePanelAp.getItems().add(timeStartLabelAp);
        timePanelAp.getItems().add(timeLabelAp);
        timePanelAp.getItems().add(timeEndLabelAp);
        return  timePanelAp;
    }

    /**
     * Reads currYearNum instead of querying again, so it depends on loadCustomControlMetas having
     * just refreshed that field.
     */
    private FlexPanelAp createNumPanelAp(){
        if(currYearNum == 0){
            return null;
        }
        FlexPanelAp numPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_NUM)
                .setDirection("row")
                .setWrap(false)
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .build();
        LabelAp numStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM + "start")
                .setForeColor(FONT_COLOR)
                .setName(ResManager.loadKDString("您今年一共处理了", "TransferReportPlugin_10", "hr-hers-formplugin", new Object[0]))
                .setFontSize(14)
                .build();
        LabelAp numLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM)
                .setName(String.valueOf(currYearNum))
                .setForeColor("#FF903D")
                .setFontSize(18)
                .setMarginLeft("5px")
                .setMarginRight("5px")
                .build();
        LabelAp numEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM + "end")
                .setForeColor(FONT_COLOR)
                .setName(ResManager.loadKDString("人次的调动事务", "TransferReportPlugin_11", "hr-hers-formplugin", new Object[0]))
                .setFontSize(14)
                .build();

        numPanelAp.getItems().add(numStartLabelAp);
        numPanelAp.getItems().add(numLabelAp);
        numPanelAp.getItems().add(numEndLabelAp);
        return  numPanelAp;
    }

    /**
     * The month label precedes the sentence text, and the ratio label follows it. A null month
     * (zero total, or four or more tied months) drops the whole panel.
     */
    private FlexPanelAp createMonthPanelAp(){
        String month = getWorkMonthResult();
        if(month == null){
            return null;
        }
        FlexPanelAp monthPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_MONTH)
                .setDirection("row")
                .setWrap(false)
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .build();
        LabelAp monthLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MONTH)
                .setName(String.valueOf(month))
                .setForeColor("#26B175")
                .setFontSize(18)
                .setMarginRight("5px")
                .build();
        LabelAp monthStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MONTH + "start")
                .setForeColor(FONT_COLOR)
                .setName(ResManager.loadKDString("月是您最忙碌的月份,工作量占全年", "TransferReportPlugin_12", "hr-hers-formplugin", new Object[0]))
                .setFontSize(14)
                .build();
        // Must run after getWorkMonthResult has stored the busiest month's count in moreMonthNum;
        // calling it earlier would compute the share from a count of 0.
        String ratio = getWorkRatioResult();
        LabelAp ratioLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_RATIO)
                .setName(ratio)
                .setForeColor("#26B175")
                .setFontSize(18)
                .setMarginLeft("5px")
                .setMarginRight("5px")
                .build();

        monthPanelAp.getItems().add(monthLabelAp);
        monthPanelAp.getItems().add(monthStartLabelAp);
        monthPanelAp.getItems().add(ratioLabelAp);
        return  monthPanelAp;
    }

    /**
     * Chooses one of three sentences by comparing the rounded multiple with 1. Equal shows only
     * the sentence. Greater than 1 appends the multiple and the times unit. Less than 1 means a
     * decrease, shown as a percentage.
     */
    private FlexPanelAp createMultiplePanelAp(){
        FlexPanelAp multiplePanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_MULTIPLE)
                .setDirection("row")
                .setWrap(false)
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .build();
        LabelAp multipleStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE + "start")
                .setForeColor(FONT_COLOR)
                .setFontSize(14)
                .build();
        Double multiple = getWorkMultipleResult();
        LabelAp multipleLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE)
                .setName(String.valueOf(multiple))
                .setForeColor("#655DD4")
                .setFontSize(18)
                .setMarginLeft("5px")
                .build();
        LabelAp  multipleEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE + "end")
                .setForeColor("#655DD4")
                .setFontSize(18)
                .build();

        // Because getWorkMultipleResult rounds growth to one decimal, small differences count as
        // equal: 101 this year against 100 last year gives 1.0 and the same-as-last-year sentence.
        if(multiple.compareTo(new Double(1)) == 0){
            multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年您和去年一样出色，完成的总业务量和去年相同", "TransferReportPlugin_13", "hr-hers-formplugin", new Object[0])));
        }else if(multiple.compareTo(new Double(1)) > 0){
            multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年您比去年更加熟练，总业务量是去年的", "TransferReportPlugin_14", "hr-hers-formplugin", new Object[0])));
            multipleEndLabelAp.setName(new LocaleString(ResManager.loadKDString("倍", "TransferReportPlugin_15", "hr-hers-formplugin", new Object[0])));
        }else {
            multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年调动发生比较平缓，发生的调动事务比去年下降", "TransferReportPlugin_16", "hr-hers-formplugin", new Object[0])));
            // Below 1 the value holds the fractional drop, so it is scaled to a percentage here.
            // For example, 0.3 is shown as 30.0 followed by the percent label.
            multipleLabelAp.setName(new LocaleString(String.format("%.1f", multiple * 100)));
            multipleEndLabelAp.setName(new LocaleString("%"));
        }

        multiplePanelAp.getItems().add(multipleStartLabelAp);
        // For the equal case, the number and unit labels are built but never added, so only the
        // sentence appears.
        if(multiple.compareTo(new Double(1)) != 0){
            multiplePanelAp.getItems().add(multipleLabelAp);
            multiplePanelAp.getItems().add(multipleEndLabelAp);
        }

        return  multiplePanelAp;
    }


    //登录人帮助您处理调动记录  总天数
    private long getWorkTimeResult(){
        // Counts calendar days inclusively, from the earlyoptime of one summary record where the
        // user is operator, up to now. Integer division floors the elapsed milliseconds, then 1 is
        // added: a record 36 hours old gives 1 + 1 = 2 days. With no record it returns 0.
        long workDays = 0;
        String userId = RequestContext.get().getUserId();
        HRBaseServiceHelper summaryServiceHelper = new HRBaseServiceHelper("hers_transfersummary");
        QFilter operatorFilter = new QFilter("operator","=",userId);
        DynamicObject summaryObject = summaryServiceHelper.queryOne("earlyoptime", new QFilter[]{operatorFilter}, "earlyoptime");
        if(summaryObject == null){
            return workDays;
        }
        Date earlyDate = summaryObject.getDate("earlyoptime");
        Date nowDate = new Date();
        workDays = (nowDate.getTime() - earlyDate.getTime()) / (1000 * 60 * 60 * 24) + 1;
        return workDays;
    }

    //今年处理的调动记录   总人次
    private int getWorkNumResult(){
        // Totals the user's person-times between the first and last instants of the current year.
        // If parsing fails, both dates stay at now, and because the filter bounds are strict the
        // range matches nothing and 0 is returned.
        String startDate = HRDateTimeUtils.getYear(new Date())+"-01-01 00:00:00";
        String endDate = HRDateTimeUtils.getYear(new Date())+"-12-31 23:59:59";
        Date sDate = new Date();
        Date eDate = new Date();
        try {
            sDate = HRDateTimeUtils.parseDate(startDate);
            eDate = HRDateTimeUtils.parseDate(endDate);
        } catch (ParseException e) {
            logger.error(e);
        }
        return getPersonTime(sDate,eDate,null);
    }

    //全年中哪个月份调动最多 返回相应月份
    private String getWorkMonthResult(){
        // Scans the current year from the current month back to January only, never into last
        // year. The map is keyed by count, so only the leading count's entry survives.
        if(currYearNum == 0){
            return null;
        }
        int currYear = HRDateTimeUtils.getYear(new Date());
        int currMonth = HRDateTimeUtils.getMonth(new Date());
        int tempNum = 0;
        Map<Integer, String> monthMap = new HashMap<>();
        for (int i = 0; i < 12; i++){
            String startDateStr = currYear + "-" + currMonth + "-01 00:00:00";
            String endDateStr =  currYear + "-" +  currMonth + "-" + HRDateTimeUtils.daysOfMonth(currYear, currMonth) + " 23:59:59";
            Date startDate = new Date();
            Date endDate = new Date();
            try {
                startDate = HRDateTimeUtils.parseDate(startDateStr);
                endDate = HRDateTimeUtils.parseDate(endDateStr);
            } catch (ParseException e) {
                logger.error(e);
            }

            int count = getPersonTime(startDate, endDate, null);
            // A higher count replaces the leader and removes the old key. An equal count is
            // prepended, so tied months read in ascending order: visiting month 5 and then month 3
            // with equal counts yields "3、5".
            if(count > tempNum){
                monthMap.put(count, currMonth + "");
                monthMap.remove(tempNum);
                tempNum = count;
            }else if(count == tempNum){
                monthMap.put(count, currMonth + "、" + monthMap.get(count));
            }
            // Stops after January instead of wrapping into December of the previous year.
            if(currMonth - 1 <= 0){
                break;
            }else {
                currMonth -= 1;
            }
        }
        // The maximum is stored before the tie check, so moreMonthNum is set even when no month
        // string is returned.
        moreMonthNum = tempNum;
        String month = monthMap.get(tempNum);
        String[] months = month.split("、");
        // Four or more equally busy months return null, which suppresses the month panel. Up to
        // three ties are shown joined together.
        return months.length >= 4 ?  null : month;
    }

    //累计处理最多的月份的人次，占处理的比例
        private String getWorkRatioResult(){
        // Share of the year's total taken by the busiest month, as a percentage with one decimal:
        // 6 of 20 gives "30.0%". Returns null when the year total is 0.
        int yearNum = currYearNum;
        if(yearNum == 0){
            return null;
        }
        double monthNum = moreMonthNum;
        double ratio = (monthNum / yearNum) * 100;
        String ratioStr = String.valueOf(ratio);
        ratioStr = String.format("%.1f",ratio);
        return ratioStr + "%";
    }

    //处理记录是去年的倍数
    private double getWorkMultipleResult(){
        // Compares this year's total with last year's full calendar year.
        double currYearNumD = currYearNum;
        int lastYear = HRDateTimeUtils.getYear(new Date()) -1;
        String startDate = lastYear+"-01-01 00:00:00";
        String endDate = lastYear+"-12-31 23:59:59";
        Date sDate = new Date();
        Date eDate = new Date();
        try {
            sDate = HRDateTimeUtils.parseDate(startDate);
            eDate = HRDateTimeUtils.parseDate(endDate);
        } catch (ParseException e) {
            logger.error(e);
        }
        int count = getPersonTime(sDate,eDate,null);
        // A last-year total of 0 is treated as 1, which avoids division by zero and makes any
        // current activity count as growth over one.
        if(count == 0){
            count = 1;
        }
        double multiple = 0;
        String multipleStr;
        // Growth is returned as a ratio rounded to one decimal: 15 against 10 gives 1.5.
        if(currYearNum >= count){
            multiple = currYearNumD / count;
            multipleStr = String.format("%.1f",multiple);

        }else {
            // A decrease is returned as the fraction lost, rounded to three decimals, not as a
            // ratio: 7 against 10 gives 0.3. This is why the caller reads values below 1 as a
            // percentage drop.
            multiple = (count - currYearNumD) / count;
            multipleStr = String.format("%.3f",multiple);
        }

        return Double.parseDouble(multipleStr);
    }

    /**
     * Returns twelve monthly person-time counts for one transfer type, with index 11 holding the
     * current month and index 0 the month eleven months earlier, matching the getXaxis labels.
     */
    private Integer[] getYearNum(String transferType){
        Integer[] num = new Integer[12];
        //查询是否有数据
        HRBaseServiceHelper summaryServiceHelper = new HRBaseServiceHelper("hers_transfersummary");
        Date now = new Date();
        // If the user has no summary records in the last 366 days, all twelve months are
        // zero-filled without any per-month queries.
        Date last = HRDateTimeUtils.addDay(now,-366);
        int count = summaryServiceHelper.count("hers_transfersummary", new QFilter[]{getCommonFilter(last,now)});
        if(count == 0){
            for (int i = 0; i < 12; i++){
                num[i] = 0;
            }
            return num;
        }

        int currYear = HRDateTimeUtils.getYear(now);
        int currMonth = HRDateTimeUtils.getMonth(now);
        for (int i = 0; i < 12; i++){
            String startDateStr = currYear + "-" + currMonth + "-01 00:00:00";
            String endDateStr =  currYear + "-" +  currMonth + "-" + HRDateTimeUtils.daysOfMonth(currYear, currMonth) + " 23:59:59";
            Date startDate = new Date();
            Date endDate = new Date();
            try {
                startDate = HRDateTimeUtils.parseDate(startDateStr);
                endDate = HRDateTimeUtils.parseDate(endDateStr);
            } catch (ParseException e) {
                logger.error(e);
            }
            // Filling from the end backwards puts the current month last, and the month counter
            // wraps from January to December of the previous year so that twelve consecutive
            // months are covered.
            num[11 - i] = getPersonTime(startDate,endDate,transferType);
            if(currMonth - 1 > 0){
                currMonth -= 1;
            }else{
                currYear -= 1;
                currMonth = 12;
            }
        }

        return num;
    }

    /**
     * Sums billpersonnum for the current user's records in the range, optionally restricted to one
     * transfer type. Grouping by operator yields at most one row, because the common filter
     * already fixes the operator. Returns 0 when no row matches.
     */
    private int getPersonTime(Date startDate,Date endDate,String transferType){
        int personTime = 0;
        //普通人只查自己的数据，所以事务小结同调动内容操作人相同
        HRBaseServiceHelper summaryServiceHelper = new HRBaseServiceHelper("hers_transfersummary");
        QFilter allFilter = getCommonFilter(startDate,endDate);
        if(transferType != null){
            allFilter.and(new QFilter("transfertype", "=", transferType));
        }

        // Both the grouped result and the source DataSet are closed after reading.
        DataSet summaryDataSet = summaryServiceHelper.queryDataSet(this.getClass().getName(), "operator,billpersonnum", new QFilter[]{allFilter});
        GroupbyDataSet summaryGBDataSet = summaryDataSet.groupBy(new String[]{"operator"});
        summaryGBDataSet.sum("billpersonnum");

        DataSet resultDateSet = summaryGBDataSet.finish();
        while (resultDateSet.hasNext()){
            Row row = resultDateSet.next();
            personTime = row.getInteger("billpersonnum");
        }
        resultDateSet.close();
        summaryDataSet.close();
        return personTime;
    }

    /**
     * Restricts records to the current user as operator and to earlyoptime strictly between the
     * two dates, so records exactly at either bound are excluded.
     */
    private QFilter getCommonFilter(Date startDate,Date endDate){
        String userId = RequestContext.get().getUserId();
        QFilter operatorFilter = new QFilter("operator","=",userId);
        QFilter timeFilter = new QFilter("earlyoptime", ">", startDate)
                .and(new QFilter("earlyoptime", "<", endDate));
        return operatorFilter.and(timeFilter);
    }


}
