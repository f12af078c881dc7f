/*
 * Draws a bar chart that compares, for each ability of a selected post, the standard level with
 * the levels given by the manager and by HR, all for one default person. afterCreateNewData fills
 * a description, loads the person's posts into a combo, selects the first one and renders its
 * chart. propertyChanged re-renders the chart when the combo changes. Both paths call
 * histogramChartOperation, which rebuilds the chart from scratch in "init" mode (plot the data) or
 * "clear" mode (one blank category with zero bars). The person id is fixed once per plugin
 * instance and shared by both paths.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.BindingContext;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.pantalresume.PostAbilityHelper;

/**
 * @Description 岗位信息-岗位能力详情 全息人才地图-展示默认人员的岗位能力
 */
public class PostAbilityDetailPlugin extends HRDynamicFormBasePlugin {

    //默认人员信息
    private final String personId = String.valueOf(PersonInitHelper.initPersonId());

    /**
     * 新增数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 说明文描述
        this.getModel().setValue("detailcomment", ResManager.loadKDString(
                "候选人工作态度认真, 可以按时完成任务, 创新能力强.",
                "PostAbilityDetailPlugin_0", "hr-hers-formplugin") +
                ResManager.loadKDString(
                        "候选人工作态度认真, 可以按时完成任务, 创新能力强.",
                        "PostAbilityDetailPlugin_0", "hr-hers-formplugin") +
                ResManager.loadKDString(
                        "候选人工作态度认真, 可以按时完成任务, 创新能力强.",
                        "PostAbilityDetailPlugin_0", "hr-hers-formplugin") +
                ResManager.loadKDString(
                        "候选人工作态度认真, 可以按时完成任务, 创新能力强.",
                        "PostAbilityDetailPlugin_0", "hr-hers-formplugin"));

        //直方图
        Control histogramController = this.getControl("histogramchartap");
        // The chart control may be absent from the layout; in that case the post combo is not
        // filled either.
        if (null != histogramController) {

            //岗位（combo）
            List<ComboItem> comboItemList = PostAbilityHelper.getInitEmpPost(personId);
            ComboEdit detailCombo = (ComboEdit) this.getControl("detailcombofield");
            detailCombo.setComboItems(comboItemList);

            // With no posts, the chart is drawn in clear mode, so it shows a zeroed placeholder
            // instead of empty axes.
            if (null == comboItemList || comboItemList.isEmpty()) {
                histogramChartOperation(histogramController, new HashMap<>(), "clear");
            } else {
                // The first combo item is the default post; its value is the position id that both
                // queries the ability data and selects the combo.
                String positionId = comboItemList.get(0).getValue();
                // The result maps ability name to (role name → level string); the outer keys
                // become the X-axis categories.
                Map<String, Map<String, String>> postQualityDataMap = PostAbilityHelper.getPostAbilityDate(personId, positionId);
                this.getModel().setValue("detailcombofield", positionId); // 初始化岗位

                //直方图渲染
                histogramChartOperation(histogramController, postQualityDataMap, "init");
            }
        }

    }

    /**
     * 岗位切换时刷新直方图
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // This fires for every field change; the value is read back from the model, and null
        // becomes "".
        String comboKey = e.getProperty().getName();
        Object positionValue = this.getModel().getValue(comboKey);
        String positionId = null == positionValue ? "" : positionValue.toString();
        // Only changes to the post combo redraw the chart; other fields are ignored.
        if (HRStringUtils.equals("detailcombofield", comboKey)) {
            // Trimming makes a blank selection such as " " count as cleared.
            switch (positionId.trim()) { // 岗位combo-岗位
                case "":
                    histogramChartOperation(this.getControl("histogramchartap"), new HashMap<>(), "clear"); // 清空数据
                    break;
                default:
                    Map<String, Map<String, String>> postQualityDataMap = PostAbilityHelper.getPostAbilityDate(personId, positionId);
                    Control histogramController = this.getControl("histogramchartap");
                    // For a chosen post, the chart is redrawn in init mode only when the chart
                    // control is present.
                    if (null != histogramController) { // 根据岗位从新渲染直方图数据.
                        histogramChartOperation(this.getControl("histogramchartap"), postQualityDataMap, "init");
                    }
                    break;
            }
        }
    }

    /**
     * 直方图
     *
     * @param control             直方图组件
     * @param postAbilityDataMap  数据
     * @param operate             渲染方式init、clear
     */
    private static void histogramChartOperation(Control control, Map<String, Map<String, String>> postAbilityDataMap, String operate) {
        // The key check ensures that only the chart control is cast to HistogramChart.
        if (HRStringUtils.equals(control.getKey(), "histogramchartap")) {
            HistogramChart histogramChart = (HistogramChart) control;
            // Clearing first makes every call rebuild the axes and the three series instead of
            // appending to the previous ones.
            histogramChart.clearData();

            //设置直方图Y轴(数值)
            Axis histogramYAxis = histogramChart.createYAxis(ResManager.loadKDString("满级", "PostAbilityDetailPlugin_1", "hr-hers-formplugin")); // 满级

            // 创建标准柱形
            BarSeries barSeriesStandard = histogramChart.createBarSeries(ResManager.loadKDString("标准", "PostAbilityDetailPlugin_2", "hr-hers-formplugin")); // 标准-柱形
            barSeriesStandard.setColor("#648CF9");

            // 创建经理人柱形
            BarSeries barSeriesManager = histogramChart.createBarSeries(ResManager.loadKDString("经理人", "PostAbilityDetailPlugin_3", "hr-hers-formplugin")); // 经理人-柱形
            barSeriesManager.setColor("#5AD1D2");

            // 创建HR柱形
            BarSeries barSeriesHR = histogramChart.createBarSeries("HR"); // HR-柱形
            barSeriesHR.setColor("#AED989");

            // X轴数据设置
            if (HRStringUtils.equals(operate, "init")) { // 渲染数据
                // Categories follow the map's key iteration order, and bar values are appended in
                // the same entry order. A bar lines up with its category only when every ability
                // supplies all three roles.
                List<String> histogramXAxisList = new ArrayList<>(postAbilityDataMap.keySet());
                Axis histogramXAxis = histogramChart.createXAxis("", histogramXAxisList);
                histogramXAxis.setPropValue("axisTick", "{show:false}");
                histogramChart.setShowTooltip(true);

                // 根据每个能力数据-渲染标准、经理人、HR
                for (Map.Entry<String, Map<String, String>> itemEntry : postAbilityDataMap.entrySet()) {
                    Map<String, String> roleIdMap = itemEntry.getValue();
                    for (Map.Entry<String, String> roleIdEntry : roleIdMap.entrySet()) {
                        String roleIdName = roleIdEntry.getKey();
                        String roleId = roleIdEntry.getValue();

                        // Role names are matched against fixed strings, and any other role key is
                        // skipped. For example, an ability "A" with {标准:"4", 经理人:"3", HR:"5"}
                        // appends 4, 3 and 5 to the three series. A level string that is not an
                        // integer makes Integer.valueOf throw NumberFormatException.
                        switch (roleIdName) {
                            case "标准":
                                barSeriesStandard.addData(new ItemValue(Integer.valueOf(roleId), null));
                                break;
                            case "经理人":
                                barSeriesManager.addData(new ItemValue(Integer.valueOf(roleId), null));
                                break;
                            case "HR":
                                barSeriesHR.addData(new ItemValue(Integer.valueOf(roleId), null));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (HRStringUtils.equals(operate, "clear")) { // 初始渲染0,没有岗位情况下
                // A single blank category with a 0 in each series keeps the axes and legend drawn;
                // the tooltip is off because there is nothing to inspect.
                Axis histogramXAxis = histogramChart.createXAxis("", new String[] {""});
                histogramXAxis.setPropValue("axisTick", "{show:false}");
                barSeriesStandard.setData(new Number[] {0});
                barSeriesManager.setData(new Number[] {0});
                barSeriesHR.setData(new Number[] {0});
                histogramChart.setShowTooltip(false);
            }

            // Bar value labels are removed in both modes.
            barSeriesStandard.setLabel(null);
            barSeriesManager.setLabel(null);
            barSeriesHR.setLabel(null);

            histogramYAxis.setPropValue("splitLine", "{show:false}");
            histogramYAxis.setPropValue("axisTick", "{show:false}");
            // A fixed range keeps the bar heights comparable across posts, whatever their data.
            histogramYAxis.setMax(5);
            histogramYAxis.setMin(0);
            histogramYAxis.setInterval(1);

            histogramChart.setShowTitle(false);
            histogramChart.setShowLegend(true);
            histogramChart.setLegendVertical(true);
            histogramChart.setLegendAlign(XAlign.right, YAlign.top);
            // bindData sends the configured chart to the view; it is called after all series and
            // axis settings are applied, so they are included.
            histogramChart.bindData((BindingContext) null);
        }
    }
}
