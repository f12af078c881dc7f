/*
 * Builds a horizontal bar chart of average completeness per administrative organization, lets the
 * user flip its sort order, and opens a detail list. On bind, initParamater takes the business
 * units from the form parameter and the permitted organizations from the user's permission files,
 * narrowing them to a management center's subtree when one is given. It then queries the
 * statistics and stores names and averages in the page cache under "dys". Every later redraw reads
 * only that cache through TranslateArraytoMap, so initParamater must run first. The two sort
 * panels act as a toggle with one visible at a time, and each click rebuilds the chart through
 * chartDepartment.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryResultorgstatisData;

/**
 * @desc 完整度分析
 */
public class EmpCompleteInsightPlugin extends HRDynamicFormBasePlugin {

    /**
     * Clicking this panel calls clickAsc, which sorts bars by descending value and swaps in the
     * FLEXPANELAPASC panel; only one of the two panels is visible at a time.
     */
    private static final String FLEXPANELAPDESC = "flexpanelapdesc"; // 降序
    private static final String FLEXPANELAPASC = "flexpanelapasc"; // 升序
    private static final String LABELAPDETAIL = "labelapdetail"; // 查看更多明细
    private static final String FLEXPANELCHART = "flexpanelchart"; // 柱状图面板
    /**
     * Shown instead of the chart, with the detail link hidden, when there is no data to draw.
     */
    private static final String EMPTYFLEXPANEL = "emptyflexpanel";//空的面板

    private static final int SIZE_2 = 2;
    /**
     * Caps how many cached rows TranslateArraytoMap reads for the chart.
     */
    private static final int SIZE_9 = 9;

