/*
 * Drives the employee file page. After data binding it hides the two empty-state images, loads the
 * basic info and each embedded sub-page into its container, and swaps the contract and education
 * panels for a no-data image when the person has none. It then stores the entity type id in the
 * page's show parameters and configures a custom control with its expandable panels. The two link
 * buttons first check the add-employee-file permission, then open a related page in a new tab.
 * That page is built by getRelatedPageParam from the custom parameters set here, so afterBindData
 * must have run before a click.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryLaborcontractData;
import kd.hr.hers.business.file.dataservice.person.QueryEduData;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.common.file.util.ERFileUtil;
import kd.hr.hers.common.util.ShowPamaterInfo;

public class EmpFileEditPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // Both link labels route to click, where the control key picks which related page to open.
        this.addClickListeners(new String[]{"lblabcontractbutton"});
        this.addClickListeners(new String[]{"lbeduexpriencebutton"});
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // A key outside the two registered ones does nothing. For either button,
        // checkNewPermission throws before showRelatedPage when the user lacks the permission, so
        // no page opens.
        switch (key){
            case "lblabcontractbutton":
                checkNewPermission();
                this.showRelatedPage("hers_empcontract_rpview");
                break;
            case "lbeduexpriencebutton":
                checkNewPermission();
                this.showRelatedPage("hers_educationexp_rpview");
                break;
        }
    }

    //界面绑定完成后数据填到界面里
    @Override
    public void afterBindData(EventObject e){

        super.afterBindData(e);

        // Hiding both empty-state images first lets checkDataReplaceEmptyImg turn on only the ones
        // whose data is missing.
        hideEmptyImgPanel();

        showEmpFilePage();

        // Runs after showPageInContainer, so the contract and education panels are hidden only
        // once their state is known. The entity type id set next is the value that
        // getRelatedPageParam later reads and parses as a Long.
        checkDataReplaceEmptyImg();

        //将实体类型id传到组件中
        this.getView().getFormShowParameter().setCustomParam("hbss_entitytype_id","1050");

        setCustomControl();

    }


    /**
     * Sends the custom control a map with the keys parent, childList and childNameList. Ten panel
     * keys and ten localized names are added in matching order: advconchildpanelap511 sits beside
     * the first name and empfiledynamicpanel8 beside the last. Adding a panel therefore means
     * adding its name at the same position.
     */
    private void setCustomControl() {
        //CustomControl setData方法的key是固定的，不要随意更改
        CustomControl control = (CustomControl)this.getView().getControl("customcontrolap");
        //设置参数,这里设置的是要展开的panel的keyList
        List<String> childList = new ArrayList<>();
        //假如要配置某个panel为展开项，那么将其对应的key放入到childList中
        childList.add("advconchildpanelap511");
        childList.add("advconchildpanelap51");
        childList.add("advconchildpanelap4");
        childList.add("advconchildpanelap5");
        childList.add("advconchildpanelap1");
        childList.add("advconchildpanelap6");
        childList.add("advconchildpanelap3");
        childList.add("advconchildpanelap");
        childList.add("advconchildpanelap2");
        childList.add("empfiledynamicpanel8");
        List<String> childNameList = new ArrayList<>();
        childNameList.add(ResManager.loadKDString("人事管理信息","EmpFileEditPlugin_0",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("任职信息","EmpFileEditPlugin_1",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("入职及转正信息","EmpFileEditPlugin_10",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("合同信息","EmpFileEditPlugin_2",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("个人信息","EmpFileEditPlugin_3",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("个人其他信息","EmpFileEditPlugin_4",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("证件信息","EmpFileEditPlugin_5",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("教育经历","EmpFileEditPlugin_6",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("联系方式","EmpFileEditPlugin_7",
                "hr-hers-formplugin",new Object[0]));
        childNameList.add(ResManager.loadKDString("附件信息","EmpFileEditPlugin_8",
                "hr-hers-formplugin",new Object[0]));

        Map<String,Object> map = new HashMap<>();
        map.put("parent","flexpanelap7");
        map.put("childList",childList);
        map.put("childNameList",childNameList);
        control.setData(map);
    }

    /**
     * The target parameters are built from this page's own show parameters, so the related page
     * receives the same person id, position relation and entity type id.
     */
    private void showRelatedPage(String currentRelatePageName){
        FormShowParameter baseShowParameter = this.getView().getFormShowParameter();
        FormShowParameter pageFormShowParameter = getRelatedPageParam(currentRelatePageName, baseShowParameter);
        this.getView().showForm(pageFormShowParameter);
    }

    //跳转至 中间页，也就是关联页面
    public static FormShowParameter getRelatedPageParam(String currentRelatePageName, FormShowParameter sourcePageParam){
      //把关联页面的参数 写进 formshowparametr
        String currentObjectPKId = (String) sourcePageParam.getCustomParam("currentObjectPKId");
        // Copies the person id, empposrel, integrity info and caption from the source page. The
        // requested page name is used only to look up the panel set number, which is passed on as
        // currentRelatePage.
        Object emppos = sourcePageParam.getCustomParam("empposrel");
        String personId = (String) sourcePageParam.getCustomParam("currentObjectPKId");
        String reateEntityTypeId = (String) sourcePageParam.getCustomParam("hbss_entitytype_id");
        String panelSetNumber = QueryPercreData.queryRelatePanelSetNumber(reateEntityTypeId,currentRelatePageName);
        Map<String,Object> integrityInfo = (Map<String,Object>)sourcePageParam.getCustomParam("integrityinfo");
        String caption = (String) sourcePageParam.getCustomParam("caption");
        //把参数写给formShowparameter，传值
        FormShowParameter openPageParam = new FormShowParameter();
        openPageParam.setCustomParam("integrityinfo",integrityInfo);
        openPageParam.setCustomParam("currentRelatePage", panelSetNumber);
        openPageParam.setCustomParam("currentObjectPKId",currentObjectPKId);
        openPageParam.setCustomParam("currentObjectPKId",personId);
        openPageParam.setCustomParam("hbss_entitytype_id",reateEntityTypeId);
        openPageParam.setCustomParam("empposrel",emppos);

        //新页签打开展示
        openPageParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // The opened form is the relatepageinfo of the hbss_entitytype record whose id equals the
        // entity type parameter, such as the id stored in afterBindData. Long.parseLong throws if
        // that parameter is missing or not numeric.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_entitytype");
        QFilter idFilter = new QFilter("id", "=",Long.parseLong(reateEntityTypeId) );
        QFilter[] idFilterArray = {idFilter};
        DynamicObject entityTypeDynamicObj = serviceHelper.queryOne("id,name,relatepageinfo",idFilterArray);
        String relatePageName = entityTypeDynamicObj.getString("relatepageinfo");
        openPageParam.setFormId(relatePageName);
        // The caption is overridden only when the source page carried a non-empty one; otherwise
        // the target form keeps its default caption.
        if(!HRStringUtils.isEmpty(caption)){
            openPageParam.setCaption(caption);
        }
        return openPageParam;
    }

    private void hideEmptyImgPanel() {
        this.getView().setVisible( Boolean.FALSE,new String[]{"emptyimage10"});
        this.getView().setVisible( Boolean.FALSE,new String[]{"emptyimage4"});
    }

    private void showEmpFilePage() {
        //人员基本信息
        ERFileUtil.showBaseInfoPage(this.getView());
        //各容器中的子页面展示
        this.showPageInContainer();
    }

    /**
     * Queries labor contract rows for the current person id. It parses the id without an empty
     * check, so both callers test for an empty id first, and the query runs once in each of them
     * per bind.
     */
    private boolean isEmptyLaborcontractData() {
        String currentId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] laborcontractInfo = QueryLaborcontractData.queryLaborcontractInfo(Long.parseLong(currentId) );
        return laborcontractInfo.length==0;
    }

    private void checkDataReplaceEmptyImg() {
        String currentId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Without a person id there is nothing to query, so the panels keep their default
        // visibility and the empty images stay hidden.
        if(HRStringUtils.isEmpty(currentId)){
            return;
        }
        Long personId = Long.parseLong(currentId);
        DynamicObject highestEduInfo = QueryEduData.queryPersonHighestEduInfo(personId);
        boolean isLaborEmpty = isEmptyLaborcontractData();

        // With no contract rows, the contract panel and its edit button are hidden, and the
        // empty-state image is shown with the shared no-data picture.
        if(isLaborEmpty){
            this.getView().setVisible( Boolean.FALSE,new String[]{"empfiledynamicpanel10"});
            this.getView().setVisible( Boolean.FALSE,new String[]{"laborcontractbtnedit"});
            this.getView().setVisible( Boolean.TRUE,new String[]{"emptyimage10"});
            Image image = (Image) this.getView().getControl("imageap10");
            image.setUrl("public/img/e7b3e1d2.no_data_rows.png");
        }
        // A null highest-education record is handled the same way for the education panel and its
        // edit button.
        if(null == highestEduInfo){
            this.getView().setVisible( Boolean.FALSE,new String[]{"empfiledynamicpanel4"});
            this.getView().setVisible( Boolean.FALSE,new String[]{"edueditbtn"});
            this.getView().setVisible( Boolean.TRUE,new String[]{"emptyimage4"});
            Image image = (Image) this.getView().getControl("imageap4");
            image.setUrl("public/img/e7b3e1d2.no_data_rows.png");
        }
    }

    /**
     * Each call binds a container key to a sub-page and passes the person id. Some calls add a
     * filter or a parameter map, so the sub-page is given only matching rows or extra values.
     */
    private void showPageInContainer() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String currentId = (String)formShowParameter.getCustomParam("currentObjectPKId");
        String empposrelId = (String)formShowParameter.getCustomParam("empposrel");
        if(HRStringUtils.isEmpty(currentId)){
            return;
        }
        boolean isLaborEmpty = isEmptyLaborcontractData();
        Long personId = Long.parseLong(currentId);
        ShowPamaterInfo.setPamaterShow( "personwarningpanel","hers_prewarning_view",personId,this.getView());
        ShowPamaterInfo.setPamaterShow( "empfiledynamicpanel1","hers_person_view",personId,this.getView());
        ShowPamaterInfo.setPamaterShow( "empfiledynamicpanel2","hers_percre_view",personId,this.getView());
        ShowPamaterInfo.setPamaterShow( "empfiledynamicpanel3","hers_percontact_view",personId,this.getView());
        // Education is shown through the card view template, with the education view passed as its
        // inner page, unlike the direct views above.
        ShowPamaterInfo.listParameterShow("empfiledynamicpanel4", "hbp_cardviewtpl", personId, "hers_pereduexp_view", this.getView());
        //此类型参数的负责将Map中的参数一次传递个目标页面/组件
        Map<String, Object> params = new HashMap<String,Object>();
        //添加组件页面传参
        params.put("empposrel",empposrelId);
        // The attachment panel receives only the empposrel value through the map, not the person
        // id.
        ShowPamaterInfo.setPamaterShowByMap( "empfiledynamicpanel8","hers_accessoryinfo_view",params,this.getView());
        //多新增员工入离岗页面传参
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("employee"));
        // The entry and leave panel is filtered by the employee custom parameter, which is read as
        // a Long through HRJSONUtils.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        ShowPamaterInfo.setBasePamaterShow("empfiledynamicpanel9","hers_empentrel_view",personId, employeeFilter,this.getView());
        // The contract panel is loaded only when contract rows exist, and the filter keeps only
        // rows with islatest = 1. When there are none, checkDataReplaceEmptyImg shows the empty
        // image in its place.
        if(!isLaborEmpty){
            QFilter isLatestFilter = new QFilter("islatest", "=", "1");
            ShowPamaterInfo.setBasePamaterShow( "empfiledynamicpanel10","hers_empcontract_view",personId, isLatestFilter,this.getView());
        }
        // empposrel scopes both the position relation panel and the file panel below; without one
        // (a person with no active primary position) neither is loaded.
        if(HRStringUtils.isNotEmpty(empposrelId)){
            QFilter filter = new QFilter("id", "=", Long.valueOf(empposrelId));
            ShowPamaterInfo.setBasePamaterShow( "empfiledynamicpanel11","hers_empposorgrel_view",personId, filter,this.getView());
            QFilter erManFileFilter = new QFilter("empposrel", "=", Long.valueOf(empposrelId));
            ShowPamaterInfo.setBasePamaterShow( "empfiledynamicpanel111","hers_ermanfile_view",personId, erManFileFilter,this.getView());
        }
        // The region info panel is passed a null filter, so its call supplies only the person id.
        ShowPamaterInfo.setBasePamaterShow("empfiledynamicpanel12","hers_perregioninfo_view",personId, null,this.getView());

    }

    /**
     * @desc 判断有无"新增员工档案"操作权限
     */
    private void checkNewPermission() {
        // Checks the logged-in user's id against the hers_empfile form and two fixed permission
        // codes. A missing permission throws a KDBizException with a localized message, which ends
        // the click handler before any page is opened.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        boolean hasPerm = HRPermissionServiceHelper.hasPerm(userId, "1830FD9OF/PY",
                "hers_empfile", "47156aff000000ac");
        if(!hasPerm){
            throw new KDBizException(ResManager.loadKDString("无新增权限！",
                    "EmpFileEditPlugin_9",
                    "hr-hers-formplugin",new Object[0]));
        }
    }
}
