/*
 * Drives the intern archive detail page, keyed throughout by the person id taken from the custom
 * parameter "currentObjectPKId". After data binding it embeds the header form, hides buttons
 * according to internship status and an operability check, loads each content panel through
 * ShowPamaterInfo, and chooses between the notes panel and an empty-state image. The person and
 * school panels switch between view and edit by embedding an edit form, caching its page id, and
 * later saving or reverting through that cached id. Sign, extend, break-up and add-note actions
 * open modal forms, and their close callbacks refresh the page or hide buttons.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.IntShpFileHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.util.ShowPamaterInfo;

/**
 * 实习生档案详情视图
 */
public class IntShpFileInfoPlugin  extends HRDynamicFormBasePlugin implements ClickListener {
    /**
     * Toolbar item keys. Each of the person and school panels has an edit, a save and a cancel
     * key, and the methods below flip their visibility together so that a panel shows either edit
     * alone or save plus cancel.
     */
    private static final String BTN_PERSONCANCEL = "personcancelbtn";
    private static final String BTN_PERSONEDIT = "personeditbtn";
    private static final String BTN_PERSONSAVE = "personsavebtn";
    private static final String BTN_SCHOOLCANCEL = "schoolcancel";
    private static final String BTN_SCHOOLEDIT = "schooledit";
    private static final String BTN_SCHOOLSAVE = "schoolsave";
    private static final String BTN_INTSHPDESCAPP = "intshpdescappbtn";
    private static final String BTN_REFRESH = "btn_refresh";