    /**
     * 客户端页面部分信息初始化 图表，文字等
     * 1.设置柱状图的大小，标题，数据
     * 2.设置绑定事件
     *
     * @param e beforeBindData
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置升序初始不可见
        this.getView().setVisible(false, FLEXPANELAPASC);
        this.getView().setVisible(false, EMPTYFLEXPANEL);

        // 初始化页面参数
        initParamater();

        // 初始化图表：部门完整度第一名
        initCountDep();
    }

    /**
     * 注册页面监听
     * 1.监听点击事件
     *
     * @param e 参数
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{FLEXPANELAPDESC, FLEXPANELAPASC, LABELAPDETAIL});

    }

    /**
     * 点击事件
     *
     * @param evt 参数
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Key names and method names run opposite here: the FLEXPANELAPDESC panel leads to a
        // descending value sort and FLEXPANELAPASC to an ascending one.
        switch (source.getKey()) {
            case FLEXPANELAPDESC: // 降序
                clickAsc();
                break;
            case FLEXPANELAPASC:
                clickDesc();
                break;
            case LABELAPDETAIL: // 查看更多明细，跳到明细列表页，带人事参务组织，管理中心
                showParamater(); // 查看更多明细
                break;
            default:
                break;
        }
    }

    /**
     * 初始化页面参数 人事业务组织,管理范围等
     * 将图表上的值准备好
     */
    private void initParamater() {
        // 获取隐藏字段中放置的人事业务组织参数
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        // 管理中心
        Object objAdmorg = this.getView().getFormShowParameter().getCustomParam("admorg");

        // The hrbu parameter is expected to be a list of business unit ids and is used unchanged
        // as the query filter.
        List<Long> hrbuIds = (List<Long>) objHrbu;

        // 获取当前登录用户的管理范围
        final Long userId = Long.valueOf(RequestContext.get().getUserId());
        // Starts from every organization the current user may see according to the permission
        // files service. This full list is used for the query when no management center is given.
        List<Long> adminOrgList = (List<Long>) HRMServiceHelper
            .invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});

        // 用于传递hrbu和权限组织的缓存
        HRPageCache pageCache = new HRPageCache(getView().getPageId());
        if (objAdmorg != null) {
            // 获取管理中心及其所有下级行政组织，与管理范围取交集
            List<Long> adminNodes =
                (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList",
                    new Object[]{objAdmorg, "1"});
            // Keeps only permitted organizations that lie in the center's subtree, e.g. permitted
            // {1,2,3} and subtree {2,3,4} gives {2,3}; order follows the permission list.
            adminOrgList = adminOrgList.stream().filter(adminNodes::contains).collect(Collectors.toList());

            // 缓存起来
            pageCache.put("adminorgIds", adminOrgList);
        } else {
            // A null entry makes showParamater pass no organization ids to the detail list, while
            // the query below is still limited to the permitted organizations.
            pageCache.put("adminorgIds", null);
        }
        DynamicObject[] dys = QueryResultorgstatisData.queryResultorgstatisByHrbuAndAdminorg(hrbuIds, adminOrgList);
        // Only plain names and values are cached, so later clicks redraw without querying again.
        List<Map<String, Object>> listCache = new ArrayList<>(dys.length);
        for (DynamicObject dy : dys) {
            Map<String, Object> dysMap = new HashMap<>();
            BigDecimal comorgavgs = dy.getBigDecimal("comorgavg");
            String adminorgNames = dy.getString("adminorg.name");
            dysMap.put("comorgavg", comorgavgs);
            dysMap.put("adminorgName", adminorgNames);
            listCache.add(dysMap);
        }
        // 缓存行政组织名称和完整度
        pageCache.put("dys", listCache);

    }


    /**
     * 初始化图表-部门完整度第一名
     */
    private void initCountDep() {

        // 将拿到的行政组织（key）和完整度（value）值放入map集合中
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        // 获取到字符串数组对象之后，进行顺序排序
        sortListAsc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        //遍历排好序的数据放到上面的对象中
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            // Values are rounded to two decimals for display, e.g. 87.456 becomes 87.46; names go
            // on the category axis in the same order.
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);

    }

    /**
     * 单击显示完整度升序
     */
    private void clickAsc() {
        this.getView().setVisible(true, FLEXPANELAPASC);
        this.getView().setVisible(false, FLEXPANELAPDESC);
        // 将拿到的行政组织（key）和完整度（value）值放入map集合中
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        // Descending by value, e.g. values 40, 75, 60 come out as 75, 60, 40.
        sortListDesc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        //遍历排好序的数据放到上面的对象中
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);

    }

    /**
     * 单击显示完整度降序
     */
    private void clickDesc() {
        this.getView().setVisible(true, FLEXPANELAPDESC);
        this.getView().setVisible(false, FLEXPANELAPASC);
        // 将拿到的行政组织（key）和完整度（value）值放入map集合中
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        // Ascending by value, which restores the order of the first chart.
        sortListAsc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        //遍历排好序的数据放到上面的对象中
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);

    }


    /**
     * 将拿到的行政组织（key）和完整度（value）值放入map集合中
     * 将map转为list返回
     */
    private List<Map.Entry<String, BigDecimal>> TranslateArraytoMap() {
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        // 从页面缓存中取出行政组织和完整度
        List<Map<String, Object>> dys = pageCache.get("dys", List.class);

        // Keyed by organization name, so two rows with the same name keep only the later value,
        // and entries come out in name order before any value sort.
        Map<String, BigDecimal> map = new TreeMap<>();

        if (null != dys) {
            int count = 0;
            for (Map<String, Object> dy : dys) {
                BigDecimal comorgavg = (BigDecimal) dy.get("comorgavg");
                String itemName = (String) dy.get("adminorgName");
                map.put(itemName, comorgavg);
                // 柱状图只展示前9条,所以只需要取出来前 SIZE_9 条完整度
                if (++count == SIZE_9) {
                    break;
                }
            }
        }
        // A new list is returned so callers can sort it without touching the map.
        return new ArrayList<>(map.entrySet());

    }

    /**
     * 按完整度升序排序
     *
     * @param list 行政组织和部门人员完整度关系的map键值对对象
     */
    private void sortListAsc(List<Map.Entry<String, BigDecimal>> list) {
        // List.sort is stable, so equal values keep their name order from the TreeMap.
        list.sort(Comparator.comparing(Map.Entry::getValue));
    }

    /**
     * 按完整度降序排序
     *
     * @param list 行政组织和部门人员完整度的map对象
     */
    private void sortListDesc(List<Map.Entry<String, BigDecimal>> list) {
        list.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
    }

    /**
     * 完整度的显示(部门完整度前 SIZE_9 名)
     *
     * @param xAxiss 完整度
     * @param yAxiss 行政组织名称
     */
    private void chartDepartment(BigDecimal[] xAxiss, String[] yAxiss) {

        // 空状态的情况,显示空状态界面
        if (xAxiss.length == 0) {
            // Nothing is drawn, and the return skips all chart setup below.
            this.getView().setVisible(true, EMPTYFLEXPANEL);
            this.getView().setVisible(false, FLEXPANELCHART);
            this.getView().setVisible(false, LABELAPDETAIL);

            return;
        }

        // 取到柱状图
        BarChart barChart = this.getControl("barchartap");
        // One shared "show false" setting, applied below to hide the y axis line, split lines and
        // ticks.
        Map<String, Object> prop = new HashMap<>();
        prop.put("show", Boolean.FALSE);
        //创建x轴
        Axis xAxis = barChart.createXAxis(ResManager.loadKDString("X轴", "EmpCompleteInsightPlugin_0",
            "hr-hers-formplugin", new Object[0]), AxisType.value);
        //不展示x轴
        xAxis.setPropValue("show", Boolean.FALSE);

        // 创建y轴
        Axis yAxis = barChart.createYAxis("", yAxiss);
        yAxis.setPropValue("axisLine", prop);
        yAxis.setPropValue("splitLine", prop);
        yAxis.setPropValue("axisTick", prop);

        // 创建柱状图的系列
        BarSeries barSeries =
            barChart.createSeries(ResManager.loadKDString("完整度比例", "EmpCompleteInsightPlugin_1", "hr-hers-formplugin",
                new Object[0]));
        //创建柱状图的颜色
        barSeries.setColor("#648CF9");

        //柱状图名称显示 - 完整度比例
        barChart.setName(new LocaleString(ResManager.loadKDString("完整度比例", "EmpCompleteInsightPlugin_1",
            "hr-hers-formplugin", new Object[0])));
        // 隐藏标题
        barChart.setShowTitle(false);
        // 显示提示框
        barChart.setShowTooltip(true);

        barSeries.setBarWidth("12.8px");
        //柱状图上的数组值
        barSeries.setData(xAxiss);

        // Bar values are not printed on the bars; they appear only in the tooltip.
        Label label = new Label();
        // 不展示文本
        label.setShow(false);
        barSeries.setLabel(label);
        barChart.addTooltip("trigger", "axis");
        // A bar of 87.46 shows as the series name, a colon, then 87.46%.
        String formatter = "{a}:{c}%";
        barChart.addTooltip("formatter", formatter);

        Map<String, Object> axisPointerMap = new HashMap<>();
        axisPointerMap.put("type", "shadow");
        barChart.addTooltip("axisPointer", axisPointerMap);

        // Sends the configured chart to the client page.
        this.getView().updateView("barchartap");
    }

    /**
     * 跳转到完整度明细列表页
     */
    private void showParamater() {
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        List<Long> adminorgIds = pageCache.get("adminorgIds", List.class);
        List<String> adminorgIdStr = new ArrayList<>();
        // Null is passed on unchanged, so the detail list gets no organization ids when no
        // management center was chosen.
        if (adminorgIds == null) {
            adminorgIdStr = null;

        } else {
            for (Object adminorgId : adminorgIds) {
                adminorgIdStr.add(String.valueOf(adminorgId));
            }
        }

        // 获取隐藏字段中放置的人事业务组织参数
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        List<Long> hrbuIds = (List<Long>) objHrbu;
        // Requires the hrbu parameter to be present; ids are sent as strings, e.g. 1001 becomes
        // "1001".
        List<String> hrbuIdsStr = new ArrayList<>(hrbuIds.size());
        for (Object hrbu : hrbuIds) {
            hrbuIdsStr.add(hrbu + "");
        }
        // 跳转到档案完整度列表页
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens the statistics list in a new main tab, with organizations under "adminorg" and
        // business units under "hrbuidlist".
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId("hers_resultorgstatis");
        listShowParameter.setCustomParam("adminorg", adminorgIdStr);
        listShowParameter.setCustomParam("hrbuidlist", hrbuIdsStr);
        this.getView().showForm(listShowParameter);
    }


}
