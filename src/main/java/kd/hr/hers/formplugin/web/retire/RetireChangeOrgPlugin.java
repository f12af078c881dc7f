/*
 * Moves one or more retirement files to a new post-retirement management department, from a form
 * opened with either an "id" or an "idlist" custom parameter. Before binding, setInitData loads
 * the single file and its current effective department history into the display fields, or hides
 * those fields when several ids were passed. propertyChanged checks the new department and operate
 * date as they are edited. The save button runs saveChg, which either changes one file inside a
 * transaction or hands the list of ids to the hers_changeorgconfirm form in the parent view.
 */
package kd.hr.hers.formplugin.web.retire;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.ChgOrgHelper;
import kd.hr.hers.business.retire.service.RetireChgOrgHelper;

/**
 * @Description: 变更退休后管理部门单据界面插件
 *
 */
public class RetireChangeOrgPlugin extends HRDynamicFormBasePlugin {

    private static final Log logger = LogFactory.getLog(RetireChangeOrgPlugin.class);
    /**
     * Field keys of this form's model; the keys for the new department and the operate date are
     * also reused as custom-parameter and change-data map keys.
     */
    private static final String OLD_ORGANIZATION = "oldorg";
    private static final String AFFILIATE_ADMIN_ORGANIZATION = "affiliateadminorg";
    private static final String OPERATE_DATE = "operatedate";
    private static final String OLD_ORGANIZATION_START_DATE = "oldorgstartdate";
    private static final String EFFECT_DATE = "effectdate";
    private static final String BUTTON_SAVE = "btnsave";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Filling the values here, before data binding, lets the first display show the loaded
        // department, start date and retirement date.
        setInitData();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        switch (e.getProperty().getName()) {
            case AFFILIATE_ADMIN_ORGANIZATION://退休后管理部门
                // Both departments must be present. Picking the department that is already current
                // (same id) shows an error and clears the new choice, so a later save reports that
                // no department was chosen.
                if(model.getValue(OLD_ORGANIZATION) != null && model.getValue(AFFILIATE_ADMIN_ORGANIZATION) != null){
                    DynamicObject oldOrg = (DynamicObject)model.getValue(OLD_ORGANIZATION);
                    DynamicObject affilOrg = (DynamicObject)model.getValue(AFFILIATE_ADMIN_ORGANIZATION);
                    if(oldOrg.getLong("id") == affilOrg.getLong("id")){
                        view.showErrorNotification(ResManager.loadKDString("退休后管理部门与原退休后管理部门相同，不执行变更操作！",
                                "RetireChangeOrgConfirmPlugin_8", "hr-hers-formplugin"));
                        model.setValue(AFFILIATE_ADMIN_ORGANIZATION, null);
                    }
                }
                break;
            case OPERATE_DATE://生效日期
                // The operate date is compared with the retirement effective date loaded by
                // setFieldInfo. An operate date even one day earlier is rejected and cleared; an
                // equal date is kept. When either value is empty, as in the several-file case
                // where setInitData never loads the effective date, no check is made.
                if(model.getValue(OPERATE_DATE) != null && model.getValue(EFFECT_DATE) != null){
                    Date operateDate = (Date)model.getValue(OPERATE_DATE);
                    Date effectDate = (Date)model.getValue(EFFECT_DATE);
                    if(operateDate.compareTo(effectDate) < 0){
                        view.showErrorNotification(ResManager.loadKDString("生效日期早于退休生效日期，不执行变更操作！",
                                "RetireChangeOrgConfirmPlugin_4", "hr-hers-formplugin"));
                        model.setValue(OPERATE_DATE, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{BUTTON_SAVE});
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        if (BUTTON_SAVE.equals(sControl.getKey())) {
            saveChg();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e){
        String actionId = e.getActionId();
        IFormView view = this.getView();
        // The confirm form that saveChg opens for several files reports back under this action id,
        // and this view is then closed as well.
        if ("hers_changeorgconfirm".equals(actionId)) {
            view.close();
        }
    }

    /**
     * 变更退休后管理部门
     */
    private void saveChg() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Date operateDate = (Date)model.getValue(OPERATE_DATE);
        DynamicObject chgOrgDy = (DynamicObject) model.getValue(AFFILIATE_ADMIN_ORGANIZATION);
        // A missing department stops the save with a message before any file is read.
        if (chgOrgDy == null) {
            view.showErrorNotification(ResManager.loadKDString("请选择退休后管理部门！",
                    "RetireChangeOrgConfirmPlugin_19", "hr-hers-formplugin"));
            return;
        }
        long chgOrgDyId = chgOrgDy.getLong("id");
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // "id" takes precedence over "idlist"; when neither is present the button does nothing.
        if (customParams.get("id") != null) {
            //退休档案id
            Long ermanFileId = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
            retireChgAdminExecute(operateDate, chgOrgDyId, ermanFileId);
        }else if(customParams.get("idlist") != null){
            //退休档案idlist
            JSONArray idJson = (JSONArray)this.getView().getFormShowParameter().getCustomParam("idlist");
            List<Long> idList = JSONObject.parseArray(idJson.toJSONString(), Long.class);
            // A list holding one id is handled like the single "id" case, inline and without the
            // confirm form.
            if(idList.size() == 1){
                Long ermanFileId = idList.get(0);
                retireChgAdminExecute(operateDate, chgOrgDyId, ermanFileId);
            }else{
                // For several ids the work moves to hers_changeorgconfirm, opened modally in the
                // parent view with the ids, the department id and the formatted operate date. Its
                // close callback uses the action id hers_changeorgconfirm, and this view closes
                // right after sending the action to the parent.
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setCustomParam("idlist", idList);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setFormId("hers_changeorgconfirm");
                formShowParameter.setCustomParam(AFFILIATE_ADMIN_ORGANIZATION, chgOrgDyId);
                formShowParameter.setCustomParam(OPERATE_DATE, HRDateTimeUtils.format(operateDate));
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_changeorgconfirm"));
                view.getParentView().showForm(formShowParameter);
                view.sendFormAction(view.getParentView());
                view.close();
            }
        }
    }

    /**
     * @Description 变更退休后管理部门
     * @param operateDate 生效日期
     * @param chgOrgDyId 退休后管理部门id
     * @param ermanFileId 退休档案id
     */
    private void retireChgAdminExecute(Date operateDate, long chgOrgDyId, Long ermanFileId) {
        List<Long> idList = new ArrayList<>();
        idList.add(ermanFileId);
        // Loads the file data and lets RetireChgOrgHelper build the change info against the chosen
        // department and date. An empty result skips saving and leaves the form open without a
        // message.
        List<Map<String, Object>> fileData = RetireChgOrgHelper.getInstance().getRetireFileById(idList);
        Map<String, List<Map<String, Object>>> checkChgInfo = RetireChgOrgHelper.getInstance().getCheckChgInfo(fileData, chgOrgDyId, operateDate);
        // The saves below run in one required transaction. An exception marks it for rollback, is
        // logged, and shows the failure text with the exception message appended; the finally
        // block closes the handle on every path.
        TXHandle txHandle = TX.required();
        try {
            IFormView view = this.getView();
            if(checkChgInfo.size() != 0){
                //当前日期
                Date nowDate = new Date();
                Map<String, Object> chgData = new HashMap<>();
                chgData.put(AFFILIATE_ADMIN_ORGANIZATION, chgOrgDyId);
                chgData.put(OPERATE_DATE, operateDate);
                // When HRDateTimeUtils.dayAfter(operateDate, now) is true the change is only
                // saved; otherwise it is saved and made effective in the same call.
                if(HRDateTimeUtils.dayAfter(operateDate, nowDate)){
                    ChgOrgHelper.getInstance().saveWithQuitFile(checkChgInfo, chgData);
                }else{
                    ChgOrgHelper.getInstance().saveAndEffectWithQuitFile(checkChgInfo, chgData);
                }
                view.getParentView().showSuccessNotification(ResManager.loadKDString("变更退休后管理部门成功！",
                        "RetireChangeOrgConfirmPlugin_0", "hr-hers-formplugin"));
                // The parent is refreshed and the action is sent to it, so the parent shows the
                // notification and the new data before this form closes.
                view.getParentView().invokeOperation("refresh");
                view.sendFormAction(view.getParentView());
                view.close();
            }
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error(e);
            this.getView().showErrorNotification(ResManager.loadKDString("变更退休后管理部门失败, 请稍后再试！",
                    "RetireChangeOrgConfirmPlugin_1", "hr-hers-formplugin") + e.getMessage());
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 给退休后管理部门赋值
     */
    private void setInitData() {
        IFormView view = this.getView();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // Uses the same id resolution as saveChg: "id" first, then "idlist".
        if (customParams.get("id") != null) {
            //退休档案id
            Long ermanFileId = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
            List<Long> erManFileIds = new ArrayList<>();
            erManFileIds.add(ermanFileId);
            List<Map<String, Object>> empInfo = RetireChgOrgHelper.getInstance().getRetireFileById(erManFileIds);
            if(empInfo.size() != 0){
                setFieldInfo(empInfo);
            }
        }else if(customParams.get("idlist") != null){
            //退休档案idlist
            JSONArray idJson = (JSONArray)this.getView().getFormShowParameter().getCustomParam("idlist");
            List<Long> idList = JSONObject.parseArray(idJson.toJSONString(), Long.class);
            if(idList.size() == 1){
                List<Map<String, Object>> empInfo = RetireChgOrgHelper.getInstance().getRetireFileById(idList);
                if(empInfo.size() != 0){
                    setFieldInfo(empInfo);
                }
            }else{
                // With several files there is no single current department, start date or
                // retirement date to show, so those fields are hidden.
                view.setVisible(Boolean.FALSE, OLD_ORGANIZATION, OLD_ORGANIZATION_START_DATE, EFFECT_DATE);
            }
        }
    }

    /**
     * 给字段赋值方法
     * @param empInfo 员工信息
     */
    private void setFieldInfo(List<Map<String, Object>> empInfo) {
        IDataModel model = this.getModel();
        // Only the first returned record is read, for the employee id and the retirement effective
        // date.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(empInfo.get(0).get("employee"));
        HRBaseServiceHelper aftAdminHelper = new HRBaseServiceHelper("hers_aftadminorghis");
        //员工id
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        //数据状态是有效
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // Reads the employee's post-retirement department history row whose datastatus is "1".
        // When no such row exists, the old department and its start date are both set to null.
        DynamicObject effectHisDy = aftAdminHelper.queryOriginalOne("bsed,affiliateadminorg.id",
                new QFilter[]{empFilter, effectFilter});
        //退休后管理部门历史的开始日期
        Date startDate = effectHisDy != null ? effectHisDy.getDate("bsed") : null;
        //退休生效日期
        Date effectDate = (Date)empInfo.get(0).get("effectdate");
        Long adminOrg = effectHisDy != null ? effectHisDy.getLong("affiliateadminorg.id") : null;
        model.setValue(OLD_ORGANIZATION, adminOrg);
        model.setValue(OLD_ORGANIZATION_START_DATE, startDate);
        model.setValue(EFFECT_DATE, effectDate);
    }
}