    /**
     * Runs after the form's data is bound and performs four steps in this order: embed the header,
     * hide buttons, load the panels, then pick the notes placeholder. Each step reads
     * "currentObjectPKId" on its own.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setFileHeadInfo();
        hideBtn();
        showPageInContainer();
        checkDataReplaceEmptyImg();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes to item clicks on the three panel toolbars and on the main toolbar, so that
        // itemClick receives the edit, save, cancel, add-note and refresh keys.
        this.addItemClickListeners(new String[]{"personinfoeditbar","schoolbar","intshpdesbar"});
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Handles the return from modal forms that this plugin opened. Each case key matches the
     * action id given to CloseCallBack in addIntShpDesc, signIntShp, extendIntShp or
     * breakUpIntShp.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        IFormView view = this.getView();
        String currentId = (String)view.getFormShowParameter().getCustomParam("currentObjectPKId");
        // Return data is cast to a map. The sign, extend and break-up cases act only when the map
        // is non-null and its "issuccess" entry is true.
        Map<String, Object> isSuccess = (Map<String, Object>) e.getReturnData();
        switch (actionId){
            case "hers_empintshpdsc_rp":{
                HRPageCache pageCache = new HRPageCache(view.getPageId());
                // The page looks for "adddsc" in this page's cache, and any non-null value counts
                // as a note having been added. In that case the notes panel replaces the empty
                // image and is reloaded with the card view template for the current person.
                if (pageCache.get("adddsc",Boolean.class)!= null) {
                    view.setVisible(Boolean.TRUE, new String[]{"intshpdescpanel"});
                    view.setVisible(Boolean.FALSE, new String[]{"emptyimage4"});
                    ShowPamaterInfo.listParameterShow("intshpdescpanel","hbp_cardviewtpl",Long.valueOf(currentId),"hers_empintshpdsc_rp",view);
                }
                break;
            }
            case "hers_intshpsign":{
                if (isSuccess!=null && (boolean) isSuccess.get("issuccess")){
                    view.updateView();
                }
                break;
            }
            case "hers_intshpextend":{
                if (isSuccess!=null && (boolean) isSuccess.get("issuccess")){
                    view.updateView();
                }
                break;
            }
            case "hers_intshpbreakup":{
                if (isSuccess!=null && (boolean) isSuccess.get("issuccess")){
                    // A successful break-up hides the edit, add-note, status-operation and refresh
                    // buttons before the view is refreshed. This is the same set that hideBtn
                    // hides when the archive is reported as not operable.
                    view.setVisible(Boolean.FALSE,new String[]{BTN_PERSONEDIT,BTN_SCHOOLEDIT,BTN_INTSHPDESCAPP,"btn_sign","btn_extend","btn_breakup",BTN_REFRESH});
                    view.setVisible(Boolean.FALSE,new String[]{BTN_INTSHPDESCAPP,BTN_PERSONEDIT,BTN_SCHOOLEDIT});
                    view.updateView();
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The permission for "hers_intshpfilemain" is checked on every click with a fixed
        // permission item id. Only the edit and add-note branches use the result, and they raise a
        // KDBizException with a localized message when it is false. Save, cancel and refresh run
        // without the check.
        boolean isCanModify = HersPermissionServiceHelper.hasPermission("hers_intshpfilemain", "4715a0df000000ac");
        switch (evt.getItemKey()){
            case  BTN_PERSONSAVE:{
                savePersonInfo();
                break;
            }
            case  BTN_SCHOOLSAVE:{
                saveSchool();
                break;
            }
            case  BTN_PERSONEDIT:{
                if (isCanModify) {
                    editPersonInfo();
                }else{
                    throw new KDBizException(ResManager.loadKDString("无编辑权限！","IntShpFileInfoPlugin_0","hr-hers-formplugin",new Object[0]));
                }
                break;
            }
            case  BTN_SCHOOLEDIT:{
                if (isCanModify) {
                    editSchool();
                }else{
                    throw new KDBizException(ResManager.loadKDString("无编辑权限！","IntShpFileInfoPlugin_0","hr-hers-formplugin",new Object[0]));
                }
                break;
            }
            case  BTN_PERSONCANCEL:{
                cancelPerson();
                break;
            }
            case  BTN_SCHOOLCANCEL:{
                cancelSchool();
                break;
            }
            case BTN_INTSHPDESCAPP:{
                if (isCanModify) {
                    addIntShpDesc();
                }else{
                    throw new KDBizException(ResManager.loadKDString("无添加权限！","IntShpFileInfoPlugin_1","hr-hers-formplugin",new Object[0]));
                }
                break;
            }
            case BTN_REFRESH:{
                getView().updateView();
                break;
            }
            default:break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        switch (formOperate.getOperateKey()) {
            case "donothing_sign":
                if (operationResult.isSuccess()) {
                    signIntShp();
                }
                break;
            case "donothing_extend":
                if (operationResult.isSuccess()) {
                    extendIntShp();
                }
                break;
            case "donothing_breakup":
                if (operationResult.isSuccess()) {
                    breakUpIntShp();
                }
                break;
            default:break;

        }
    }

    /**
     * Opens the break-up form modally with the person id, still in its string form. The callback
     * id "hers_intshpbreakup" sends the result to the matching case in closedCallBack.
     */
    private void breakUpIntShp() {
        IFormView view = this.getView();
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_intshpbreakup");
        formShowParameter.setCustomParam("currentObjectPKId",personId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"hers_intshpbreakup"));
        this.getView().showForm(formShowParameter);

    }

    private void signIntShp() {
        IFormView view = this.getView();
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");

        // Reads only the isagreement field of the internship record whose person is the current
        // id. It is passed to the sign form as a boolean custom parameter.
        HRBaseServiceHelper helper= new HRBaseServiceHelper("hers_empintshp");
        DynamicObject intShpDy = helper.queryOriginalOne("isagreement", new QFilter[]{new QFilter("person","=",personId)});

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_intshpsign");
        formShowParameter.setCustomParam("currentObjectPKId",personId);
        formShowParameter.setCustomParam("isagreement",intShpDy.getBoolean("isagreement"));
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"hers_intshpsign"));
        this.getView().showForm(formShowParameter);
    }

    private void extendIntShp() {
        IFormView view = this.getView();
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");

        HRBaseServiceHelper helper= new HRBaseServiceHelper("hers_empintshp");
        // Reads only expectenddate for the current person. It is formatted as "yyyy-MM-dd" text,
        // so the extend form receives a string rather than a Date.
        DynamicObject intShpDy = helper.queryOriginalOne("expectenddate", new QFilter[]{new QFilter("person","=",personId)});

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_intshpextend");
        formShowParameter.setCustomParam("currentObjectPKId",personId);
        formShowParameter.setCustomParam("expectenddate",HRDateTimeUtils.format(intShpDy.getDate("expectenddate"),"yyyy-MM-dd"));
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"hers_intshpextend"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 编辑个人信息
     */
    private void editPersonInfo() {
        // Switches the person panel into edit mode by showing save and cancel and hiding edit. It
        // then embeds hers_intshpper_view into personinfopanel with EDIT status. The buttons are
        // flipped even when the id is empty, in which case no form is opened.
        IFormView view = this.getView();
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("personinfopanel");
        formShowParameter.setFormId("hers_intshpper_view");
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        view.setVisible(Boolean.TRUE, new String[]{BTN_PERSONCANCEL});
        view.setVisible(Boolean.TRUE, new String[]{BTN_PERSONSAVE});
        view.setVisible(Boolean.FALSE, new String[]{BTN_PERSONEDIT});
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            formShowParameter.setStatus(OperationStatus.EDIT);
            // The child page id is cached under "personPageId". savePersonInfo finds the embedded
            // view through this key, so this method must have run before the save button is used.
            String personPageId = formShowParameter.getPageId();
            this.getPageCache().put("personPageId", personPageId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The embedded form is bound to the hers_perext row whose person.id equals the current
            // id. If no such row exists, the pk id is left unset before the form is shown.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_perext");
            QFilter filter = new QFilter("person.id","=",currentId);
            DynamicObject dy = serviceHelper.queryOriginalOne("id", new QFilter[]{filter});
            if (dy != null) {
                long perextId = dy.getLong("id");
                formShowParameter.setPkId(perextId);
            }
            view.showForm(formShowParameter);
        }
    }

    /**
     * 编辑实习院校
     */
    private void editSchool(){
        // Does the same for the school panel. Here the pk id is found by querying
        // hers_intshpschool_view itself by person, and the form is embedded into schoolpanel with
        // EDIT status.
        IFormView view = this.getView();
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("schoolpanel");
        formShowParameter.setFormId("hers_intshpschool_view");
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        view.setVisible(Boolean.TRUE, new String[]{BTN_SCHOOLSAVE});
        view.setVisible(Boolean.TRUE, new String[]{BTN_SCHOOLCANCEL});
        view.setVisible(Boolean.FALSE, new String[]{BTN_SCHOOLEDIT});
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            QFilter filter = new QFilter("person","=",personId);
            DynamicObject dy = QueryServiceHelper.queryOne("hers_intshpschool_view","id",new QFilter[]{filter});
            if (dy!=null) {
                Long pkId = dy.getLong("id");
                formShowParameter.setPkId(pkId);
            }
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            formShowParameter.setStatus(OperationStatus.EDIT);
            // The child page id is cached under "schoolPageId", which saveSchool reads to locate
            // the embedded view.
            this.getPageCache().put("schoolPageId", formShowParameter.getPageId());
            view.showForm(formShowParameter);
        }
    }

    /**
     * 取消操作
     */
    private void cancelPerson(){
        // Leaves edit mode without saving. It reloads the person panel with the same
        // setPamaterShow call that showPageInContainer uses for the initial load, then restores
        // the edit-only button state. The buttons are restored even when the id is empty.
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setPamaterShow("personinfopanel","hers_intshpper_view",personId,this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL});
    }

    /**
     * Does the same for the school panel, reloading it with setBasePamaterShow and a null filter,
     * as showPageInContainer does.
     */
    private void cancelSchool(){
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setBasePamaterShow("schoolpanel","hers_intshpschool_view",personId,null,view);
        }
        view.setVisible(Boolean.TRUE,new String[]{BTN_SCHOOLEDIT});
        view.setVisible(Boolean.FALSE,new String[]{BTN_SCHOOLSAVE});
        view.setVisible(Boolean.FALSE,new String[]{BTN_SCHOOLCANCEL});
    }

    /**
     * 保存实习院校
     */
    private void saveSchool(){
        // Saves the embedded school form. It locates the child view by the cached "schoolPageId",
        // calls registerListener on that view's form controller, and then invokes the child's
        // "save" operation. This works only after editSchool has cached the page id.
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        String schoolPageId = this.getPageCache().get("schoolPageId");
        IFormView childView = view.getView(schoolPageId);
        IFormController formController = childView.getService(IFormController.class);
        formController.registerListener();
        OperationResult result = childView.invokeOperation("save");
        List errOpList = result.getAllErrorOrValidateInfo();
        // Any error or validation message, or a failed result, keeps the panel in edit mode with
        // save and cancel still shown, as in savePersonInfo.
        if (errOpList.size() > 0 || !result.isSuccess()) {
            return;
        }
        // On success the page notifies the user, closes the child edit view, reloads the school
        // panel in view mode, and shows edit alone again.
        view.showSuccessNotification(ResManager.loadKDString("保存成功！","IntShpFileInfoPlugin_3","hr-hers-formplugin",new Object[0]));
        childView.close();
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setBasePamaterShow("schoolpanel","hers_intshpschool_view",personId,null,view);
        }
        view.setVisible(Boolean.TRUE,new String[]{BTN_SCHOOLEDIT});
        view.setVisible(Boolean.FALSE,new String[]{BTN_SCHOOLSAVE});
        view.setVisible(Boolean.FALSE,new String[]{BTN_SCHOOLCANCEL});
    }

    /**
     * 保存个人信息
     */
    private void savePersonInfo(){
        // Saves the person panel in the same way as saveSchool, but through the cached
        // "personPageId".
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        String personPageId = this.getPageCache().get("personPageId");
        IFormView childView = view.getView(personPageId);
        IFormController formController = childView.getService(IFormController.class);
        formController.registerListener();
        OperationResult result = childView.invokeOperation("save");
        List errOpList = result.getAllErrorOrValidateInfo();
        // Any error or validation message, or a failed result, leaves the panel in edit mode with
        // save and cancel still shown.
        if (errOpList.size() > 0 || !result.isSuccess()) {
            return;
        }
        view.showSuccessNotification(ResManager.loadKDString("保存成功！","IntShpFileInfoPlugin_3","hr-hers-formplugin",new Object[0]));
        childView.close();
        // After the person panel is reloaded, setFileHeadInfo embeds the header form again, so the
        // header is rebuilt after every successful person save.
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setPamaterShow("personinfopanel","hers_intshpper_view",personId,this.getView());
            setFileHeadInfo();
        }
        view.setVisible(Boolean.TRUE,new String[]{BTN_PERSONEDIT});
        view.setVisible(Boolean.FALSE,new String[]{BTN_PERSONSAVE});
        view.setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL});
    }

    /**
     * 添加实习备注
     */
    private void addIntShpDesc(){
        // Opens the note form modally and passes the person id as a string, whereas the edit forms
        // receive it as a Long. Closing the note form returns to the "hers_empintshpdsc_rp" case
        // in closedCallBack.
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId("hers_empintshpdsc_rp");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_empintshpdsc_rp"));
        formShowParameter.setCustomParam("currentObjectPKId", currentId);
        formShowParameter.setCaption(ResManager.loadKDString("添加实习备注","IntShpFileInfoPlugin_4","hr-hers-formplugin",new Object[0]));
        view.showForm(formShowParameter);
    }

    /**
     * 根据实习状态、档案状态隐藏相关按钮
     */
    private void hideBtn(){
        // Hides both panels' save and cancel buttons first, so both panels start with only edit
        // visible.
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        view.setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL,BTN_PERSONSAVE,BTN_SCHOOLCANCEL,BTN_SCHOOLSAVE});
        HRBaseServiceHelper intShpHelper = new HRBaseServiceHelper("hers_empintshp");
        QFilter personFilter =  new QFilter("person","=",Long.valueOf(currentId));
        DynamicObject intShpDy = intShpHelper.queryOriginalOne("intshpstatus", new QFilter[]{personFilter});
        String intShpStatus = intShpDy.getString("intshpstatus");
        // Sign, extend, break-up and refresh stay visible only when intshpstatus equals "1". Any
        // other value, including null, hides them.
        if (!"1".equals(intShpStatus) ){
            view.setVisible(Boolean.FALSE,new String[]{"btn_sign","btn_extend","btn_breakup",BTN_REFRESH});
        }
        IntShpFileHelper instance = IntShpFileHelper.getInstance();
        // IntShpFileHelper.isCanOperate returns a map, and its "iscanoperate" entry is unboxed
        // here. This check runs after the status check, so a false result hides the edit,
        // add-note, status and refresh buttons even when the status is "1".
        Map<String, Object> canOperate = instance.isCanOperate(Long.valueOf(currentId));
        if (!(Boolean)canOperate.get("iscanoperate")){
            view.setVisible(Boolean.FALSE,new String[]{BTN_PERSONEDIT,BTN_SCHOOLEDIT,BTN_INTSHPDESCAPP,"btn_sign","btn_extend","btn_breakup",BTN_REFRESH});
            view.setVisible(Boolean.FALSE,new String[]{BTN_INTSHPDESCAPP,BTN_PERSONEDIT,BTN_SCHOOLEDIT});
        }
    }

    /**
     * 检查实习备注页签是否存在备注，没有显示空白图片
     */
    private void checkDataReplaceEmptyImg(){
        // Counts hers_empintshpdsc rows for the person, fetching only their ids. With zero rows,
        // the page shows emptyimage4, sets the image URL on imageap4 and hides the notes panel.
        // Otherwise it shows the panel and hides the image. Nothing changes when the id is empty.
        IFormView view =  this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            HRBaseServiceHelper intShpDscHelper = new HRBaseServiceHelper("hers_empintshpdsc");
            DynamicObjectCollection  intShpDscCollection = intShpDscHelper.queryOriginalCollection("id", new QFilter[]{new QFilter("person", "=", personId)});
            if (intShpDscCollection.size() == 0) {
                view.setVisible(Boolean.TRUE, new String[]{"emptyimage4"});
                view.setVisible(Boolean.FALSE, new String[]{"intshpdescpanel"});
                Image image = (Image) view.getControl("imageap4");
                image.setUrl("public/img/e7b3e1d2.no_data_rows.png");
            } else {
                view.setVisible(Boolean.TRUE, new String[]{"intshpdescpanel"});
                view.setVisible(Boolean.FALSE, new String[]{"emptyimage4"});
            }
        }
    }

    /**
     * 接入容器加载基本信息、岗位信息
     */
    private void showPageInContainer(){
        // Loads seven panels for the person through ShowPamaterInfo, each identified by a
        // container key and a form id. The "empposrel" custom parameter is read as a string and
        // used as a filter for two of them.
        IFormView view =  this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            String empposId = (String) view.getFormShowParameter().getCustomParam("empposrel");
            //档案基本信息tab页绑定两张表，根据人员id查询到对应的任职信息还需要再根据人员岗位关联关系查询
            QFilter empposFilter = new QFilter("empposrel","=",empposId);
            // The archive view is filtered on its empposrel field. The position panel at
            // depemppanel uses the same value as a filter on its own id.
            ShowPamaterInfo.setBasePamaterShow("empfiledynamicpanel111","hers_ermanfile_view",personId,empposFilter,this.getView());
            // 实习信息
            ShowPamaterInfo.setBasePamaterShow("intshppanel","hers_intshpinfo_view",personId,null,view);
            // 在职信息
            QFilter empposIdFilter =  new QFilter("id","=",empposId);
            ShowPamaterInfo.setBasePamaterShow("depemppanel","hers_intshpposorgrel_view",personId,empposIdFilter,view);
            // 个人拓展信息
            ShowPamaterInfo.setPamaterShow("personinfopanel","hers_intshpper_view",personId,this.getView());
            // 实习院校信息
            ShowPamaterInfo.setBasePamaterShow("schoolpanel","hers_intshpschool_view",personId,null,view);
            // 薪酬信息
            ShowPamaterInfo.setBasePamaterShow("compensationpanel","hers_intshpcom_view",personId,null,view);
            // 实习备注
            ShowPamaterInfo.listParameterShow("intshpdescpanel","hbp_cardviewtpl",personId,"hers_empintshpdsc_rp",view);
        }
    }

    /**
     *设置文件主档头信息
     */
    private void setFileHeadInfo(){
        // Embeds hers_baseinfo into baseinfopanel in VIEW status. It passes the person id as a
        // Long, along with empposrel and employee. String.valueOf turns an absent parameter into
        // the text "null" rather than a null value.
        IFormView view = this.getView();
        String currentId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        Object empposId = view.getFormShowParameter().getCustomParam("empposrel");
        Object employeeId = view.getFormShowParameter().getCustomParam("employee");
        if (!HRStringUtils.isEmpty(currentId)){
            Long personId = Long.valueOf(currentId);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setTargetKey("baseinfopanel");
            formShowParameter.setFormId("hers_baseinfo");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId",personId);
            formShowParameter.setCustomParam("empposrel",String.valueOf(empposId));
            formShowParameter.setCustomParam("employee",String.valueOf(employeeId));
            formShowParameter.setStatus(OperationStatus.VIEW);
            // The attachment panel is disabled only on this path, that is, when the id is
            // non-empty. This method is called from afterBindData and again after each successful
            // person save.
            view.setEnable(Boolean.FALSE, new String[]{"attachmentpanelap"});
            view.showForm(formShowParameter);
        }
    }


}
