/*
 * Sets up the funnel chart before binding and the three salary comparison labels after binding.
 * overallLabelInit passes fixed comparison flags to SalaryAnalysisHelper, which sets each label
 * and image pair, then sets the three caption labels to localized texts. initFunnelChart is public
 * and static; it takes the plugin whose view holds the chart and returns without change when there
 * is no funnelchart control. The chart's axes, series and data are all literal values, not read
 * from the model.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.Series;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.pantalresume.SalaryAnalysisHelper;

public class SalaryAnalysisOverviewPlugin extends HRDynamicFormBasePlugin{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding, so the chart's series and data are in place when the form binds.
        SalaryAnalysisOverviewPlugin.initFunnelChart(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding, so these label texts are set after the bind step.
        SalaryAnalysisOverviewPlugin.overallLabelInit(this);
    }

    private static void overallLabelInit(HRDynamicFormBasePlugin hrDynamicFormBasePlugin){
        Label lblAvgCitySalaryCmp = (Label) hrDynamicFormBasePlugin.getControl("citycmp");
        Label lblAvgCitySalary = (Label) hrDynamicFormBasePlugin.getControl("cityavgsalary");
        Image imgAvgCitySlaryCmp = (Image) hrDynamicFormBasePlugin.getControl("imgcity");
        Label lblAvgIndSalaryCmp = (Label) hrDynamicFormBasePlugin.getControl("industrycmp");
        Label lblAvgIndSalary = (Label) hrDynamicFormBasePlugin.getControl("indavgsalary");
        Image imgAvgIndSalaryCmp = (Image) hrDynamicFormBasePlugin.getControl("imgindustry");
        Label lblAvgProSalaryCmp = (Label) hrDynamicFormBasePlugin.getControl("propertycmp");
        Label lblAvgProSalary = (Label) hrDynamicFormBasePlugin.getControl("propertyavgsalary");
        Image imgAvgProSalaryCmp = (Image) hrDynamicFormBasePlugin.getControl("imgproperty");
        // These flags are fixed strings, not read from data; labelHigherOrLowerJudgement decides
        // what text and image each one gives.
        String averageCitySalaryComparison = "0";
        String averageIndustrySalaryComparison = "0";
        String averagePropertySalaryComparison = "1";
        SalaryAnalysisHelper.labelHigherOrLowerJudgement(lblAvgCitySalaryCmp, imgAvgCitySlaryCmp, averageCitySalaryComparison);
        SalaryAnalysisHelper.labelHigherOrLowerJudgement(lblAvgIndSalaryCmp, imgAvgIndSalaryCmp, averageIndustrySalaryComparison);
        SalaryAnalysisHelper.labelHigherOrLowerJudgement(lblAvgProSalaryCmp, imgAvgProSalaryCmp, averagePropertySalaryComparison);
        lblAvgCitySalary.setText(ResManager.loadKDString("城市平均薪酬","SalaryAnalysisOverviewPlugin_0","hr-hers-formplugin",new Object[0]));
        lblAvgIndSalary.setText(ResManager.loadKDString("行业平均薪酬","SalaryAnalysisOverviewPlugin_1","hr-hers-formplugin",new Object[0]));
        lblAvgProSalary.setText(ResManager.loadKDString("同性质平均薪酬","SalaryAnalysisOverviewPlugin_2","hr-hers-formplugin",new Object[0]));
    }

    /**
     * 初始化漏斗图
     */
    public static void initFunnelChart(HRDynamicFormBasePlugin hrDynamicFormBasePlugin) {
        Control funnelController = hrDynamicFormBasePlugin.getControl("funnelchart");

        if(null == funnelController) {
            return;
        } else {
            Chart funnelChart = (Chart) funnelController;

            funnelChart.setShowTitle(true);
            funnelChart.setTitleAlign(XAlign.right, YAlign.top);
            // The title is a localized caption shown at the top right.
            funnelChart.setTitlePropValue("text", ResManager.loadKDString("(分位)","SalaryAnalysisOverviewPlugin_3","hr-hers-formplugin",new Object[0]));

            // The x axis is a category axis and the y axis a value axis, both with line and ticks
            // hidden. The settings are passed as literal object text.
            Axis xAxis = funnelChart.createXAxis("", AxisType.category);
            xAxis.setPropValue("axisLine","{show:false}");
            xAxis.setPropValue("axisTick","{show:false}");

            Axis yAxis = funnelChart.createYAxis("", AxisType.value);
            yAxis.setPropValue("axisLine","{show:false}");
            yAxis.setPropValue("axisTick","{show:false}");


            // The series is created as a line series and its type property is then set to funnel,
            // so the min size, max size, gap and ascending sort set below apply to a funnel.
            Series funnelSeries = funnelChart.createLineSeries("funnelChart");
            funnelSeries.setPropValue("type", "funnel");
            funnelSeries.setPropValue("minSize", "50");
            funnelSeries.setPropValue("maxSize", "70");
            funnelSeries.setPropValue("gap", "5");
            funnelSeries.setPropValue("sort", "ascending");
            Map<String, Object> labelLine = new HashMap<>();
            // The label line setting is nested under a "normal" key, so it goes in as a map, not a
            // plain string.
            labelLine.put("normal", "{show:'false'}");
            funnelSeries.setPropValue("labelLine", labelLine);

            // Six fixed layers, with values rising by 200 from 200 to 1200. The first layer has an
            // empty label. Because the sort is ascending by value, the drawing order follows these
            // values.
            ItemValue itemValueLayer1 = new ItemValue("", 200, "#F5F6F8");
            ItemValue itemValueLayer2 = new ItemValue("90%", 400, "#95D6F8");
            ItemValue itemValueLayer3 = new ItemValue("75%", 600, "#85C6F8");
            ItemValue itemValueLayer4 = new ItemValue("50%", 800, "#64BCF9");
            ItemValue itemValueLayer5 = new ItemValue("25%", 1000, "#6AACF9");
            ItemValue itemValueLayer6 = new ItemValue("10%", 1200, "#648CF9");
            funnelSeries.addData(itemValueLayer1);funnelSeries.addData(itemValueLayer2);
            funnelSeries.addData(itemValueLayer3);funnelSeries.addData(itemValueLayer4);
            funnelSeries.addData(itemValueLayer5);funnelSeries.addData(itemValueLayer6);
        }
    }
}
