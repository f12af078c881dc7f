/*
 * Fills a side panel with a horizontal bar chart of average completeness per check item, scoped by
 * the HR business units and admin orgs passed in as custom params. beforeBindData queries the org
 * statistics and shows only the empty panel when there are none; otherwise it draws the chart in
 * ascending order. Two sort panels swap their visibility on click and redraw the chart in the
 * other order, and each redraw re-runs the query. The statistics query stores the effective
 * admin-org list in the page cache, and the detail label reads it later to open the statistics
 * list in a new tab.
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
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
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
import kd.hr.hers.business.file.dataservice.employee.QueryComResultData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;
import kd.hr.hers.business.file.dataservice.employee.QueryResultitemstatisData;

/**
 * 功能描述：档案查看完整度信息插件 <br>
 */

public class EmpCompleteSidePlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of controls on the form. After a click only one of the two sort panels is visible, and
     * the empty panel takes the place of the chart and the detail label when there is no data.
     */
    private static final String FLEXPANELAPASC = "flexpanelapasc";
    private static final String FLEXPANELAPDESC = "flexpanelapdesc";
    private static final String LABELAPDETAIL = "labelapdetail";
    private static final String FLEXPANELCHART = "flexpanelchart";
    private static final String EMPTYFLEXPANEL = "emptyflexpanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        // Besides returning the rows, this query writes the filtered admin-org list to the page
        // cache that showParamater reads later.
        DynamicObject[] dys = initParamater();
        if (dys == null || dys.length == 0) {
            view.setVisible(Boolean.TRUE, EMPTYFLEXPANEL);
            view.setVisible(Boolean.FALSE, LABELAPDETAIL);
            view.setVisible(Boolean.FALSE, FLEXPANELCHART);
            view.setVisible(Boolean.FALSE, FLEXPANELAPASC);
        } else {
            // The desc panel keeps its designed visibility here, so the asc panel stays hidden and
            // the first chart is sorted ascending.
            view.setVisible(Boolean.FALSE, FLEXPANELAPASC);
            view.setVisible(Boolean.FALSE, EMPTYFLEXPANEL);
            initCountDep();

        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these three controls raise click events; the chart itself has no listener.
        addClickListeners(FLEXPANELAPASC, FLEXPANELAPDESC, LABELAPDETAIL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            // Clicking the desc panel shows the asc panel and redraws in descending order, and
            // clicking the asc panel does the reverse, so each panel switches to the other order.
            case FLEXPANELAPDESC:
                clickAsc();
                break;
            case FLEXPANELAPASC:
                clickDesc();
                break;
            case LABELAPDETAIL:
                // Relies on the page cache that an earlier statistics query filled.
                showParamater();
            default:
                break;
        }
    }

    /**
     * 初始化参数
     */
    private DynamicObject[] initParamater() {

        // hrbu is cast without a null check, and showParamater later reads its size, so callers
        // must pass it; admorg is optional, and null means no admin-org filter.
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        Object objAdmorg = this.getView().getFormShowParameter().getCustomParam("admorg");
        List<Long> hrbuIds = (List) objHrbu;
        List<Long> admorgIds = null;
        if (objAdmorg != null) {
            admorgIds = (List) objAdmorg;
        }
        return selectResultitemstatis(hrbuIds, admorgIds);
    }


    /**
     * 组织分页图
     */
    private void initCountDep() {
        // Re-runs the full query, so the chart reflects current data and the page cache is written
        // again.
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        if (list == null) {
            return;
        }
        sortListAsc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            // Rounds to two decimals half up, so 87.345 becomes 87.35; keys become y-axis
            // categories in the same loop, which keeps the two arrays index-aligned.
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);
    }


    private void clickAsc() {
        this.getView().setVisible(Boolean.TRUE, FLEXPANELAPASC);
        this.getView().setVisible(Boolean.FALSE, FLEXPANELAPDESC);
        // Same pipeline as initCountDep, but sorted so the largest average comes first.
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        if (list == null) {
            return;
        }
        sortListDesc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);
    }

    private void clickDesc() {
        this.getView().setVisible(Boolean.TRUE, FLEXPANELAPDESC);
        this.getView().setVisible(Boolean.FALSE, FLEXPANELAPASC);
        List<Map.Entry<String, BigDecimal>> list = TranslateArraytoMap();
        if (list == null) {
            return;
        }
        sortListAsc(list);
        int size = list.size();
        List<BigDecimal> xAxisList = new ArrayList<>(size);
        List<String> yAxisList = new ArrayList<>(size);
        for (Map.Entry<String, BigDecimal> mapping : list) {
            yAxisList.add(mapping.getKey());
            xAxisList.add(mapping.getValue().setScale(2, RoundingMode.HALF_UP));
        }
        BigDecimal[] xAxiss = xAxisList.toArray(new BigDecimal[0]);
        String[] yAxiss = yAxisList.toArray(new String[0]);
        chartDepartment(xAxiss, yAxiss);
    }

    /**
     * 查询组织完整度统计数据并转为Map
     */
    private List<Map.Entry<String, BigDecimal>> TranslateArraytoMap() {
        // Returns null when there are no statistics rows; callers then leave the chart as it was,
        // even though the click handlers have already switched the sort panels.
        DynamicObject[] dys = initParamater();
        if (dys == null || dys.length == 0) {
            return null;
        }
        //查询完整度
        List<Map<String, Object>> complanItemList = selectComplanItemData(1010L);
        //统计
        return QueryComResultData.getItemAvgCom(complanItemList, dys);
    }


    /**
     * 将MAP排序在升序
     */
    private void sortListAsc(List<Map.Entry<String, BigDecimal>> list) {
        // BigDecimal compareTo ignores scale, so 80.0 and 80.00 tie; a null value would throw a
        // NullPointerException.
        list.sort(Comparator.comparing(Map.Entry::getValue));
    }

    /**
     * 将MAP排序在降序
     */
    private void sortListDesc(List<Map.Entry<String, BigDecimal>> list) {
        // Swapping the arguments gives descending order; List.sort is stable, so tied entries keep
        // their prior order.
        list.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
    }


    /**
     * 图表展示
     */
    private void chartDepartment(BigDecimal[] xAxiss, String[] yAxiss) {
        // Empty arrays switch to the empty panel, hide the chart and the detail label, and skip
        // building the chart.
        if (xAxiss.length == 0 || yAxiss.length == 0) {
            this.getView().setVisible(Boolean.TRUE, EMPTYFLEXPANEL);
            this.getView().setVisible(Boolean.FALSE, FLEXPANELCHART);
            this.getView().setVisible(Boolean.FALSE, LABELAPDETAIL);
            return;
        }
        Control chartControl = this.getControl("barchartap");
        BarChart barChart = (BarChart) chartControl;
        Map<String, Object> prop = new HashMap<>();
        // One shared map that hides the y-axis line, split lines and ticks below.
        prop.put("show", Boolean.FALSE);
        //定义x轴
        Axis xAxis = barChart.createXAxis(ResManager.loadKDString("X轴", "EmpCompleteSidePlugin_0", "hr-hers-formplugin", new Object[0]),
                AxisType.value);
        xAxis.setPropValue("show", Boolean.FALSE);
        //定义y轴
        Axis yAxis = barChart.createYAxis("", yAxiss);
        yAxis.setPropValue("axisLine", prop);
        yAxis.setPropValue("splitLine", prop);
        yAxis.setPropValue("axisTick", prop);
        //添加序列
        BarSeries barSeries = barChart.createSeries(ResManager.loadKDString("检查项信息完整度", "EmpCompleteSidePlugin_1", "hr-hers-formplugin", new Object[0]));
        barSeries.setColor("#648CF9");
        barChart.setName(new LocaleString(ResManager.loadKDString("检查项信息完整度", "EmpCompleteSidePlugin_1", "hr-hers-formplugin", new Object[0])));
        barChart.setShowTitle(false);
        barChart.setShowTooltip(true);
        barSeries.setBarWidth("12.8px");
        barSeries.setData(xAxiss);
        Label label = new Label();
        label.setShow(false);
        barSeries.setLabel(label);
        barChart.addTooltip("trigger", "axis");
        // Tooltip template that puts a percent sign after the value; it is triggered per axis with
        // a shadow pointer.
        String formatter = "{a}:{c}%";
        barChart.addTooltip("formatter", formatter);
        Map<String, Object> axisPointerMap = new HashMap<>();
        axisPointerMap.put("type", "shadow");
        barChart.addTooltip("axisPointer", axisPointerMap);

        // Sends the configured chart to the client view.
        this.getView().updateView("barchartap");
    }

    /**
     * 查询组织统计数据对象
     */
    private DynamicObject[] selectResultitemstatis(List<Long> hrbuIds, List<Long> adminorgIds) {
        // The base scope is the set of admin orgs the current user may see, as returned by the
        // permission service.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        List<Long> adminOrgList = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});

        // With a non-empty admorg list, keeps only permitted orgs that lie in the subtree of the
        // given orgs and preserves the permission-list order; for example, permitted [1,2,3] and
        // subtree [2,3,5] leave [2,3]. An empty list skips this filter.
        if (adminorgIds != null && adminorgIds.size() > 0) {
            //获取当前关联的行政组织及其下级成员
            List<Long> adminNodes = (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{adminorgIds, "1"});
            adminOrgList = adminOrgList.stream().filter(adminNodes::contains).collect(Collectors.toList());
        }
        //查询组织完整度统计数据
        DynamicObject[] dys = QueryResultitemstatisData.queryResultorgstatis(hrbuIds, adminOrgList);

        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        // An empty but non-null admorg list still caches the unfiltered permission list, while a
        // missing one caches null, which showParamater forwards as a null adminorg param.
        if (adminorgIds != null) {
            pageCache.put("adminorgIds", adminOrgList);
        } else {
            pageCache.put("adminorgIds", null);
        }
        return dys;
    }


    /**
     * 根据计划查询指标信息
     */
    private List<Map<String, Object>> selectComplanItemData(Long complanId) {
        return QueryCompleteItemData.queryCompleteItem(1010L);
    }

    /**
     * 单击合格度详情
     */
    private void showParamater() {
        //返回行政组织
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        // Ids go to the list form as strings; a null cache entry stays null rather than becoming
        // an empty list.
        List<Object> adminorgIds = pageCache.get("adminorgIds", List.class);
        List<String> adminorgIdStr = new ArrayList<>();
        if (adminorgIds == null) {
            adminorgIdStr = null;
        } else {
            for (Object adminorgId : adminorgIds) {
                adminorgIdStr.add(adminorgId + "");
            }
        }
        //返回人力业务单元
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        List<Long> hrbuIds = (List) objHrbu;
        // hrbu must be present, since its size is read without a null check.
        List<String> hrbuIdsStr = new ArrayList<>(hrbuIds.size());
        for (Object hrbu : hrbuIds) {
            hrbuIdsStr.add(hrbu + "");
        }
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens the statistics list in a new main tab, filtered by the admin-org and business-unit
        // ids.
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId("hers_resultitemstatis");
        listShowParameter.setCustomParam("adminorg", adminorgIdStr);
        listShowParameter.setCustomParam("hrbuidlist", hrbuIdsStr);
        this.getView().showForm(listShowParameter);

    }


}
