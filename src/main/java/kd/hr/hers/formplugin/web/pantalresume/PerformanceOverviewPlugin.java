/*
 * Draws a person's performance ratings as a line chart over their start dates and fills the
 * summary labels. beforeBindData loads the data into the field perfDataMap and builds the chart.
 * afterBindData reuses that field for the counts and evaluation text, so it depends on
 * beforeBindData having run first on the same instance. With no data, neither the chart nor the
 * labels are set.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.GradientItem;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.pantalresume.PerformanceHelper;

public class PerformanceOverviewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Starts empty so the isEmpty check in afterBindData works even before getPerformanceData has
     * been assigned.
     */
    private Map<String, List<String>> perfDataMap = new HashMap<>();

    /**
     * Computed once when the plugin instance is created, from PersonInitHelper.initPersonId.
     */
    private String personId = String.valueOf(PersonInitHelper.initPersonId());

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        perfDataMap = PerformanceHelper.getPerformanceData(personId);// 获取全部绩效数据

        if (!perfDataMap.isEmpty()) {
            // 加载绩效等级折线图
            Control pointlineController = this.getControl("pointlinechartap");
            // If the form has no control with this key, the chart is skipped instead of failing.
            if (null != pointlineController) {
                pointlineChartInOverallInit(pointlineController, perfDataMap);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (!perfDataMap.isEmpty()) {
            Map<String, Integer> countRating = PerformanceHelper.getPerformanceCalculatedData(perfDataMap);// 获取计算后的数据

            overviewLabelInit(perfDataMap, countRating);
        }

    }

    // 加载总览数据
    private void overviewLabelInit(Map<String, List<String>> perfDataMap, Map<String, Integer> countRating) {
        // These are the overview label keys, each prefixed "overview". Each must exist on the
        // form, or setText is called on null.
        Label perfOverallTotalRec = this.getControl("overviewtotal");
        Label perfOverallARec = this.getControl("overviewa");
        Label perfOverallBRec = this.getControl("overviewb");
        Label perfOverallSRec = this.getControl("overviews");
        Label perfOverallEvaluation = this.getControl("overviewevalue");

        // The total is the number of entries in "rtgnum". The A, B and S counts come from
        // getPerformanceCalculatedData.
        perfOverallTotalRec.setText(String.valueOf(perfDataMap.get("rtgnum").size()));
        perfOverallARec.setText(String.valueOf(countRating.get("A")));
        perfOverallBRec.setText(String.valueOf(countRating.get("B")));
        perfOverallSRec.setText(String.valueOf(countRating.get("S")));
        perfOverallEvaluation.setText(PerformanceHelper.getpEntryEvaluationCondition(perfDataMap)); // 评价状态
    }

    /**
     * 折线图
     */
    private static void pointlineChartInOverallInit(Control control, Map<String, List<String>> perfDataMap) {
        // The key is checked again before the control is cast to PointLineChart, so a control with
        // another key is never cast.
        if (HRStringUtils.equals(control.getKey(), "pointlinechartap")) {
            PointLineChart pointlineChart = (PointLineChart) control;

            // A two-stop gradient, from #8BAAFF at offset 0 to #E0E8FF at offset 1, used for the
            // area under the line.
            List<GradientItem> gradientItems = new ArrayList<>();
            GradientItem item_offset0 = new GradientItem();
            GradientItem item_offset1 = new GradientItem();
            item_offset0.setColor("#8BAAFF");
            item_offset0.setOffset(0);
            item_offset1.setColor("#E0E8FF");
            item_offset1.setOffset(1);

            gradientItems.add(item_offset0);
            gradientItems.add(item_offset1);

            //create y axis
            Axis pointLineYAxis = pointlineChart.createYAxis(
                    "(" + ResManager.loadKDString("等级", "PerformanceOverviewPlugin_0", "hr-hers-formplugin", new Object[0]) + ")",
                    AxisType.value);
            // The axis is fixed from 0 to 10 with a step of 2, giving ticks at 0, 2, 4, 6, 8 and
            // 10. Ratings outside 0 to 10 fall outside this range.
            pointLineYAxis.setMax(10);
            pointLineYAxis.setMin(0);
            pointLineYAxis.setInterval(2);

            //create x axis
            pointlineChart.createXAxis("", AxisType.category).setCategorys(perfDataMap.get("startDate"));
            pointlineChart.setShowTooltip(true);
            //create line series
            LineSeries lineSeries = pointlineChart
                    .createLineSeries(ResManager.loadKDString("绩效得分", "PerformanceOverviewPlugin_1", "hr-hers-formplugin", new Object[0]));
            //add data
            for (String rating : perfDataMap.get("rtgnum")) {
                // Each rating string is parsed with new BigDecimal, so it must be numeric, such as
                // "7.5". Otherwise NumberFormatException is thrown.
                lineSeries.addData("", new BigDecimal(rating), "#8BAAFF");
            }
            lineSeries.setLineColor("#8BAAFF");
            // Fills the area under the line with the gradient built above, in the same base colour
            // as the line.
            lineSeries.setAreaColor(0, 0, 0, 1, gradientItems);
        }
    }

}
