/*
 * Builds the employee file page in two passes driven by the same configuration list from
 * EmpFilePreviewCnfService. When control metadata is loaded, one empty child flex panel per
 * configuration row is placed in a column-wrapped main panel, and its items become the content of
 * the empfilepanel control. After data binding, each row's page is opened inside its panel through
 * EmpFilePreviewShowFormUtils, chosen by the row's page type. Both passes must see the same panel
 * keys, since the second shows forms into panels created by the first.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.service.preview.EmpFilePreviewCnfService;
import kd.hr.hers.common.file.preview.util.EmpFilePreviewShowFormUtils;

/**
 * 员工档案主页格式化字段动态布局类
 *
 */
public class EmpFilePreviewPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        FlexPanelAp dynamicPanelAp = this.createDynamicPanelAp();
        Map<String, Object> dynamicPanelMap = new HashMap<>();
        dynamicPanelMap.put("id", "empfilepanel");
        // Only the items of the generated panel are handed over, under the existing control id
        // empfilepanel, so the child panels are rendered inside that control.
        dynamicPanelMap.put("items", dynamicPanelAp.createControl().get("items"));
        args.getItems().add(dynamicPanelMap);
    }

    /**
     * 画一个dynamicpanel
     */
    private FlexPanelAp createDynamicPanelAp() {
        // 构建一个dynamicpanelap
        FlexPanelAp mainDynamicPanelAp = this.assembleMainDynamicPanelAp();

        this.addChildDynamicPanelPanel(mainDynamicPanelAp);
        return mainDynamicPanelAp;
    }

    /**
     * 构建一级布局
     */
    private FlexPanelAp assembleMainDynamicPanelAp() {
        // 关联界面的flexpanelayoutadapter信息
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey("maindynamicpanel");
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("column");
        relatePanelAp.setAlignContent("flex-start");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("center");
        return relatePanelAp;
    }

    /**
     * 增加二级布局
     */
    private void addChildDynamicPanelPanel(FlexPanelAp mainDynamicPanelAp) {

        List<Map<String,String>> mainPageCnfList = EmpFilePreviewCnfService.getFilePreviewCnf();
        if (mainPageCnfList != null && mainPageCnfList.size() > 0) {
            for (Map<String, String> mainPageCnfMap : mainPageCnfList){
                String panel = mainPageCnfMap.get("panel");
                // Grow and shrink of 0 keep each child panel at its own size inside the wrapping
                // column; the panel key is the configured panel value, which later receives the
                // page.
                FlexPanelAp dynamicPanelFlex = new HRFlexPanelAp.Builder(panel)
                        .setGrow(0)
                        .setShrink(0)
                        .build();
                mainDynamicPanelAp.getItems().add(dynamicPanelFlex);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showEmpFilePage();
    }

    private void showEmpFilePage() {
        Map<String, Object> customVarablesMap = (Map<String, Object>)getView().getFormShowParameter().getCustomParam(
                "customvariables");
        if(null != customVarablesMap){
            // The empposrel value from customvariables is copied into the form's own custom
            // parameters before any child page is shown.
            String emppoId = (String) customVarablesMap.get("empposrel");
            getView().getFormShowParameter().setCustomParam("empposrel",emppoId);
        }
        showPageInContainer();
    }

    private void showPageInContainer(){
        // The person id passed to every child page comes from the currentObjectPKId custom
        // parameter.
        Long personId = HRJSONUtils.getLongValOfCustomParam(
                this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        List<Map<String,String>> mainPageCnfList = EmpFilePreviewCnfService.getFilePreviewCnf();
        if (mainPageCnfList != null && mainPageCnfList.size() > 0) {
            for (Map<String, String> mainPageCnfMap : mainPageCnfList){
                String panel = mainPageCnfMap.get("panel");
                String page = mainPageCnfMap.get("page");
                String pagetype = mainPageCnfMap.get("pagetype");
                // The page type selects the display: 1 is a base form with an optional filter, 2 a
                // list, 3 a form and 4 a list card; any other value shows nothing in that panel.
                if(pagetype.equals("1")){
                    QFilter pageFilter = getPageQFilter(page);
                    EmpFilePreviewShowFormUtils.showBaseForm(panel, page, personId, pageFilter, this.getView());
                }else if(pagetype.equals("3")){
                    EmpFilePreviewShowFormUtils.showForm(panel, page, personId, this.getView());
                }else if(pagetype.equals("4")){
                    EmpFilePreviewShowFormUtils.showListCard(panel, page, personId, this.getView());
                }else if(pagetype.equals("2")){
                    EmpFilePreviewShowFormUtils.showList(panel, page, personId, this.getView());
                }
            }
        }
    }

    private QFilter getPageQFilter(String page) {
        // Only hers_empposorgrelhis_pv is restricted, to rows whose isprimary equals 1; every
        // other page gets a null filter.
        QFilter qFilter = null;
        switch (page) {
            case "hers_empposorgrelhis_pv":
                qFilter = new QFilter("isprimary", "=", "1");
                break;
            default:
                break;
        }
        return qFilter;
    }
}
