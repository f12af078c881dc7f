/*
 * Shows a person's pending change bill on mobile and lets them submit or discard it.
 * beforeBindData resolves the bill id and audit status, then embeds the base-info form and one
 * filtered list for each configured change type into their containers. It hides any panel that has
 * no configuration or no change rows. The static arrays are parallel: position i in showPanel,
 * showEntityName, targetPanel, hisEntityName, changeEntryEntityName and titleName all describe the
 * same change type, and index 0 is the base info. The page cache carries the bill id, the audit
 * status and each title's configuration from binding into click and closedCallBack. Submit and
 * cancel open a message form, and its close callback does the bill operation, refreshes the parent
 * and closes this view.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 变更资料核对，显示人员的变更信息，人员可提交或取消本次变更；状态为“G-审核退回”时展示打回说明
 */
public class MobChgInfoHandlePlugin extends AbstractMobFormPlugin {

    // 按钮key
    private static final String BTN_CANCELSUB = "btn_cancelsub";// 取消提交
    private static final String BTN_SUBMIT = "btn_submit";// 提交

    // 对象key
    private static final String KEY_CHGBILLID = "chgbillid";// 单据id
    // 显示面板
    private static final String FLEX_BASEINFO = "flexbaseinfo";//基本信息
    /**
     * Holds the rejection note; shown only for status "G", and hidden by the close image.
     */
    private static final String FLEX_RECALL = "flexrecall";//打回区域
    /**
     * Holds the submit and cancel buttons; hidden unless the audit status is "A" or "G".
     */
    private static final String FLEX_OPERATE = "flexoperate";//底部按钮
    // 打回说明label
    private static final String LBL_OPINION = "lblopinion";
    // 关闭按钮
    private static final String IMG_CLOSE = "imgclose";
    // 提交
    private static final String ACTION_SUBMITBILL = "submitbill";
    // 撤销
    private static final String ACTION_CANCELBILL = "cancelbill";

    // 面板flexId
    private static String[] showPanel =
        {FLEX_BASEINFO, "flexedu", "flexpercre", "flexbankcar", "flexperocpqual", "flexperextcer", "flexworkexp",
            "flexproexp"};
    // 变更表单
    private static String[] showEntityName =
        {"hers_mobperbaseinfoedit", "hers_mobedushow", "hers_mobpercreshow", "hers_mobperbankcardshow",
            "hers_mobperocpqualshow", "hers_mobperextcershow", "hers_mobperworkexpshow", "hers_mobempproexpshow"};
    // 目标容器
    private static String[] targetPanel =
        {"flexbasecontent", "flexeducontent", "flexcrecontent", "flexbankcarcont", "flexocpqualcont", "flexextcercont",
            "flexworkexpcont", "flexproexpcont"};
    // 变更实体
    private static String[] hisEntityName =
        {"", "hers_pereduexphis", "hers_percrehis", "hers_perbankcardhis", "hers_perocpqualhis", "hers_perextcerhis",
            "hers_perworkexphis", "hers_empproexphis"};

