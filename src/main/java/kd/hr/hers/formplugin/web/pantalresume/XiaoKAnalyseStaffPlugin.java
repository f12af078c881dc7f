/*
 * Draws a radar chart on the form before data binding, comparing an actual series with a target
 * series over six indicators. initRadarChart sets up the legend, builds one axis from the list
 * returned by getRadarIndicator, adds two series with fixed values, and then binds the chart. Each
 * value array is matched by position to the indicator list, so both arrays must keep the same
 * length and order as that list.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.chart.radar.RadarAxis;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarData;
import kd.bos.form.chart.radar.RadarIndicator;
import kd.bos.form.chart.radar.RadarSeries;
import kd.bos.form.plugin.AbstractFormPlugin;

public class XiaoKAnalyseStaffPlugin extends AbstractFormPlugin {
    private static final String KEY_RADAR_CHART = "radarchart";//雷达图标识

    /**
     * 重写beforeBindData方法，调用加载图表方法
     * @param e 事件
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initRadarChart();
    }

    /**
     * 初始化雷达图
     */
    private void initRadarChart(){
        // The cast requires the control registered under this key on the form to be a RadarChart.
        RadarChart radarChart = (RadarChart)this.getControl(KEY_RADAR_CHART);
        radarChart.setShowLegend(true);
        // The legend sits at the top right, with its entries stacked vertically.
        radarChart.setLegendAlign(XAlign.right, YAlign.top);
        radarChart.setLegendVertical(true);

        //雷达图都有一个对应的坐标，需要添加坐标，而不是数据
        RadarAxis radarAxis = new RadarAxis();
        List<RadarIndicator> radarIndicator = getRadarIndicator();//加载指标数据到雷达坐标轴中

        radarAxis.setIndicator(radarIndicator);
        radarChart.addRadarAxis(radarAxis);

        //组织第一组雷达数据
        RadarSeries radarSeries1 = new RadarSeries();
        radarSeries1.setItemColor("#648CF9");

        RadarData radarData1 = new RadarData();
        radarData1.setName(ResManager.loadKDString("实际", "XiaoKAnalyseStaffPlugin_0", "hr-hers-formplugin"));

        //绑定了雷达坐标轴之后就需要给坐标轴的指标赋值，value是对应的实际值，赋予结束了之后就组织成数组
        radarData1.setValue(new Number []{4, 4, 3.5, 4, 3.5, 4});

        //赋值完成之后就将各指标的数据添加到一组雷达数据中
        radarSeries1.addData(radarData1);

        //组织第二组雷达数据
        RadarSeries radarSeries2 = new RadarSeries();
        radarSeries2.setItemColor("#5AD1D2");

        RadarData radarData2 = new RadarData();
        radarData2.setName(ResManager.loadKDString("目标", "XiaoKAnalyseStaffPlugin_1", "hr-hers-formplugin"));
        // These six values, like the actual ones, line up with the indicators in list order and
        // stay within each indicator's maximum of 6.
        radarData2.setValue(new Number[] {3 ,3, 4, 3, 4, 3});
        radarSeries2.addData(radarData2);

        radarChart.addRadarSeries(radarSeries1);//radarSeries1实际
        radarChart.addRadarSeries(radarSeries2);//radarSeries2目标

        // Runs last, once the axis and both series are attached to the chart.
        radarChart.bindData(null);//显示绑定到图表控件
    }

    /**
     * 加载雷达坐标轴指标列表
     * @return List<RadarIndicator> 雷达图所有的指标名称
     */
    private List<RadarIndicator> getRadarIndicator(){
        List<RadarIndicator> radarIndicator = new ArrayList<>();

        //<RadarIndicator> 里面值，如“考勤” 代表某一个指标的名称
        RadarIndicator indicator1 = new RadarIndicator(ResManager.loadKDString("考勤", "XiaoKAnalyseStaffPlugin_2", "hr-hers-formplugin"),6);
        RadarIndicator indicator2 = new RadarIndicator(ResManager.loadKDString("维度", "XiaoKAnalyseStaffPlugin_3", "hr-hers-formplugin"),6);
        // Several indicators reuse the same resource key and text, so labels repeat around the
        // chart; list position, not name, ties each indicator to a value.
        RadarIndicator indicator3 = new RadarIndicator(ResManager.loadKDString("维度", "XiaoKAnalyseStaffPlugin_3", "hr-hers-formplugin"),6);
        RadarIndicator indicator4 = new RadarIndicator(ResManager.loadKDString("绩效", "XiaoKAnalyseStaffPlugin_4", "hr-hers-formplugin"),6);
        RadarIndicator indicator5 = new RadarIndicator(ResManager.loadKDString("绩效", "XiaoKAnalyseStaffPlugin_4", "hr-hers-formplugin"),6);
        RadarIndicator indicator6 = new RadarIndicator(ResManager.loadKDString("维度", "XiaoKAnalyseStaffPlugin_3", "hr-hers-formplugin"),6);

        //将<RadarIndicator> 对象存入到列表数据中返回
        radarIndicator.add(indicator1);
        radarIndicator.add(indicator2);
        radarIndicator.add(indicator3);
        radarIndicator.add(indicator4);
        radarIndicator.add(indicator5);
        radarIndicator.add(indicator6);
        return radarIndicator;
    }
}
