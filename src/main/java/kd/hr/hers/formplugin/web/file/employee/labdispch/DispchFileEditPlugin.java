/*
 * Builds the edit view of a labor-dispatch employee file. When data is bound, and again on toolbar
 * refresh, loadPage fills container panels with related view forms for the person and swaps the
 * education panel for an empty-state image when no highest-education record exists. It also feeds
 * a custom control with panel keys and captions, and shows or hides the terminate and refresh
 * buttons from a helper's permission check. The person id is read from the "currentObjectPKId"
 * show parameter as a string. After a successful terminate operation a modal terminate form opens,
 * and closing it triggers a refresh operation.
 */
package kd.hr.hers.formplugin.web.file.employee.labdispch;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryLaborcontractData;
import kd.hr.hers.business.file.dataservice.person.QueryEduData;
import kd.hr.hers.business.file.helper.DispchFileHelper;
import kd.hr.hers.common.file.util.ERFileUtil;
import kd.hr.hers.common.util.ShowPamaterInfo;
import kd.hr.hers.formplugin.web.file.employee.main.EmpFileEditPlugin;

public class DispchFileEditPlugin extends HRDynamicFormBasePlugin implements ClickListener, ItemClickListener {
    private static final String KEY_BAR_REFRESH = "bar_refresh";
    private static final String KEY_TOOLBARAP = "toolbarap";
    /**
     * Operation key matched in afterDoOperation; the follow-up terminate form opens only when this
     * operation reports success.
     */
    private static final String OP_TERMINATE = "terminate";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Without this registration the toolbar's bar_refresh item never reaches itemClick.
        addItemClickListeners(new String[]{KEY_TOOLBARAP});
        // Registers the education experience button so its clicks reach click().
        addClickListeners("lbeduexpriencebutton");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only the education experience button is handled; any other key does nothing here.
        switch (key) {
            case "lbeduexpriencebutton":
                showRelatedPage("hers_educationexp_rpview");
                break;
        }
    }

    private void showRelatedPage(String currentRelatePageName) {
        FormShowParameter baseShowParameter = this.getView().getFormShowParameter();
        // The related page's parameters are derived from this view's own show parameter before the
        // form is shown.
        FormShowParameter pageFormShowParameter = EmpFileEditPlugin.getRelatedPageParam(currentRelatePageName,baseShowParameter);
        this.getView().showForm(pageFormShowParameter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Any other toolbar item is ignored by this handler.
        if (evt.getItemKey().equals(KEY_BAR_REFRESH)) {
            this.loadPage();
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Both empty-image panels start hidden; loadPage shows emptyimage4 again only when the
        // person has no highest-education record, while emptyimage10 stays hidden.
        hideEmptyImgPanel();
        this.loadPage();
    }

    private void loadPage() {
        // Panels are filled before the empty check runs, so the education panel's final visibility
        // is decided after it has been set up.
        this.showEmpFilePage();
        checkDataReplaceEmptyImg();
        // Written into the show parameter on every load, before the custom control and permission
        // check run.
        getView().getFormShowParameter().setCustomParam("hbss_entitytype_id","1050");
        this.setCustomControl();
        // Unlike showPageInContainer, nothing checks currentId for emptiness here, so Long.valueOf
        // needs a numeric string.
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The parameter is cast to Long and unboxed, so it must be present as a Long or this line
        // throws.
        long objectPkId = (Long) this.getView().getFormShowParameter().getCustomParam("dispch_object_pkid");
        Map<String, Object> canOperateMap = DispchFileHelper.getInstance().isCanOperate(Long.valueOf(currentId),objectPkId);
        // The helper's map must hold "iscanoperate" as a Boolean; the terminate and refresh
        // buttons share this one visibility flag.
        boolean canOperate = (boolean) canOperateMap.get("iscanoperate");
        getView().setVisible(canOperate,new String[]{"bar_terminate","bar_refresh"});
    }

    private void setCustomControl() {
        // Passes the custom control a parent panel key and two parallel lists of ten entries each,
        // where childList[i] pairs with childNameList[i].
        CustomControl control = (CustomControl) this.getView().getControl("customcontrolap");
        List<String> childList = new ArrayList<>();
        childList.add("advconchildpanelap511");
        childList.add("advconchildpanelap4");
        childList.add("advconchildpanelap51");
        childList.add("advcondispatchpanelap");
        childList.add("advconchildpanelap1");
        childList.add("advconchildpanelap6");
        childList.add("advconchildpanelap3");
        // Index 7 of this list pairs with the education experience caption at index 7 of
        // childNameList.
        childList.add("advconchildpanelap");
        childList.add("advconchildpanelap2");
        childList.add("flexpanelap6");

        List<String> childNameList = new ArrayList<>();
        // Captions come from the resource bundle by key, with the given text as default; their
        // order must stay in step with childList.
        childNameList.add(ResManager.loadKDString("人事管理信息","DispchFileEditPlugin_0",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("入（离）场信息","DispchFileEditPlugin_1",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("任职信息","DispchFileEditPlugin_2",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("派遣公司信息","DispchFileEditPlugin_3",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("个人信息","DispchFileEditPlugin_4",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("个人其他信息","DispchFileEditPlugin_5",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("证件信息","DispchFileEditPlugin_6",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("教育经历","DispchFileEditPlugin_7",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("联系方式","DispchFileEditPlugin_8",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("附件信息","DispchFileEditPlugin_9",
                "hr-hers-formplugin",new Object[0]));
        Map<String,Object> map = new HashMap<>();
        map.put("parent","flexpanelap7");
        map.put("childList",childList);
        map.put("childNameList",childNameList);
        control.setData(map);
    }

    private void hideEmptyImgPanel() {
        getView().setVisible(Boolean.FALSE,new String[]{"emptyimage10"});
        getView().setVisible(Boolean.FALSE,new String[]{"emptyimage4"});
    }

    private void showEmpFilePage() {
        ERFileUtil.showBaseInfoPage(this.getView());
        this.showPageInContainer();
    }

    private boolean isEmptyLaborcontractData() {
        // Called only from showPageInContainer after currentId has been checked as non-empty.
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] laborcontractInfo =
                QueryLaborcontractData.queryLaborcontractInfo(Long.valueOf(currentId));
        // An empty result means the person has no labor contract, which keeps the contract panel
        // from being filled.
        return laborcontractInfo.length == 0;
    }

    private void checkDataReplaceEmptyImg() {
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // With an empty id, visibility stays as afterBindData and earlier steps left it.
        if(!HRStringUtils.isEmpty(currentId)){
            Long personId = Long.parseLong(currentId);
            DynamicObject highestEduInfo = QueryEduData.queryPersonHighestEduInfo(personId);
            // No highest-education record hides the education card panel and its edit button and
            // shows the empty image with a placeholder picture; otherwise the reverse.
            if(highestEduInfo == null){
                getView().setVisible(Boolean.FALSE,new String[]{"empfiledynamicpanel4"});
                getView().setVisible(Boolean.FALSE,new String[]{"edueditbtn"});
                getView().setVisible(Boolean.TRUE,new String[]{"emptyimage4"});
                Image image = (Image)getView().getControl("imageap4");
                image.setUrl("public/img/e7b3e1d2.no_data_rows.png");
            } else {
                getView().setVisible(Boolean.TRUE,new String[]{"empfiledynamicpanel4"});
                getView().setVisible(Boolean.TRUE,new String[]{"edueditbtn"});
                getView().setVisible(Boolean.FALSE,new String[]{"emptyimage4"});
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        // Only the terminate operation is handled; other operation keys pass through after the
        // base handler.
        switch (formOperate.getOperateKey()){
            case OP_TERMINATE:
                if(operationResult.isSuccess()){
                    terminateDispch();
                }
            break;
        }
    }

    private void terminateDispch() {
        IFormView view = getView();
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        FormShowParameter formShowParameter = new FormShowParameter();
        // Opened as a modal whose close callback action id equals the form id, which is how
        // closedCallBack recognizes it.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_labdispchterminate");
        // Only the person id is passed to the terminate form.
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"hers_labdispchterminate"));
        formShowParameter.setCaption(ResManager.loadKDString("终止派遣","DispchFileEditPlugin_10",
                "hr-hers-formplugin",new Object[0]));
        this.getView().showForm(formShowParameter);
    }

    private void showPageInContainer() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String currentId = (String) formShowParameter.getCustomParam("currentObjectPKId");
        String empId = (String) formShowParameter.getCustomParam("employee");
        // With an empty person id no panel is filled at all.
        if(!HRStringUtils.isEmpty(currentId)){
            // Contract data is queried first because it decides below whether the contract panel
            // is filled.
            boolean isLaborEmpty = isEmptyLaborcontractData();
            Long personId = Long.parseLong(currentId);
            ShowPamaterInfo.setPamaterShow("personwarningpanel","hers_prewarning_view",personId,this.getView());
            ShowPamaterInfo.setPamaterShow("empfiledynamicpanel1","hers_person_view",personId,this.getView());
            // Shown with a null filter.
            ShowPamaterInfo.setBasePamaterShow("empfiledynamicpaneldisp","hers_emplabdispch_view",personId,null,this.getView());
            ShowPamaterInfo.setPamaterShow("empfiledynamicpanel2","hers_percre_view",personId,this.getView());
            ShowPamaterInfo.setPamaterShow("empfiledynamicpanel3","hers_percontact_view",personId,this.getView());
            // The education panel is shown through the card view template form with the education
            // view passed as an extra argument; checkDataReplaceEmptyImg may hide this panel
            // afterwards.
            ShowPamaterInfo.listParameterShow("empfiledynamicpanel4","hbp_cardviewtpl",personId,"hers_pereduexp_view",this.getView());
            ShowPamaterInfo.setPamaterShow("empfiledynamicpanel8","hers_accessoryinfo_view",personId,this.getView());
            // Filled only when at least one labor contract exists, and the islatest = "1" filter
            // restricts it to the latest record.
            if(!isLaborEmpty){
                QFilter isLatestFilter = new QFilter("islatest", "=", "1");
                ShowPamaterInfo.setBasePamaterShow(
                        "empfiledynamicpanel10", "hers_empcontract_view", personId,isLatestFilter, this.getView());
            }
            // Filters by the "employee" show parameter, which is read as a string and used as
            // given.
            QFilter empFilter = new QFilter("employee", "=", empId);
            ShowPamaterInfo.setBasePamaterShow(
                    "empfiledynamicpanel9", "hers_empentdispch_view", personId,empFilter, this.getView());
            // The same empposrel id filters the position relation view by its own id and the file
            // view by its empposrel field.
            String empposrelId = (String) formShowParameter.getCustomParam("empposrel");
            QFilter filter = new QFilter("id", "=", empposrelId);
            ShowPamaterInfo.setBasePamaterShow(
                    "empfiledynamicpanel11", "hers_empposorgrel_view", personId,filter, this.getView());
            QFilter erManFileFilter = new QFilter("empposrel", "=", empposrelId);
            ShowPamaterInfo.setBasePamaterShow(
                    "empfiledynamicpanel111", "hers_ermanfile_view", personId,erManFileFilter, this.getView());
            ShowPamaterInfo.setBasePamaterShow(
                    "empfiledynamicpanel12", "hers_perregioninfo_view", personId,null, this.getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the terminate form's closing triggers the refresh operation, so the view reloads
        // after termination; other callbacks are ignored.
        if (HRStringUtils.equals(actionId,"hers_labdispchterminate")){
            this.getView().invokeOperation("refresh");
        }
    }
}
