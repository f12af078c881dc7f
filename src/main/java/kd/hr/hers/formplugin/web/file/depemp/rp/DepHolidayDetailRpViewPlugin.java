/*
 * Hosts the holiday detail page. Before binding, it embeds the chart form into billpanelap and the
 * detail list into pageimplantpanel. Both pages are opened with the host's showyear and
 * currentObjectPKId. When the datelimitap field changes to "0" or "1", the host's showyear
 * parameter is overwritten and updateView is called. The embedded pages only see the new value
 * when they are shown again, because they copy the parameters at opening time.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description:休假明细的图表页与列表页的展示
 */
public class DepHolidayDetailRpViewPlugin extends HRDynamicFormBasePlugin {

    public static final String PAGE_HOLIDAYDETAIL_RP = "hers_holidaydetail_rp";
    public static final String PAGE_HOLIDAY_RPCHART = "hers_holiday_rpchart";

    public static final String DATELIMITAP = "datelimitap";
    /**
     * These strings are the datelimitap values that are recognized; they are forwarded unchanged
     * as showyear.
     */
    public static final String THISYEAR = "0";
    public static final String LASTYEAR = "1";
    public static final String SHOWYEAR = "showyear";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 展示图表页
        showChart(PAGE_HOLIDAY_RPCHART, this.getView());
        // 展示列表页
        showRelatedPageInContainer(PAGE_HOLIDAYDETAIL_RP, this.getView());
    }

    /**
     * The chart form receives only showyear and currentObjectPKId, copied at this moment, which
     * DepHolidayDetailRpChartPlugin reads before binding.
     */
    private void showChart(String pageNumber, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        String showYear = (String) this.getView().getFormShowParameter().getCustomParam(SHOWYEAR);
        formShowParameter.getOpenStyle().setTargetKey("billpanelap");
        formShowParameter.setCustomParam(SHOWYEAR, showYear);
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 使formShowParameter执行关联的视图的initialize、bindModel和bindData
        view.showForm(formShowParameter);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        if (HRStringUtils.equals(name, DATELIMITAP)){
            // The value is compared as a string, so only "0" and "1" change showyear; every other
            // value is ignored.
            String dateValue = this.getModel().getValue(DATELIMITAP).toString();
            switch(dateValue) {
                // 当前年份值为“0”
                case THISYEAR:
                    this.getView().getFormShowParameter().setCustomParam(SHOWYEAR, THISYEAR);
                    this.getView().updateView();
                    break;
                case LASTYEAR:
                    this.getView().getFormShowParameter().setCustomParam(SHOWYEAR, LASTYEAR);
                    this.getView().updateView();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The list is shown inside the generic form hbp_listwithoutfilter, with the bill form id
     * naming the list that is actually displayed.
     */
    public static void showRelatedPageInContainer(String relatedPageName, IFormView view) {
        // 列表页
        ListShowParameter listShowParameter = new ListShowParameter();
        // 嵌入容器展示
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("pageimplantpanel");
        // 无筛选列表页
        listShowParameter.setFormId("hbp_listwithoutfilter");
        // 具体列表
        listShowParameter.setBillFormId(relatedPageName);
        // 非查找模式
        listShowParameter.setLookUp(false);
        listShowParameter.setCustomParam("type", "list");
        // The host's custom parameters are forwarded, so DepHolidayDetailRpList.setFilter can read
        // showyear and currentObjectPKId.
        listShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        view.showForm(listShowParameter);
    }


}
