/*
 * Builds an employee record completeness overview. On bind, and whenever the plan filter changes,
 * it loads completeness results for the HR business units and admin orgs passed as custom form
 * parameters, narrowed to orgs the current user's permission files grant, and for the selected
 * plans. From the total-score rows it fills the average label, the count of people below 30 and a
 * five-band pie chart, and it stores the low-scoring person ids in the page cache. Clicking the
 * low-count label or the view-more button opens the to-be-perfected list in a new main tab; the
 * label click also passes the cached ids. The field dys carries the query result from
 * initParamater to filterAvgComplete, so the two must run in that order.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryComResultData;

/**
 * @Description 员工完整度概览
 */
public class EmpCompleteGeneralPlugin extends HRDynamicFormBasePlugin {

    // 资源所属项目
    private static final String HR_HERS_FORMPLUGIN = "hr-hers-formplugin";
    // 平均完整度标签
    private static final String AVGCOMPLETE = "avgcomplete";
    // 业务对象
    private final static String COMPLANFILTER = "complanfilter";
    // 完整度过低人员
    private static final String LOWERCOMPLETE = "lowercomplete";
    // 完整度过低值
    private static final String LOWBORDER = "30";
    // 完整度比例图
    private static final String CHARTPIEAPEMPTY ="chartpieapempty";
    private static final String CHARTPIEAP = "chartpieap";
    // 图例标识高宽
    private static final int HEIGHTSIZE = 12;
    // 查看更多按钮
    private static final String CHECKMOREAP = "checkmoreap";
    // 档案完整度数据
    private DynamicObject[] dys = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both keys go to the same click handler, which tells them apart by control key.
        this.addClickListeners(CHECKMOREAP,LOWERCOMPLETE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(CHECKMOREAP,key)){
        	// A null person set opens the list without the personidset and isfromImprove
        	// parameters, so the list is not restricted to low scorers.
        	showfileImproveList(null);
        }
        if (HRStringUtils.equals(LOWERCOMPLETE,key)){
            // 完整度过低人员集合由pagecache传递
            HRPageCache pageCache=new HRPageCache(getPageCache());
            // Reads the set stored by the last filterAvgComplete run that had data; if nothing was
            // stored, null is passed and the list opens as it does for view more.
            Set<Long> personlowerSet = pageCache.get("personlower", Set.class);
            showfileImproveList(personlowerSet);
        }
    }
    /**
     * @description 跳转列表打开选定的业务对象
     */
    private void showfileImproveList(Set<Long> personSet) {
        // Builds a list opening of hers_filetoperfectedlist that carries the hrbu ids as strings,
        // the optional person ids and, when the page has an org scope, the narrowed org ids.
        ListShowParameter listShowParameter = new ListShowParameter();
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        Object objAdmorg = this.getView().getFormShowParameter().getCustomParam("admorg");

        List<Long> hrbuIds = (List<Long>) objHrbu;
        List<String> hrbuIdsStr = new ArrayList<>(hrbuIds.size());
        // The hrbu custom parameter must be present, since its size is read just above; each id
        // becomes its decimal string, for example 1001 becomes "1001".
        for(Object hrbu:hrbuIds){
          hrbuIdsStr.add(hrbu + "");
        }
        listShowParameter.setCustomParam("hrbuidlist", hrbuIdsStr);
        // 从档案完整度预警跳转至完整度过低人员传递需要查询的人员ID集合
        if (personSet!=null){
            listShowParameter.setCustomParam("personidset", personSet);
            listShowParameter.setCustomParam("isfromImprove", Boolean.TRUE);
        }
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // The user's permission-file org list is the starting scope; a page org scope can only
        // shrink it.
        List<Long> adminOrgList = (List<Long>)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        // 初始管理范围查询条件默认以权限文件授权的管理范围为准，如果页面设置了管理范围，则页面设置的管理范围需在权限文件授权的管理范围下才生效
        if(objAdmorg!=null && ((List<Long>) objAdmorg).size()>0){
	        List<Long> adminNodes = (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{objAdmorg, "1"});
	        // Keeps the permitted orgs that also appear in the sub-org list of the page's admorg
	        // and drops the rest; permitted [1,2,3] with a subtree of [2,3,9] gives [2,3].
	        adminOrgList = adminOrgList.stream().filter(adminNodes::contains).collect(Collectors.toList());
	        // admorg is set on the list only in this branch; without a page org scope the list
	        // receives no admorg parameter.
	        listShowParameter.setCustomParam("admorg", adminOrgList);
        }
        listShowParameter.setBillFormId("hers_filetoperfectedlist");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setLookUp(false);
        listShowParameter.setCaption(ResManager.loadKDString("完整度过低人员","EmpCompleteGeneralPlugin_0",HR_HERS_FORMPLUGIN,new Object[0]));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The empty-state panel starts hidden; filterAvgComplete shows it again when the query
        // returns nothing.
        this.getView().setVisible(false, CHARTPIEAPEMPTY);
        // Loading must come first because filterAvgComplete only reads the dys it leaves behind.
        initParamater();
        filterAvgComplete();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case COMPLANFILTER:
                // This reloads dys for the selected plans and recomputes the labels and chart.
                initParamater();
                filterAvgComplete();
                break;
        }
    }

    /**
     * 初始化比例图
     *
     * @param map 各比例数据
     */
    private void initChartData(Map<String, Integer> map) {
        // The counts are drawn only if the view has a control keyed piechartap; without one, the
        // counts are not shown.
        Control chartControl = getControl("piechartap");
        if (null != chartControl) {
            chartEmpCompleteScale((PieChart) chartControl, map);
        }
    }

    /**
     * 初始化参数
     */
    private void initParamater() {
        Object objHrbu = this.getView().getFormShowParameter().getCustomParam("hrbu");
        Object objAdmorg = this.getView().getFormShowParameter().getCustomParam("admorg");
        DynamicObjectCollection complans = (DynamicObjectCollection) this.getView().getModel().getValue(COMPLANFILTER);
        List<Long> hrbuIds = (List<Long>) objHrbu;
        Long[] complanIds = null;
        // With no plan selected, complanIds stays null and is passed to the query as null.
        if (null != complans && complans.size() > 0) {
            int size = complans.size();
            complanIds = new Long[size];
            for (int i = 0; i < size; i++) {
                // Each multi-select row holds the chosen plan under "fbasedataid".
                Long id = complans.get(i).getDynamicObject("fbasedataid").getLong("id");
                complanIds[i]=id;
            }
        }
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // Follows the same scope rule as showfileImproveList, except that here the full permitted
        // list is passed to the query even when the page sets no org scope.
        List<Long> adminOrgList = (List<Long>)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        if(objAdmorg!=null && ((List<Long>) objAdmorg).size()>0){
	        List<Long> adminNodes = (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{objAdmorg, "1"});
	        adminOrgList = adminOrgList.stream().filter(adminNodes::contains).collect(Collectors.toList());
        }
        // Overwrites the previous result, so each filter change replaces the data the labels and
        // chart are built from.
        dys = QueryComResultData.queryComResultByHrbuAndAdmorg(hrbuIds,adminOrgList,complanIds);
    }

    private void filterAvgComplete() {
        List<BigDecimal> list = new ArrayList<>();
        // 完整度过低的员工数量
        int lowcount = 0;
        // 人员标识集合
        Set<Long> personLowSet = new LinkedHashSet<>();
        // 急需完善
        int urgentCount = 0;
        // 完整度低
        int lowIntegrityCount = 0;
        // 待完善
        int toImproveCount = 0;
        // 良好
        int goodCount = 0;
        // 优秀
        int excellentCount = 0;
        if (null != dys && dys.length > 0) {
            // A plan change may follow an empty result, so the chart is shown again.
            getView().setVisible(true, CHARTPIEAP);
            getView().setVisible(false, CHARTPIEAPEMPTY);

            for (DynamicObject dy : dys) {
                // Only rows flagged istotal that have a non-null comresult feed the average, the
                // low-score set and the bands; all other rows are ignored.
                boolean istotal = dy.getBoolean("istotal");
                if (istotal) {
                    Object objComresult = dy.get("comresult");
                    if (null != objComresult) {
                        BigDecimal decimalComresult = (BigDecimal) objComresult;
                        list.add(decimalComresult);
                        // The low test rounds to a whole number with HALF_EVEN before comparing
                        // with 30: 29.4 gives 29 and is low, 29.5 gives 30 and is not, and 28.5
                        // gives 28 and is low.
                        BigDecimal lowBigdecimal = decimalComresult.setScale(0, RoundingMode.HALF_EVEN);
                        if (lowBigdecimal.compareTo(new BigDecimal(LOWBORDER))<0){
                            // A low row with no person leaves the loop body here, after its score
                            // was added to the average list but before the band counting below.
                            if(dy.get("person")==null){
                                continue;
                            }
                            lowcount++;
                            long personId = dy.getDynamicObject("person").getLong("id");
                            // The LinkedHashSet keeps first-seen order and drops repeated person
                            // ids, while lowcount counts every low row, so the label can exceed
                            // the set's size.
                            personLowSet.add(personId);
                        }
                        // 比例信息统计
                        int cmp20 =decimalComresult.compareTo(new BigDecimal("20"));
                        if (cmp20 < 0 ){
                            urgentCount++;
                        }
                        int cmp40 = decimalComresult.compareTo(new BigDecimal("40"));
                        if ((cmp20 == 0 || cmp20 > 0) &&  cmp40 < 0){
                            lowIntegrityCount++;
                        }
                        int cmp60 = decimalComresult.compareTo(new BigDecimal("60"));
                        if ((cmp40 == 0 || cmp40 > 0) &&  cmp60 < 0){
                            toImproveCount++;
                        }
                        int cmp80 = decimalComresult.compareTo(new BigDecimal("80"));
                        if ((cmp60 == 0 || cmp60 > 0) && cmp80 < 0){
                            goodCount++;
                        }
                        int cmp100 = decimalComresult.compareTo(new BigDecimal("100"));
                        if ((cmp80 == 0 || cmp80 > 0) && (cmp100 < 0 || cmp100 == 0)){
                            excellentCount++;
                        }
                    }
                }
            }
            // The divisor is the number of scored rows, not the number of rows returned.
            int size = list.size();
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal count = new BigDecimal(size);
            for (BigDecimal aList : list) {
                total = total.add(aList);
            }

            Label avgcompleteLab = (Label) this.getView().getControl(AVGCOMPLETE);
            if (size != 0) {
                // Divides to two decimals with half-up rounding; scores 50 and 55.5 give 105.5 / 2
                // = 52.75 and the label shows "52.75%".
                BigDecimal avg = total.divide(count, 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
                // compareTo ignores scale, so a zero fraction is stripped: 50 and 60 average to
                // 55.00, which equals 55, and the label shows "55%".
                if (avg.compareTo(new BigDecimal(avg.intValue())) == 0) {
                    avg = new BigDecimal(avg.intValue());
                }
                avgcompleteLab.setText(avg + "%");
            } else {
                // Reached when rows exist but none has a score; the text matches the empty branch,
                // "0%".
                avgcompleteLab.setText(BigDecimal.ZERO + "%");
            }
            Label lowercompletelab = (Label) this.getView().getControl(LOWERCOMPLETE);
            lowercompletelab.setText(lowcount + "");
            HRPageCache pageCache=new HRPageCache(getPageCache());
            // Replaced on every run that has data, with an empty set when nobody is low, so the
            // label click never sees ids from an earlier filter after such a run.
            pageCache.put("personlower",personLowSet);

            // chartEmpCompleteScale reads count1 to count5 back in band order; all five must be
            // present because they are unboxed to int.
            Map<String,Integer> map =new HashMap<>();
            map.put("count1",urgentCount);
            map.put("count2",lowIntegrityCount);
            map.put("count3",toImproveCount);
            map.put("count4",goodCount);
            map.put("count5",excellentCount);
            initChartData(map);
        } else {
            // Swaps in the empty-state panel and zeroes both labels; the pie chart is not drawn in
            // this branch.
            getView().setVisible(false, CHARTPIEAP);
            getView().setVisible(true, CHARTPIEAPEMPTY);
            Label lowercompletelab = (Label) this.getView().getControl(LOWERCOMPLETE);
            lowercompletelab.setText("0");
            Label avgcompleteLab = (Label) this.getView().getControl(AVGCOMPLETE);
            avgcompleteLab.setText("0%");
        }
    }

    /**
     * 员工完整度比例概览
     *
     * @param chartType 图表
     * @param map       统计信息
     */
    private void chartEmpCompleteScale(PieChart chartType, Map<String,Integer> map) {
        kd.bos.form.chart.Label label = new kd.bos.form.chart.Label();
        chartType.setName(new LocaleString(ResManager.loadKDString("员工完整度比例概览", "EmpCompleteGeneralPlugin_1", HR_HERS_FORMPLUGIN,
                new Object[0])));
        PieSeries series = chartType.createPieSeries(ResManager.loadKDString("员工完整度比例概览", "EmpCompleteGeneralPlugin_1",
                HR_HERS_FORMPLUGIN, new Object[0]));

        // Unboxing fails if a key is missing, so callers must supply all five counts.
        int urgentCount = map.get("count1");
        int lowIntegrityCount = map.get("count2");
        int toImproveCount = map.get("count3");
        int goodCount = map.get("count4");
        int excellentCount = map.get("count5");
        // Bands with zero people are left out, so the pie and legend list only the bands that have
        // people; each band keeps a fixed color.
        if (urgentCount != 0) {
            series.addData(new ItemValue(ResManager.loadKDString("急需完善", "EmpCompleteGeneralPlugin_2",
                    HR_HERS_FORMPLUGIN, new Object[0]), urgentCount, "#098BFF"));
        }
        if (lowIntegrityCount != 0) {
            series.addData(new ItemValue(ResManager.loadKDString("完整度低", "EmpCompleteGeneralPlugin_3",
                    HR_HERS_FORMPLUGIN, new Object[0]), lowIntegrityCount, "#00CCCC"));
        }
        if (toImproveCount != 0) {
            series.addData(new ItemValue(ResManager.loadKDString("待完善", "EmpCompleteGeneralPlugin_4",
                    HR_HERS_FORMPLUGIN, new Object[0]), toImproveCount, "#87DB3D"));
        }
        if (goodCount != 0) {
            series.addData(new ItemValue(ResManager.loadKDString("良好", "EmpCompleteGeneralPlugin_5",
                    HR_HERS_FORMPLUGIN, new Object[0]), goodCount, "#FFD72D"));
        }
        if (excellentCount != 0) {
            series.addData(new ItemValue(ResManager.loadKDString("优秀", "EmpCompleteGeneralPlugin_6",
                    HR_HERS_FORMPLUGIN, new Object[0]), excellentCount, "#FF9900"));
        }
        // 显示label
        label.setShow(true);
        // Applies the layout, tooltip, title and legend settings shared by the chart after all the
        // band slices have been added.
        setChartPublicParam(label, series, chartType);
    }

    /**
     * 图表参数信息
     *
     * @param label     label
     * @param series    series
     * @param chartType chartType
     */
    private void setChartPublicParam(kd.bos.form.chart.Label label, PieSeries series, PieChart chartType) {
        // 是否显示工具提示框
        chartType.setShowTooltip(true);
        // 工具提示数值
        chartType.addTooltip("formatter", ResManager.loadKDString("{b}：{c}人 {d}%",
                "EmpCompleteGeneralPlugin_7", HR_HERS_FORMPLUGIN, new Object[0]));
        // 饼图内圆和外圆
        series.setRadius("30%", "60%");
        // 饼图距左、上宽高
        series.setCenter("25%", "40%");
        // 设置标签
        series.setLabel(label);
        // 标签不显示
        Map<String, Object> propMap = new HashMap<>();
        // The label property set here puts the normal slice label inside and marks it as not
        // shown, on top of the label object set just above.
        Map<String, Object> positionMap = new HashMap<>();
        positionMap.put("position", "inside");
        positionMap.put("show", false);
        propMap.put("normal", positionMap);
        series.setPropValue("label", propMap);
        // 标题距离上边高度
        chartType.setTitlePropValue("top", "80%");
        // 标题距离左边宽度
        chartType.setTitlePropValue("left", "8%");
        // 标题样式
        Map<String, Object> titleMap = new HashMap<>();
        // The title is drawn at 12px in dark grey.
        titleMap.put("fontSize", "12px");
        titleMap.put("color", "#333333");
        chartType.setTitlePropValue("textStyle", titleMap);
        // 显示标题
        chartType.setShowTitle(true);
        // 说明距右边位置宽度
        chartType.setLegendPropValue("right", "5%");
        // 说明框距顶部距离
        chartType.setLegendPropValue("top", "10%");
        // 说明框方向
        chartType.setLegendPropValue("orient", "vertical");
        // 说明框标识高
        chartType.setLegendPropValue("itemHeight", HEIGHTSIZE);
        // 说明框标识宽
        chartType.setLegendPropValue("itemWidth", HEIGHTSIZE);
        // 显示图例
        chartType.setShowLegend(true);

    }
}
