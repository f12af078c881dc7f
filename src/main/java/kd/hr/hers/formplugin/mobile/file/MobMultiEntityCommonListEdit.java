/*
 * Runs the mobile edit page for one sub-record on a person's file change bill, driven by the
 * 'entitymap' configuration map passed in the show parameters. After data binding it hides every
 * entity field whose key is not in the helper's 'isfieldshow' list. It also disables every field
 * not in the 'isfieldedit' list, then applies the audit status and the add-new banner. Before any
 * operation whose key contains "save", it checks date order and required fields, then compares the
 * record with the person's effective history row. When nothing differs, it deletes the record,
 * discards the change bill if the helper reports it empty, cancels the save and closes. Entity
 * field keys are computed once per page and kept in the page cache.
 */
package kd.hr.hers.formplugin.mobile.file;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileChangeBillHelper;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * @Description: 通用档案变更单多条子集记录编辑页
 */
public class MobMultiEntityCommonListEdit extends AbstractMobFormPlugin {

    /**
     * Matched with contains rather than equals, so every operate key that includes this text
     * triggers the save checks.
     */
    private static final String OP_SAVE = "save";
    /**
     * Page cache key under which getModelFieldKeys stores the list of entity property names.
     */
    private static final String KEY_MODELFIELD = "modelfield";
    /**
     * Operation panel: made visible for audit statuses "A" and "G", hidden for any other non-empty
     * status.
     */
    private static final String FLEX_OPERATE = "flexoperate";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Without this map no field rules can be applied, so the page shows an error and closes
        // before touching any control.
        Map<String, Object> mobCnfMap = (Map<String, Object>)getView().getFormShowParameter().getCustomParam("entitymap");
        if(mobCnfMap==null){
            getView().showErrorNotification(ResManager.loadKDString("配置方案数据有误，请重新设置", "MobMultiEntityCommonListEdit_0", "hr-hers-formplugin",
                    new Object[0]));
            getView().close();
            return;
        }
        List<String> showFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldshow");
        List<String> editFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldedit");
        // Starts from all entity property names; the copy below lets the show and edit removals
        // work on separate lists.
        List<String> pageShowFieldKeys = this.getModelFieldKeys();
        List<String> pageEditFieldKeys = new ArrayList<>(pageShowFieldKeys);

        // After both loops each list holds the keys to hide or disable. For example, properties
        // [name, startdate, enddate] with show list [name, startdate] leave only enddate to hide.
        for (String showFieldKey : showFieldKeyList) {
            pageShowFieldKeys.remove(showFieldKey);
        }
        for (String editFieldKey : editFieldKeyList) {
            pageEditFieldKeys.remove(editFieldKey);
        }

        // Each hidden key gets a companion control key with "li" appended, hidden too, so hiding
        // "enddate" also hides "enddateli".
        List<String> fieldLines = Lists.newArrayListWithCapacity(pageShowFieldKeys.size());
        for (String pageShowFieldKey : pageShowFieldKeys) {
            fieldLines.add(pageShowFieldKey + "li");
        }

        getView().setVisible(Boolean.FALSE, pageShowFieldKeys.toArray(new String[0]));
        getView().setVisible(Boolean.FALSE, fieldLines.toArray(new String[0]));
        getView().setEnable(Boolean.FALSE, pageEditFieldKeys.toArray(new String[0]));

        // 设置页面的可编辑性，如果记录已经提交，则锁定页面不可编辑
        String auditStatus = (String)getView().getFormShowParameter().getCustomParam("auditstatus");
        // Runs after the field rules so that a status other than "A" or "G" can disable every
        // field regardless of the edit list.
        this.setPageEditable(auditStatus);

