/*
 * Shows one person's service-length record read-only and opens a modal editor for it. The record
 * is read from hers_perserlen using the person id in currentObjectPKId and a group id resolved
 * from the employment relation in customvariables. It is then cached in the show parameter under
 * CURRENT_DYNAMIC_OBJECT, so afterCreateNewData and updatePerservicelen share one query, and
 * beforeClosed clears that cache. The edit toolbar item checks modify permission and pending
 * unchecked values before it opens hers_perservicelen_update. When that modal closes, the parent
 * view is refreshed.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * @Description 服务年限档案详情插件
 */
public class EmpPerservicelenRpViewPlugin  extends HRDynamicFormBasePlugin {

    /**
     * Toolbar item key handled in itemClick; clicks reach itemClick only because registerListener
     * subscribes to the toolbar.
     */
    private static final String BTN_EDIT = "btnedit";
    /**
     * Page key used for the modify-permission check, the unchecked-value check and the lookup of
     * the related panel in the parent view.
     */
    private static final String PAGE_PERSERVICELENTH_RP = "hers_perservicelenth_rp";
    /**
     * Custom-param key under which getCurrentDy keeps the loaded record for this view.
     */
    private static final String CURRENT_DYNAMIC_OBJECT = "current_dynamic_object";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 设置为查看状态
        this.getView().setStatus(OperationStatus.VIEW);
        // Null when no record matches the person and group; the fields then keep their defaults.
        DynamicObject dy = this.getCurrentDy();
        if (null != dy) {
            setField(dy);
        }
    }

    /**
     * Returns the cached record, or queries and caches it. A null result is cached too, but
     * because the cache test is a null check, a missing record is queried again on every call.
     */
    private DynamicObject getCurrentDy() {
        // 优先使用已缓存在页面参数中的当前数据
        Object currentDy = this.getView().getFormShowParameter().getCustomParam(CURRENT_DYNAMIC_OBJECT);
        if (null != currentDy) {
            return (DynamicObject) currentDy;
        }
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Must be computed before the filter is built; it runs its own queries and a remote
        // service call.
        Long groupId = getGroupId();
        QFilter filter = new QFilter("person", "=", currentId);
        filter.and(new QFilter("group", "=", groupId));

        DynamicObject dy = QueryServiceHelper.queryOne("hers_perserlen", "id,person,firstjoincomdate,joincomdate,adjustcomtime,"
                + "comsercount,joinworktime,adjustworktime,workyear,socialworkage,group"
                , new QFilter[]{filter});
        // Caching here lets updatePerservicelen reuse the same row for the editor's primary key
        // without querying again.
        this.getView().getFormShowParameter().setCustomParam(CURRENT_DYNAMIC_OBJECT, dy);

        return dy;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Clears the cache so a later getCurrentDy on this show parameter queries the database
        // again.
        this.getView().getFormShowParameter().setCustomParam(CURRENT_DYNAMIC_OBJECT, null);
    }

    /**
     * Copies the eight displayed service-length values into the form model; each key must appear
     * in the column list selected in getCurrentDy.
     */
    private void setField(DynamicObject dy) {
        this.getModel().setValue("comsercount", dy.get("comsercount"));
        this.getModel().setValue("adjustcomtime",dy.get("adjustcomtime"));
        this.getModel().setValue("firstjoincomdate",dy.get("firstjoincomdate"));
        this.getModel().setValue("joincomdate",dy.get("joincomdate"));
        this.getModel().setValue("workyear",dy.get("workyear"));
        this.getModel().setValue("adjustworktime",dy.get("adjustworktime"));
        this.getModel().setValue("socialworkage",dy.get("socialworkage"));
        this.getModel().setValue("joinworktime",dy.get("joinworktime"));
    }

    /**
     * Resolves the group: empposrel from customvariables gives the employment relation, that
     * relation gives a company, and the haos service maps the company to a group. Example: if the
     * company is 1001 and the service returns null, the method returns 1001.
     */
    private Long getGroupId(){
        // customvariables must be present, because the HashMap copy constructor throws on null.
        // empposrel must be a numeric String.
        HashMap<String,Object> customvariables = new HashMap<>((Map<String,Object>) this.getView().getFormShowParameter().getCustomParam("customvariables")) ;
        Long empposrel = Long.valueOf((String) customvariables.get("empposrel")) ;
        //获取当前人员任职经历的公司
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter filter = new QFilter("id","=",empposrel) ;
        QFilter[] filters = {filter}    ;
        String empRelPro = "id,person,startdate,enddate,company,adminorg";
        DynamicObject[] empRelDys = helper.queryOriginalArray(empRelPro,filters);
        // Requires the relation query to return at least one row; only the first row's company is
        // used.
        Long companyId = empRelDys[0].getLong("company");
        // 查询集团，查不到时使用公司
        DynamicObject groupDy = (DynamicObject) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getCompanyByAdminOrgId",
                new Object[]{companyId, true});
        Long groupId = 0L;
        if (groupDy != null) {
            groupId = groupDy.getLong("id");
        }
        // Both a missing id and zero fall back to the company, so the method always returns a
        // value usable in the filter.
        if (groupId == null || groupId == 0) {
            groupId = companyId;
        }
        return groupId;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String btnKey = evt.getItemKey();
        switch (btnKey) {
            case BTN_EDIT:
                // Permission is checked before the unchecked-value check, so users without rights
                // get only the no-permission notice.
                boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(PAGE_PERSERVICELENTH_RP);
                if (!hasPerm) {
                    this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                // 校验未生效值
                String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
                // If the person has values that are not yet in effect, the edit is abandoned here.
                boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(currentId), "hers_perservicelenth_rp", this.getView());
                if (hasUncheckedValue) {
                    return;
                }
                this.updatePerservicelen();
                break;
            default:
        }
    }

    /**
     * 打开服务年限修改页面
     */
    public void updatePerservicelen() {
        // Opens the editor only when a person id is present. The editor's primary key is set only
        // when a record exists, so without one the editor opens with no pkId.
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.parseLong(currentId);
            Long pkId = null;
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            DynamicObject dy = this.getCurrentDy();
            if (dy != null) {
                pkId = dy.getLong("id");
                baseShowParameter.setPkId(pkId);
            }
            baseShowParameter.setFormId("hers_perservicelen_update");
            baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The person id is passed on as a Long, while this view received it as a String.
            baseShowParameter.setCustomParam("currentObjectPKId", personId);
            baseShowParameter.setCustomParam("customvariables", this.getView().getFormShowParameter().getCustomParam("customvariables"));
            // This action id must equal the one compared in closedCallBack, otherwise the refresh
            // never runs.
            baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perservicelen_update"));
            this.getView().showForm(baseShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 服务年限修改页面关闭后的回调
        if (closedCallBackEvent.getActionId().equals("hers_perservicelen_update")) {
            // 刷新父页面
            IFormView parentView = this.getView().getParentView();
            // Re-registering the parent controller's listeners comes before clicking its label, so
            // the click is handled.
            IFormController formController = parentView.getService(IFormController.class);
            formController.registerListener();
            String relateEntityTypeId = (String) this.getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
            // Finds the panel set linked to the entity type and this page. Clicking the parent's
            // label with that key, in lower case, reloads the panel.
            String panelSetNumber = QueryPercreData.queryRelatePanelSetNumber(relateEntityTypeId, PAGE_PERSERVICELENTH_RP);
            if (!HRStringUtils.isEmpty(panelSetNumber)) {
                Label button = (Label) parentView.getControl(panelSetNumber.toLowerCase());
                button.click();
            }

            // Pushes the changes made to the parent view out to the client.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
