/*
 * Draws a radar chart of three score series for the signed-in person on one chosen position, and
 * fills a comment field. When the form's data is created, the position dropdown is loaded from
 * PostAbilityHelper, its first entry is selected and that position's scores are drawn. Later
 * changes to the dropdown redraw the chart through propertyChanged. Both paths call
 * radarChartOperation, which rebuilds the axis, three colored series and the legend from nothing.
 * It either fills the series from the helper's nested map ("init") or gives them blank values, one
 * per indicator ("clear"). The person id is read once, when the plugin is built, and both paths
 * use it.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.chart.radar.RadarAxis;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarData;
import kd.bos.form.chart.radar.RadarIndicator;
import kd.bos.form.chart.radar.RadarSeries;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.pantalresume.PostAbilityHelper;

public class PostAbilityRadarPlugin extends HRDynamicFormBasePlugin{

    /**
     * Set when the plugin instance is built, so every lookup this instance makes uses the same
     * person id.
     */
    private final String personId = String.valueOf(PersonInitHelper.initPersonId());

    @Override
    public void afterCreateNewData(EventObject e) {
        // The comment text is four copies of the same localized sentence joined together. It is
        // set before the chart check, so it is filled even when the chart control is absent.
        this.getModel().setValue("radarcomment", ResManager.loadKDString("候选人工作态度认真, 可以按时完成任务, 创新能力强.", "PostAbilityRadarPlugin_0", "hr-hers-formplugin", new Object[0]) +
                ResManager.loadKDString("候选人工作态度认真, 可以按时完成任务, 创新能力强.", "PostAbilityRadarPlugin_0", "hr-hers-formplugin", new Object[0]) +
                ResManager.loadKDString("候选人工作态度认真, 可以按时完成任务, 创新能力强.", "PostAbilityRadarPlugin_0", "hr-hers-formplugin", new Object[0]) +
                ResManager.loadKDString("候选人工作态度认真, 可以按时完成任务, 创新能力强.", "PostAbilityRadarPlugin_0", "hr-hers-formplugin", new Object[0]));
        // If the radar chart control is absent, nothing else is set up, not even the dropdown
        // items.
        Control histogramController = this.getControl("radarchartap");
        if(null == histogramController){ return; }
        //获取初始化下拉框数据
        List<ComboItem> comboItemList = PostAbilityHelper.getInitEmpPost(personId);
        //设置下拉框
        ComboEdit detailCombo = (ComboEdit) this.getControl("radarcombofield");
        // The combo items come from the helper for the signed-in person. The first item becomes the
        // selected position.
        detailCombo.setComboItems(comboItemList);
        //默认值为空
        if(null == comboItemList || comboItemList.isEmpty()) {
            // With no positions the chart is still drawn, with empty series, so the axes show
            // without data.
            radarChartOperation(histogramController, new HashMap<>(), "clear");
        } else {
            //取出默认值
            String positionId = comboItemList.get(0).getValue();
            //获取雷达图数据
            Map<String, Map<String, String>> postQualityDataMap = PostAbilityHelper.getPostAbilityDate(personId, positionId);
            // Keeps the dropdown showing the position whose scores are drawn on the next line.
            this.getModel().setValue("radarcombofield", positionId);
            //渲染雷达图
            this.radarChartOperation(histogramController, postQualityDataMap, "init");
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Runs for every changed property, but only radarcombofield is acted on. The value is read
        // back from the model, and null becomes "", which falls into the clear case.
        String comboKey = e.getProperty().getName();
        Object changeVal = this.getModel().getValue(comboKey);
        String positionId = changeVal == null ? "" : changeVal.toString();

        //雷达图
        if (HRStringUtils.equals("radarcombofield", comboKey)) {
                // Because of the trim, a value of only spaces also clears the chart; the default
                // case passes the untrimmed id to the helper.
                switch (positionId.trim()){
                    case "":
                        // A blank selection draws empty series, the same as having no positions at
                        // creation.
                        radarChartOperation(this.getControl("radarchartap"), new HashMap<>(), "clear");
                        break;
                    default:
                        //获取雷达图数据
                        Map<String, Map<String, String>> postQualityDataMap = PostAbilityHelper.getPostAbilityDate(personId, positionId);
                        Control histogramController = this.getControl("radarchartap");
                        // The chart is redrawn only when the control exists; otherwise the
                        // selection change has no visible effect.
                        if(null != histogramController){
                            radarChartOperation(this.getControl("radarchartap"), postQualityDataMap, "init");
                        }
                        break;
                }
        }
    }

    /**
     * 雷达图操作
     */
    private void radarChartOperation(Control control, Map<String, Map<String, String>> postAbilityDataMap, String operate) {
        // Only a control keyed radarchartap is handled; any other control is ignored. clearData
        // drops the earlier axis and series, so repeated calls replace the chart instead of
        // stacking more series on it.
        if("radarchartap".equals(control.getKey())){
            RadarChart radarChart = (RadarChart) control;
            radarChart.clearData();

            // The axis always gets the six indicators from getRadarIndicator, whatever the data
            // holds, so a series with fewer or more values will not match the axis one to one.
            RadarAxis radarAxis = new RadarAxis();
            List<RadarIndicator> radarIndicator = this.getRadarIndicator();
            radarAxis.setIndicator(radarIndicator);
            radarChart.addRadarAxis(radarAxis);

            // There is one series per role, each with a fixed color. If operate is neither "init"
            // nor "clear", all three are added to the chart with no data.
            RadarSeries seriesStandard = new RadarSeries();seriesStandard.setItemColor("#648CF9");
            RadarSeries seriesManager = new RadarSeries(); seriesManager.setItemColor("#5AD1D2");
            RadarSeries seriesHR = new RadarSeries(); seriesHR.setItemColor("#AED989");
            if(HRStringUtils.equals(operate, "init")){
                List<Number> standardList = new ArrayList<>(16);
                List<Number> managerList = new ArrayList<>(16);
                List<Number> hrList = new ArrayList<>(16);
                // Scores are appended in the outer map's iteration order, so the n-th value of a
                // series matches the n-th indicator only if the helper's map iterates in indicator
                // order. For example, an item mapping {"标准":"4","经理人":"3","HR":"5"} appends 4, 3
                // and 5 to the standard, manager and HR lists. Role keys other than these three
                // are skipped. Integer.valueOf throws NumberFormatException on text that is not a
                // number.
                for (Map.Entry<String, Map<String, String>> itemEntry : postAbilityDataMap.entrySet()){
                    Map<String, String> idDataMap = itemEntry.getValue();
                    for (Map.Entry<String, String> idEntry : idDataMap.entrySet()){
                        String roleIdName = idEntry.getKey();
                        switch (roleIdName){
                            case "标准":
                                standardList.add(Integer.valueOf(idEntry.getValue()));
                                break;
                            case "经理人":
                                managerList.add(Integer.valueOf(idEntry.getValue()));
                                break;
                            case "HR":
                                hrList.add(Integer.valueOf(idEntry.getValue()));
                                break;
                            default:
                                break;
                        }
                    }
                }

                RadarData standardData = new RadarData();RadarData managerData = new RadarData();RadarData hrData = new RadarData();
                // The standard and manager series get localized names; the HR series name is set
                // as a plain literal.
                standardData.setName(ResManager.loadKDString("标准", "PostAbilityRadarPlugin_1", "hr-hers-formplugin", new Object[0]));standardData.setValue(standardList.toArray(new Number[standardList.size()]));
                managerData.setName(ResManager.loadKDString("经理人", "PostAbilityRadarPlugin_2", "hr-hers-formplugin", new Object[0]));managerData.setValue(managerList.toArray(new Number[managerList.size()]));
                hrData.setName("HR");hrData.setValue(hrList.toArray(new Number[hrList.size()]));

                seriesStandard.addData(standardData);
                seriesManager.addData(managerData);
                seriesHR.addData(hrData);
            }else if(HRStringUtils.equals(operate, "clear")){
                RadarData dataStandard = new RadarData();
                // new Number[n] holds n nulls, six with the current indicators, which gives each
                // series a blank point on every axis.
                dataStandard.setValue(new Number[radarIndicator.size()]);
                seriesStandard.addData(dataStandard);

                RadarData dataManager = new RadarData();
                dataManager.setValue(new Number[radarIndicator.size()]);
                seriesManager.addData(dataManager);

                RadarData dataHR = new RadarData();
                dataHR.setValue(new Number[radarIndicator.size()]);
                seriesHR.addData(dataHR);
            }

            // The legend is vertical at the top right. The series are added in the order standard,
            // manager, HR. bindData(null) then sends the rebuilt chart to the client.
            radarChart.setShowLegend(true);
            radarChart.setLegendAlign(XAlign.right, YAlign.top);
            radarChart.setLegendVertical(true);
            radarChart.addRadarSeries(seriesStandard);
            radarChart.addRadarSeries(seriesManager);
            radarChart.addRadarSeries(seriesHR);
            radarChart.bindData(null);
        }
    }

    /**
     * Builds six indicators, each with a maximum of 5. The second and fifth use the same resource
     * key, so that label appears twice on the axis.
     */
    private List<RadarIndicator> getRadarIndicator() {
        List<RadarIndicator> radarIndicator = new ArrayList<>();
        RadarIndicator indicator1 = new RadarIndicator(ResManager.loadKDString("创新能力", "PostAbilityRadarPlugin_3", "hr-hers-formplugin", new Object[0]), 5);
        RadarIndicator indicator2 = new RadarIndicator(ResManager.loadKDString("分析能力", "PostAbilityRadarPlugin_4", "hr-hers-formplugin", new Object[0]), 5);
        RadarIndicator indicator3 = new RadarIndicator(ResManager.loadKDString("追求卓越", "PostAbilityRadarPlugin_5", "hr-hers-formplugin", new Object[0]), 5);
        RadarIndicator indicator4 = new RadarIndicator(ResManager.loadKDString("逻辑思维", "PostAbilityRadarPlugin_6", "hr-hers-formplugin", new Object[0]), 5);
        RadarIndicator indicator5 = new RadarIndicator(ResManager.loadKDString("分析能力", "PostAbilityRadarPlugin_4", "hr-hers-formplugin", new Object[0]), 5);
        RadarIndicator indicator6 = new RadarIndicator(ResManager.loadKDString("客户导向", "PostAbilityRadarPlugin_7", "hr-hers-formplugin", new Object[0]), 5);

        radarIndicator.add(indicator1);
        radarIndicator.add(indicator2);
        radarIndicator.add(indicator3);
        radarIndicator.add(indicator4);
        radarIndicator.add(indicator5);
        radarIndicator.add(indicator6);
        return radarIndicator;
    }
}