        // 设置顶部提示文字是否显示
        this.setTopWordShow();
    }

    /**
     * 设置页面的可编辑性
     */
    private void setPageEditable(String auditStatus) {

        // A null or empty status leaves field enablement as set in afterBindData and does not
        // change the operation panel's visibility.
        if (!HRStringUtils.isEmpty(auditStatus)) {
            switch (auditStatus) {
                case "A":
                case "G":
                    // 操作项显示，其他字段可编辑性随初始化决定
                    getView().setVisible(Boolean.TRUE, new String[] {FLEX_OPERATE});
                    break;
                // Disables all entity property keys, not only the configured ones, so the record
                // becomes read-only.
                default:
                    // 所有字段不可编辑，操作项不显示
                    List<String> modelFieldKeys = this.getModelFieldKeys();
                    getView().setEnable(Boolean.FALSE, modelFieldKeys.toArray(new String[] {}));
                    getView().setVisible(Boolean.FALSE, new String[] {FLEX_OPERATE});
                    break;
            }
        }

    }

    /**
     * Shows the "flexwords" banner only when the form was opened in ADDNEW status and hides it in
     * every other status.
     */
    private void setTopWordShow() {
        // 只在新增模式下显示顶部提示文字
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"flexwords"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexwords"});
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate source = (AbstractOperate)args.getSource();
        String entityId = source.getEntityId();
        String operateKey = source.getOperateKey(); // 操作标识
        // 保存类操作前进行校验
        if (operateKey.contains(OP_SAVE)) {

            // 页面日期校验
            boolean pass = this.valiDate() && this.valiMusInputData();
            // The && short-circuits, so required fields are checked only after the dates pass, and
            // at most one of the two checks reports an error.
            if (!pass) {
                args.setCancel(true);
            }

            // 如果该记录的变更数据和有效历史不同，则进行保存，相同直接退出
            boolean isDataChange = this.checkValueIsChange(entityId);
            // At this point checkValueIsChange has already deleted the unchanged record. The save
            // is cancelled and the model is marked unchanged before the page closes.
            if (!isDataChange) {
                args.setCancel(true);
                this.getModel().setDataChanged(false);
                this.getView().close();
                // 刷新上级页面
                this.getView().getParentView().getParentView().updateView();
                // Pushes the refresh to the client for the view two levels up, not the direct
                // parent.
                this.getView().sendFormAction(this.getView().getParentView().getParentView());
            }
        }
    }

    /**
     * Returns true when the save should go ahead. The history entity name is derived from the
     * configured 'entityidentity' and queried for rows matching the person, the record's "bo"
     * value and datastatus "1". When the first such row has no differing fields, it deletes the
     * current record as a side effect and returns false.
     */
    private boolean checkValueIsChange(String entityId) {
        // 判断和已有有效历史数据是否一致，不一致则进行保存
        boolean isDataChange = true;
        IDataModel model = this.getModel();
        Long personId =HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // 转换为历史实体的标识
        String entryEntryName = (String)mobCnfMap.get("entityidentity");
        String hisEntityName = HRHistoryHelper.convertCurrentEntityToHis(entryEntryName);
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(hisEntityName);
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter boFilter = new QFilter("bo", "=", model.getValue("bo"));
        QFilter hisStatusFilter = new QFilter("datastatus", "=", "1");
        // With no matching history row the record is new data, so it is always saved.
        DynamicObject[] effectHisDy = hisHelper.loadDynamicObjectArray(new QFilter[] {personFilter, boFilter, hisStatusFilter});

        // 如果该员工当前没有有效历史数据则直接保存
        if(effectHisDy.length == 0){
            return true;
        }

        ERFileChangeBillHelper changeBillHelper = ERFileChangeBillFactory.getERFileChangeBillHelper();
        // Only the first loaded history row is compared, so the result depends on which row the
        // query returns first.
        Set<String> differField = changeBillHelper.compareEntity(model.getDataEntity(), effectHisDy[0]);
        if (differField.size() == 0) { // 当前数据和历史数据一致，直接进行关闭
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
            Object pkId = this.getModel().getValue("id");
            // Deletes the edited record by its "id" in the page's own entity, which is why the
            // save is then cancelled.
            serviceHelper.delete(new Object[]{pkId});
            this.checkChangeBill();
            isDataChange = false;
        }
        return isDataChange;
    }

    /**
     * Reads the change bill id from the record's "billno" field, loads that bill and discards it
     * when the helper reports it has no remaining changes. It expects "billno" to be set and the
     * bill to exist, since it unboxes the value and reads the first row without a length check.
     */
    private void checkChangeBill() {
        ERFileChangeBillHelper changeBillHelper = ERFileChangeBillFactory.getERFileChangeBillHelper();
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empfilechangebill");
        long changeBillId = (Long)this.getModel().getValue("billno");
        QFilter[] filters = {new QFilter("id", "=", changeBillId)};
        DynamicObject[] billEntryDy = helper.loadDynamicObjectArray(filters);
        if (changeBillHelper.isChangeBillEmpty(billEntryDy[0])) {
            transactionHelper.discardBill(changeBillId);
        }
    }

    /**
     * 日期校验
     */
    private boolean valiDate() {
        // 判断起始时间和截止时间填写是否合理，不合理则弹出异常信息
        boolean valiPass = true;
        // The form id selects which date pair is checked; forms not listed in the switch always
        // pass.
        String formId = this.getView().getFormShowParameter().getFormId();
        String preField = null; // 前者字段
        String nextField = null; // 后者字段
        switch (formId) {
            // 教育经历
            case "hers_educationexpentry_mob":
                preField = "admissiondate";
                nextField = "gradutiondate";
                valiPass = this.isValiPass(preField, nextField);
                break;
            // 项目经历
            case "hers_projectexpentry_mob":
                preField = "startdate";
                nextField = "enddate";
                valiPass = this.isValiPass(preField, nextField);
                break;
            // 证件信息
            case "hers_percreentry_mob":
                preField = "issuedate";
                nextField = "expirationdate";
                valiPass = this.isValiPass(preField, nextField);
                break;
            // 对外认证信息
            case "hers_extcertifyentry_mob":
                preField = "obtaintime";
                nextField = "validitytime";
                valiPass = this.isValiPass(preField, nextField);
                break;
            // 从业资格
            case "hers_ocpqualentry_mob":
                preField = "registratedate";
                nextField = "enddate";
                valiPass = this.isValiPass(preField, nextField);
                // The second pair is checked only if the first passed, enforcing gettime, then
                // registratedate, then enddate, with at most one error shown.
                if(valiPass){
                    preField = "gettime";
                    nextField = "registratedate";
                    valiPass = this.isValiPass(preField, nextField);
                }
                break;
            // 工作经历
            case "hers_workexpentry_mob":
                preField = "startdate";
                nextField = "enddate";
                valiPass = this.isValiPass(preField, nextField);
                break;
            default:
                break;
        }
        return valiPass;
    }

    /**
     * 比较当前界面的指定两个字段的值，如果前者时间晚于后者时间则提示并返回false
     *
     * @param preField 前者字段标识
     * @param nextField 后者字段标识
     */
    private boolean isValiPass(String preField, String nextField) {
        boolean valiPass = true;
        List<String> modelFieldKeys = this.getModelFieldKeys();
        // The pair is checked only when both keys are properties of the entity; if either date is
        // empty, the check passes.
        if (modelFieldKeys.contains(preField) && modelFieldKeys.contains(nextField)) {
            Date preDate = (Date)this.getModel().getValue(preField);
            Date nextDate = (Date)this.getModel().getValue(nextField);

            // A negative HRDateTimeUtils.dateDiff(pre, next) is taken as the earlier field being
            // later than the later field, which is the case reported as an error.
            if (!(preDate == null || nextDate == null) && HRDateTimeUtils.dateDiff(preDate, nextDate) < 0) {
                FieldEdit preFieldEdit = (FieldEdit)this.getControl(preField);
                FieldEdit nextFieldEdit = (FieldEdit)this.getControl(nextField);
                String preName = preFieldEdit.getProperty().getDisplayName().getLocaleValue();
                String nextName = nextFieldEdit.getProperty().getDisplayName().getLocaleValue();
                // The message joins the two localized display names around the "不能晚于" text.
                this.getView()
                        .showErrorNotification(preName + ResManager.loadKDString("不能晚于", "MobMultiEntityCommonListEdit_1",
                                "hr-hers-formplugin", new Object[0]) + nextName);
                valiPass = false;
            }
        }
        return valiPass;
    }

    /**
     * 必录项校验，如果配置的字段为空则返回false
     */
    private boolean valiMusInputData(){
        boolean valiPass = true;
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // 获取不到方案数据时跳过该项校验
        if(mobCnfMap ==null){
            return true;
        }
        // Stops at the first empty configured field so only one error shows; keys without a field
        // control on the page are skipped.
        List<String> inputFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldinput");
        for (String inputFieldKey : inputFieldKeyList) {
            FieldEdit fieldEdit = (FieldEdit)getControl(inputFieldKey);
            if(fieldEdit==null){
                continue;
            }
            String displayName = (fieldEdit.getProperty().getDisplayName()).getLocaleValue();
            Object fieldObj = this.getModel().getValue(inputFieldKey);
            // A value counts as empty if it is null or its string form is empty. For example, ""
            // fails while a numeric 0 passes because "0" is not empty.
            if(fieldObj==null || HRStringUtils.isEmpty(fieldObj.toString())){
                this.getView().showErrorNotification(displayName+ResManager.loadKDString("不能为空", "MobMultiEntityCommonListEdit_2",
                        "hr-hers-formplugin", new Object[0]));
                valiPass = false;
                break;
            }
        }
        return valiPass;
    }


    /**
     * 获取当前界面的字段标识集合
     */
    private List<String> getModelFieldKeys() {
        // The first call in a page lists every property name of the model's entity type and caches
        // it; later calls return the cached list.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<String> modelFieldKeys = (List<String>)pageCache.get(KEY_MODELFIELD, List.class);
        // 如果缓存已有，则直接返回
        if (modelFieldKeys != null) {
            return modelFieldKeys;
        }
        modelFieldKeys = new ArrayList<String>();
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            modelFieldKeys.add(name);
        }

        pageCache.put(KEY_MODELFIELD, modelFieldKeys);
        return modelFieldKeys;
    }

}