    // 子单据变更bos
    private static String[] changeEntryEntityName =
        {"", "hers_educationexpentry", "hers_percreentry", "hers_bankcardentry", "hers_ocpqualentry",
            "hers_extcertifyentry", "hers_workexpentry", "hers_projectexpentry"};
    // 可选择的title
    private static String[] titleName =
        {"flextitleinfo", "flextitleedu", "flextitlecre", "flextitlebank", "flextitlequal", "flextitleextcer",
            "flextitlework", "flextitlepro"};


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 设置标题
        e.getFormShowParameter().setCaption(ResManager.loadKDString("变更信息确认", "MobChgInfoHandlePlugin_6", "hr-hers-formplugin"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取入参
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        // Values put here are read back by click and closedCallBack on later requests, so they
        // must be written before binding ends.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // A fixed-size view used only for indexOf lookups into the parallel arrays; it must not be
        // modified.
        List<String> hisEntityList = Arrays.asList(hisEntityName);
        // A mutable copy; every type that gets displayed is removed from it, and whatever is left
        // is hidden by setPanelVisible.
        List<String> recordHisEntityList = new ArrayList(hisEntityList);
        // 按钮标记，记录申请和查看的情况，null为申请
        String buzRecord = (String)getView().getFormShowParameter().getCustomParam("buzrecord");
        // Used as given only in record view (buzrecord "1"); otherwise the branch below replaces
        // it with the person's pending bill.
        Long billNo = (Long)getView().getFormShowParameter().getCustomParam("id");
        // 获取人员档案状态
        String auditStatus = (String)getView().getFormShowParameter().getCustomParam("auditstatus");
        // 1.获取单据id，需要根据人员id，单据状态去获取
        if (!HRStringUtils.equals(buzRecord, "1")) {
            // A null result means no pending change bill exists. The view then tells the user,
            // refreshes the parent, closes and returns before anything is cached.
            billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
            if (billNo == null) {
                // 关闭插件，并刷新父界面
                getView().showTipNotification(
                    ResManager.loadKDString("变更信息已通过审核", "MobChgInfoHandlePlugin_0", "hr-hers-formplugin"));
                // The parent may be absent, so the refresh is guarded.
                IFormView parentView = getView().getParentView();
                if (parentView != null) {
                    parentView.updateView();
                    getView().sendFormAction(parentView);
                }
                getView().close();
                return;
            }
        }
        // 2.获取状态
        if (HRStringUtils.isEmpty(auditStatus)) {
            // When the caller passed no status, the bill's own audit status is used.
            auditStatus = MobPersonFileServiceHelper.queryChgBillAuditStatus(billNo);
        }
        // 3.状态为空，查询待处理状态人员档案的状态
        if (HRStringUtils.isEmpty(auditStatus)) {
            // Second fallback: the status of the person's bill that is still being processed.
            auditStatus = MobPersonFileServiceHelper.queryProcessChgBillAuditStatus(personId);
        }
        // Cached as a string so closedCallBack can parse it back to a long without querying again.
        pageCache.put(KEY_CHGBILLID, billNo.toString());
        // 4.展示人员基础信息
        this.showBaseInfo(personId, recordHisEntityList, billNo);
        // Configuration id passed to getFileMobCnf; each returned map describes one change type
        // shown on this page.
        long erfileCnfId = 1010L;// 待办详情人员变更资料配置
        ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
        List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(erfileCnfId);
        for (Map<String, Object> mobCnfMap : fileMobCnf) {
            // The suffix maps a configuration onto hisEntityName. For example, an entityidentity
            // of "hers_percre" becomes "hers_percrehis" at index 2, which selects panel
            // "flexpercre", container "flexcrecontent" and entry entity "hers_percreentry".
            String entryEntryName = mobCnfMap.get("entityidentity") + "his";
            boolean isEntityCheck = (boolean)mobCnfMap.get("isentitycheck");
            // Types that are disabled or not in the array stay in recordHisEntityList, so their
            // panels are hidden later.
            if (!isEntityCheck || !hisEntityList.contains(entryEntryName)) {
                continue;
            }
            int index = hisEntityList.indexOf(entryEntryName);
            // Removing the type marks it as configured, so setPanelVisible will not hide it. An
            // empty id list below hides the panel directly instead.
            recordHisEntityList.remove(entryEntryName);
            // 缓存配置项
            pageCache.put(titleName[index], mobCnfMap);
            // 子单据变更数据id集合
            List<Long> idList = MobPersonFileServiceHelper.queryChangeEntityIds(billNo, changeEntryEntityName[index]);
            // No change rows for this bill and type, so the panel is hidden.
            if (idList.size() == 0) {// 根据id查询不到数据不显示
                getView().setVisible(false, showPanel[index]);
                continue;
            }
            // 展示变更前信息和变更后信息
            MobileListShowParameter showParameter = new MobileListShowParameter();
            // The list shows only this bill's change rows of that type, matched by id with an "in"
            // filter.
            showParameter.setBillFormId(changeEntryEntityName[index]);
            showParameter.getOpenStyle().setTargetKey(targetPanel[index]);
            // The list is embedded inside the type's container rather than opened as a separate
            // page.
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            List<QFilter> qFilters = new ArrayList<>();
            QFilter idFilter = new QFilter("id", "in", idList);
            qFilters.add(idFilter);
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
            // 传递标识
            showParameter.setCustomParam("entitymap", mobCnfMap);
            // 传递人员档案状态
            showParameter.setCustomParam("auditstatus", auditStatus);
            // The embedded list gets the configuration map, the audit status and the person, so it
            // can render before and after values.
            showParameter.setCustomParam("person", personId);
            // 操作按钮标记
            if (HRStringUtils.equals(buzRecord, "1")) {
                showParameter.setCustomParam("buzrecord", buzRecord);
                showParameter.setCustomParam("billno", billNo.toString());
            }
            getView().showForm(showParameter);
        }
        // 设置面板及底部区域的可见性
        this.setPanelVisible(personId, hisEntityList, recordHisEntityList, auditStatus);
        // 记录查看的界面不显示箭头
        this.setArrowVisible();
        // 缓存人员档案状态
        getPageCache().put("auditstatus", auditStatus);
        // 设置为查看状态
        getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * 移动端，记录查看不显示向右滑动的箭头
     */
    private void setArrowVisible(){
        // Only record view hides the arrows, because in that mode title clicks open nothing.
        String buzRecord = (String)getView().getFormShowParameter().getCustomParam("buzrecord");
        if (HRStringUtils.equals(buzRecord, "1")) {
            int length = showPanel.length;
            // Runs from 1 to showPanel.length inclusive, so imgarrow1 through imgarrow8 are
            // hidden, one for each panel.
            for (int i = 1; i <= length; i++) {
                getView().setVisible(false, "imgarrow"+i);
            }
        }
    }

    /**
     * 设置显示面板滑动标记
     *
     * @param personId            人员id
     * @param hisEntityList       所有变更类型
     * @param recordHisEntityList 没有配置到移动端变更的变更类型
     * @param auditStatus         人员档案状态
     */
    private void setPanelVisible(Long personId, List<String> hisEntityList, List<String> recordHisEntityList,
        String auditStatus){
        // 上一步没有找到配置项的面板不显示
        for (String entityName : recordHisEntityList) {
            // Each leftover name is an unconfigured type, and its panel is hidden. If the base
            // info was not shown, "" is still in the list, and index 0 hides FLEX_BASEINFO again.
            int index = hisEntityList.indexOf(entityName);
            getView().setVisible(false, showPanel[index]);
        }
        // 没有状态时底部按钮和底部说明不显示
        if (HRStringUtils.isEmpty(auditStatus)) {
            // Without a status, the bill cannot be acted on, so both the buttons and the rejection
            // note are hidden.
            getView().setVisible(false, FLEX_OPERATE);
            getView().setVisible(false, FLEX_RECALL);
            return;
        }
        // 待提交，底部按钮显示，待打回的显示打回说明，否则默认隐藏
        switch (auditStatus) {
            // Status "A" leaves the buttons visible and hides only the rejection area.
            case "A":// 待提交，打回说明不显示
                getView().setVisible(false, FLEX_RECALL);
                break;
            // Status "G" shows both the buttons and the rejection note, so a rejected bill can be
            // resubmitted or cancelled.
            case "G":// 被打回，显示打回说明
                getView().setVisible(true, FLEX_RECALL);
                // 查询打回说明
                String backOpinion = MobPersonFileServiceHelper.queryChangeBillBackOpinion(personId);
                Label lblOpinion = (Label)this.getView().getControl(LBL_OPINION);
                if (!HRStringUtils.isEmpty(backOpinion)) {
                    String title =
                        ResManager.loadKDString("打回说明：", "MobChgInfoHandlePlugin_5", "hr-hers-formplugin");
                    lblOpinion.setText(title + backOpinion);
                } else {
                    lblOpinion
                        .setText(ResManager.loadKDString("无打回说明", "MobChgInfoHandlePlugin_1", "hr-hers-formplugin"));
                }
                break;
            // Any other status is read-only: both bottom areas are hidden.
            default:
                getView().setVisible(false, FLEX_OPERATE);
                getView().setVisible(false, FLEX_RECALL);
                break;
        }
    }

    /**
     * 展示基本信息
     *
     * @param personId            人员id
     * @param recordHisEntityList 变更实体名称
     * @param billNo              单据id
     */
    private void showBaseInfo(Long personId, List<String> recordHisEntityList, Long billNo){
        // 展示本次变更的数据
        List<Map<String, Object>> showFieldList = MobPersonFileServiceHelper.getPersonInfoChangeField(billNo);
        // The set of changed fields can vary, so an empty result hides the base panel.
        if (showFieldList.size() == 0) {// 变更的字段可能会变，可能会查询不到数据
            getView().setVisible(false, FLEX_BASEINFO);
        } else {
            // Removes the first element by position. That element is the "" for base info, because
            // nothing else has been removed yet when this runs.
            recordHisEntityList.remove(0);
            // 打开人员基础变更，增加变更记录和变更后提示信息
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // Unlike the list types, this form gets the changed field list directly instead of a
            // filter.
            showParameter.setFormId(showEntityName[0]);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(targetPanel[0]);
            // 人员id,单据id,变更字段及内容
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("billno", billNo);
            showParameter.setCustomParam("fieldinfolist", showFieldList);
            getView().showForm(showParameter);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers every title as clickable; index 0 is the base-info title.
        this.addClickListeners(titleName);
        this.addClickListeners(BTN_CANCELSUB, BTN_SUBMIT);
        this.addClickListeners(IMG_CLOSE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 控件
        Control source = (Control)evt.getSource();
        // 点击控件key
        String key = source.getKey();
        List<String> titleList = Arrays.asList(titleName);
        // 获取人员id
        Long personId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        // 按钮标记，记录申请和查看的情况，null为申请
        String buzRecord = (String)getView().getFormShowParameter().getCustomParam("buzrecord");
        // 缓存获取
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Title clicks reopen that type's edit form floating; record view ignores them.
        if (titleList.contains(key)) {// 变更记录点击事件
            // 人员状态
            String auditStatus = this.getPageCache().get("auditstatus");
            // 记录查看不展开详情变更
            if (HRStringUtils.equals(buzRecord, "1")) {
                return;
            }
            // Comes from the cache written in beforeBindData. Nothing is ever cached for the
            // base-info title, because no configuration name plus "his" can equal "".
            Map<String, Object> mobCnfMap = pageCache.get(key, Map.class);
            // 打开人员基础变更，增加变更记录和变更后提示信息
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // The title's position in titleName picks the matching form from showEntityName.
            showParameter.setFormId(showEntityName[titleList.indexOf(key)]);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("auditstatus", auditStatus);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            getView().showForm(showParameter);
        } else if (key.contains(BTN_CANCELSUB)) {
            String msg = ResManager.loadKDString("取消本次变更，我们将废弃本次暂存数据，是否确认？",
                "MobChgInfoHandlePlugin_2", "hr-hers-formplugin");
            String closeActionId = ACTION_CANCELBILL;
            // Cancel asks for confirmation with OK and Cancel; submit shows only the message.
            this.showBillChangeTips(msg, closeActionId, true);
        } else if (key.contains(BTN_SUBMIT)) {
            String msg = ResManager.loadKDString("档案提交后只可查看，待HR审核完毕后方可再次修改",
                "MobChgInfoHandlePlugin_3", "hr-hers-formplugin");
            String closeActionId = ACTION_SUBMITBILL;
            this.showBillChangeTips(msg, closeActionId, false);
        } else if (key.contains(IMG_CLOSE)) {
            // The close image only hides the rejection note; it changes no data.
            getView().setVisible(false, FLEX_RECALL);
        }
    }

    /**
     * 档案提示信息
     *
     * @param msg              提示内容
     * @param closeActionId    关闭id，自定义
     * @param isShowCancelBtn  是否显示取消按钮
     */
    private void showBillChangeTips(String msg, String closeActionId, boolean isShowCancelBtn){
        // 档案暂存数据提示
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hers_mobchangemsg");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("message", msg);
        // Only the cancel prompt gets the okcancel option. Its "ok" return value is what
        // closedCallBack checks before discarding.
        if (isShowCancelBtn) {
            showParameter.setCustomParam("option", "okcancel");
        }
        // The action id given here comes back as getActionId in closedCallBack and selects submit
        // or discard.
        showParameter.setCloseCallBack(new CloseCallBack(this, closeActionId));
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // closeId
        String actionId = closedCallBackEvent.getActionId();
        // Obtained before the action is known; both branches use it.
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        // 获取人员id
        Long personId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // 单据id
        String billNo = pageCache.get(KEY_CHGBILLID, String.class);
        // The cache can be empty if binding did not store an id, so the bill is looked up again by
        // person.
        if (HRStringUtils.isEmpty(billNo)) {// 缓存中没有单据id时重新查询
            billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId).toString();
        }
        // No return data is checked here, so the bill is submitted whenever the message form
        // closes with this action id. Buttons are disabled during the call, then a success form is
        // shown, and the parent is refreshed before this view closes.
        if (HRStringUtils.equals(actionId, ACTION_SUBMITBILL)) {
            this.getView().setEnable(false, BTN_CANCELSUB);
            this.getView().setEnable(false, BTN_SUBMIT);
            // 提交数据
            transactionHelper.submitData(Long.parseLong(billNo));
            // 提交成功界面
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hers_mobchangesubsuccess");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            getView().showForm(showParameter);
            this.getView().setEnable(true, BTN_CANCELSUB);
            this.getView().setEnable(true, BTN_SUBMIT);
            // 刷新
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
            // 关闭插件
            this.getView().close();
        } else if (HRStringUtils.equals(actionId, ACTION_CANCELBILL)) {
            this.getView().setEnable(false, BTN_CANCELSUB);
            this.getView().setEnable(false, BTN_SUBMIT);
            // Only "ok" discards the bill and closes the view. Any other value leaves the form
            // open.
            String returnData = (String)closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(returnData, "ok")) {
                // 取消本次变更
                transactionHelper.discardBill(Long.parseLong(billNo));
                getView().showSuccessNotification(
                    ResManager.loadKDString("操作成功", "MobChgInfoHandlePlugin_4", "hr-hers-formplugin"));
                // 刷新
                this.getView().getParentView().updateView();
                this.getView().sendFormAction(this.getView().getParentView());
                // 关闭插件
                this.getView().close();
            }
            // Runs in both outcomes, so the buttons are usable again if the user declined.
            this.getView().setEnable(true, BTN_CANCELSUB);
            this.getView().setEnable(true, BTN_SUBMIT);
        }
    }

}
