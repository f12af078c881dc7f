/*
 * Builds a stacked bar chart of job counts per administrative organization on the form's histogram
 * control before data binding. beforeBindData calls setAdminOrgJobChart, which styles the axes,
 * sets five organization categories from demoAdminorg and adds five job-class series whose fixed
 * number arrays line up with those categories by index. All series share the stack name "job", so
 * each organization shows one column split by job class. propertyChanged branches on the changed
 * field's key.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description:工作表 职位-组织历史职位 的职位结构分析
 */
public class JobStructAnalyPlugin extends HRDynamicFormBasePlugin {

  public static final String PAGE_HJMS_JOBSTANDARDCLS = "hjms_jobstandardcls";

  /**
   * Field keys compared against the changed property's name in propertyChanged.
   */
  public static final String ADMINORGAP = "adminorgap";
  public static final String DATECOMBOAP = "datecomboap";

  /**
   * Demo数据，需连接分析实体数据，可改成实体数据
   */
  private final String[] demoAdminorg =
      {ResManager.loadKDString("云平台", "JobStructAnalyPlugin_0", "hr-hers-formplugin", new Object[0]),
          ResManager.loadKDString("苍穹", "JobStructAnalyPlugin_1", "hr-hers-formplugin", new Object[0]),
          ResManager.loadKDString("用户体验部", "JobStructAnalyPlugin_2", "hr-hers-formplugin", new Object[0]),
          ResManager.loadKDString("人力资源", "JobStructAnalyPlugin_3", "hr-hers-formplugin", new Object[0]),
          ResManager.loadKDString("基础服务部", "JobStructAnalyPlugin_4", "hr-hers-formplugin", new Object[0])};

  /**
   * Runs the base hook first, then configures the chart each time this event fires.
   */
  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);

    // 职位结构分析-默认图表显示
    setAdminOrgJobChart();
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    IDataEntityProperty property = e.getProperty();
    String name = property.getName();
    DynamicObject adminOrg;
    // Branches on the field key; the ADMINORGAP branch reads the selected organization from the
    // model as a DynamicObject.
    switch (name) {
      case ADMINORGAP:
        adminOrg = (DynamicObject) getModel().getValue(ADMINORGAP);
        break;
      case DATECOMBOAP:

        break;
    }
  }

  /**
   * Looks up the control keyed "histogramchartap"; if it is missing or not a HistogramChart, the
   * method returns without drawing anything.
   */
  private void setAdminOrgJobChart() {
    Control barControl = this.getControl("histogramchartap");
    if (barControl instanceof HistogramChart) {
      HistogramChart histogramChart = (HistogramChart) barControl;

      histogramChart.setShowLegend(true);
      histogramChart.setLegendAlign(XAlign.right, YAlign.top);
      histogramChart.setShowTooltip(true);
      // This one Label, with show set to false, is shared by all five series, so no value labels
      // appear on the bars.
      Label histogramLabel = new Label();
      histogramLabel.setShow(false);

      // The category axis has an empty title; its five categories come from demoAdminorg and fix
      // the order every series' data array must follow.
      Axis xAxis = histogramChart.createXAxis("", AxisType.category);
      xAxis.setCategorys(demoAdminorg);

      // x、y轴样式
      Map<String, Map<String, String>> lineStyle = new HashMap<>();
      Map<String, String> lineColor = new HashMap<>();
      lineColor.put("color", "#CCCCCC");
      lineStyle.put("lineStyle", lineColor);
      xAxis.setPropValue("axisLine", lineStyle);
      Map<String, String> textColor = new HashMap<>();
      Map<String, Map<String, String>> textStyle = new HashMap<>();
      textColor.put("color", "#333333");
      textStyle.put("textStyle", textColor);
      xAxis.setPropValue("axisLabel", textStyle);

      Axis yAxis = histogramChart.createYAxis("", AxisType.value);

      yAxis.setPropValue("axisLine", lineStyle);
      yAxis.setPropValue("axisLabel", textStyle);
      Map<String, Object> splitLine = new HashMap<>();
      splitLine.put("show", false);
      yAxis.setPropValue("splitLine", splitLine);
      // The four entries form the ordered path yAxis, 0, axisLabel, formatter, naming the first
      // y-axis label formatter for addFuncPath.
      List<Object> axisList = new ArrayList<>();
      axisList.add("yAxis");
      axisList.add("0");
      axisList.add("axisLabel");
      axisList.add("formatter");
      histogramChart.addFuncPath(axisList);

      // One axisTick map with show false hides tick marks on both axes.
      Map<String, Object> axisTick = new HashMap<>();
      axisTick.put("show", false);
      xAxis.setPropValue("axisTick", axisTick);
      yAxis.setPropValue("axisTick", axisTick);

      // The fixed range 0 to 600 with step 200 gives axis values 0, 200, 400 and 600; the tallest
      // stacked column is the fourth category at 0+130+110+140+111 = 491, so every column fits,
      // while totals above 600 would pass the fixed maximum.
      yAxis.setMax(600);
      yAxis.setInterval(200);
      yAxis.setMin(0);

      // Five series with localized job-class names; below, each gets the same stack, bar type,
      // width and label and differs only in data and colour.
      BarSeries managerSeries = histogramChart
          .createSeries(ResManager.loadKDString("管理类", "JobStructAnalyPlugin_5", "hr-hers-formplugin", new Object[0]));
      BarSeries functionSeries = histogramChart
          .createSeries(ResManager.loadKDString("职能类", "JobStructAnalyPlugin_6", "hr-hers-formplugin", new Object[0]));
      BarSeries rdSeries = histogramChart
          .createSeries(ResManager.loadKDString("研发类", "JobStructAnalyPlugin_7", "hr-hers-formplugin", new Object[0]));
      BarSeries sellSeries = histogramChart
          .createSeries(ResManager.loadKDString("营销类", "JobStructAnalyPlugin_8", "hr-hers-formplugin", new Object[0]));
      BarSeries productSeries = histogramChart
          .createSeries(ResManager.loadKDString("生产类", "JobStructAnalyPlugin_9", "hr-hers-formplugin", new Object[0]));

      managerSeries.setStack("job");
      managerSeries.setType(ChartType.bar);
      // All zeros, so this series adds no height to any column.
      Integer[] managerData = {0, 0, 0, 0, 0};
      managerSeries.setData(managerData);
      managerSeries.setColor("#6E60FD");
      // Bar width is given as the string "50".
      managerSeries.setBarWidth("50");
      managerSeries.setLabel(histogramLabel);

      functionSeries.setStack("job");
      functionSeries.setType(ChartType.bar);
      // Each array holds five values, one per category by index; the first category's column
      // totals 0+50+140+54+190 = 434.
      Integer[] functionData = {50, 80, 69, 130, 100};
      functionSeries.setData(functionData);
      functionSeries.setColor("#5E80EB");
      functionSeries.setBarWidth("50");
      functionSeries.setLabel(histogramLabel);

      rdSeries.setStack("job");
      rdSeries.setType(ChartType.bar);
      Integer[] rdData = {140, 89, 77, 110, 88};
      rdSeries.setData(rdData);
      rdSeries.setColor("#2EC6C8");
      rdSeries.setBarWidth("50");
      rdSeries.setLabel(histogramLabel);

      sellSeries.setStack("job");
      sellSeries.setType(ChartType.bar);
      Integer[] sellData = {54, 72, 88, 140, 93};
      sellSeries.setData(sellData);
      sellSeries.setColor("#84A2FB");
      sellSeries.setBarWidth("50");
      sellSeries.setLabel(histogramLabel);

      productSeries.setStack("job");
      productSeries.setType(ChartType.bar);
      Integer[] productData = {190, 58, 150, 111, 180};
      productSeries.setData(productData);
      productSeries.setColor("#FC8555");
      productSeries.setBarWidth("50");
      productSeries.setLabel(histogramLabel);

    }

  }
}
