/*
 * Drives the agent-entered resignation application form. On load it fills display copies of the
 * applicant, dates, bill number and QR barcode, then shows or hides toolbar buttons and panels by
 * apply type, audit status and page status. When the user picks an employee, propertyChanged calls
 * setPersonInfo, which finds the active employment record, runs eligibility checks and copies
 * organisation, job and credential data into the model. A change to the quit type or personnel tag
 * matches a quit plan; its link rows fill the visible link entry and a hidden sub-entry, which
 * beforeDoOperation re-syncs on save or submit. The isInit flag, held true inside afterBindData,
 * stops these cascades while load-time values are written.
 */
package kd.hr.hers.formplugin.web.quit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.quit.validator.QuitValidateHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;
import kd.hr.hers.formplugin.web.quit.service.QuitPlanMatchService;

/**
 * 离职申请单-代办-编辑页插件类
 */
public class QuitApplyBillAgentPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    // 工具栏按钮
    private static final String BTN_PERSUADE = "persuade";

    // 工具栏按钮
    private static final String BTN_TOTRANSACT = "totransact";

    // 提交并生效工具栏
    private static final String BAR_SUBMITEFFECT = "submiteffect";

    //离职方案面板
    private static final String QUITPLANALL_PANEL = "quitplanallpanel";

    /**
     * Only the two date branches of propertyChanged use this logger, to record a failed parse
     * while truncating a date to its day.
     */
    private static Log logger = LogFactory.getLog(QuitApplyBillAgentPlugin.class);


    // 人员信息面板
    private static final String PERSON_INFO_PANEL = "personflex";

    // 人员选择字段
    private static final String PERSON_SELECT = "entryperson";

    // 离职类型字段
    private static final String ENTRY_TYPE = "quittype";

    // 离职类型组字段
    private static final String TYPE_GROUP = "typegroup";

    // 提交 按钮
    private static final String BAR_SUBMIT = "bar_submit";

    // 作废按钮
    private static final String TBINVALID = "bar_discard";

    // 离职类型组集合
    private static final Set<String> QUIT_TYPE_GROUP = new HashSet<>(Arrays.asList("activequit", "passivequit", "otherquit"));

    /**
     * Guard set by cleanCheckBox while it clears the sibling group checkboxes. The propertyChanged
     * events those writes raise see it set and return early, so clearing one box does not start
     * another round of clearing.
     */
    private boolean isChange = false;

    //标记页面是否初始化
    private boolean isInit = false;

    // 映射关系
    private static final Map<String, String> PROPERTY_MAPPING = new HashMap<>();

    static {
        // 页面字段 => 人员信息面板页面字段
        PROPERTY_MAPPING.put("person", "person");
        // setPropertyValue walks this map and copies each value from the panel object's property
        // into the form field named by the key.
        PROPERTY_MAPPING.put("quitentryoftype", "quitentryoftype");
        PROPERTY_MAPPING.put("quitentryofpertag", "quitentryofpertag");
        PROPERTY_MAPPING.put("expectquitdate", "expectquitdate");
        PROPERTY_MAPPING.put("lastworkdate", "lastworkdate");
        PROPERTY_MAPPING.put("iscompensation", "iscompensation");
        PROPERTY_MAPPING.put("compensationdesc", "compensationdesc");
        PROPERTY_MAPPING.put("isprotocol", "isprotocol");
        PROPERTY_MAPPING.put("protocoldesc", "protocoldesc");
        PROPERTY_MAPPING.put("agencydesc", "agencydesc");
        PROPERTY_MAPPING.put("quitplan", "quitplan");
        PROPERTY_MAPPING.put("expectdep", "expectdep");
        PROPERTY_MAPPING.put("expectpos", "expectpos");
        PROPERTY_MAPPING.put("expectjob", "expectjob");
        PROPERTY_MAPPING.put("bcompany", "bcompany");
        PROPERTY_MAPPING.put("bemployee", "bemployee");
        // The form field entrydate is filled from the panel property named date, so the key and
        // the value differ here.
        PROPERTY_MAPPING.put("entrydate", "date");
        PROPERTY_MAPPING.put("credentialstype", "credentialstype");
        PROPERTY_MAPPING.put("certnumber", "certnumber");
        // Both "person" and "per" read the panel's person property, but setPropertyValue only
        // turns the "person" key into an id. "per" receives the property value as returned.
        PROPERTY_MAPPING.put("per", "person");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be absent from the layout, so the listener is only attached when it
        // exists. beforeF7Select then limits the transactor lookup list.
        BasedataEdit linkTransactorEdit = this.getView().getControl("linktransactor");
        if (linkTransactorEdit != null) {
            //设置F7选择的过滤条件（只显示已启用的数据）
            linkTransactorEdit.addBeforeF7SelectListener(this);
        }
        // Without this registration itemClick would not receive clicks from the tbmain toolbar,
        // including submit-and-effect.
        this.addItemClickListeners("tbmain");
    }

    /**
     * 按钮单击
     *
     * @param evt 单击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The permission is checked only for submit-and-effect. Other toolbar items are left to
        // their own handling.
        if (!BAR_SUBMITEFFECT.equals(evt.getItemKey())) {
            return;
        }
        // The permission is checked against entity hers_fastquitapply with the given permission
        // item. When it is granted, a confirmation is shown. When it is not, only an error
        // notification appears and nothing is invoked.
        if (HersPermissionServiceHelper.hasPermission("hers_fastquitapply", "0A3CBG6XWQC5")) {
            if (BAR_SUBMITEFFECT.equals(evt.getItemKey())) {
                // The callback is registered with id auditpass and this plugin as the listener.
                // confirmCallBack does not look at the id, so the answer alone decides whether the
                // operation runs.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("auditpass", this);
                // The expected quit date is shown as the effective date in the prompt, formatted
                // to a date-only string by HRDateTimeUtils.
                Date actualQuitDate = (Date) this.getModel().getValue("expectquitdate");
                String date = HRDateTimeUtils.getTrancateDateFromDate(actualQuitDate);
                String confirmTip = ResManager.loadKDString("离职生效日期为 ", "QuitApplyBillAgentPlugin_3", "hr-hers-formplugin", new Object[0])
                        + date + ResManager.loadKDString("，确认离职后员工状态变更为离职员工。是否确认离职？",
                        "QuitApplyBillAgentPlugin_4", "hr-hers-formplugin", new Object[0]);
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        confirmCallBacks);
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！",
                    "QuitApplyBillAgentPlugin_5", "hr-hers-formplugin", new Object[0]));
        }
    }


    /**
     * 弹窗确认回调事件处理
     *
     * @param messageBoxClosedEvent 弹窗关闭的事件对象
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result runs the operation; any other result leaves the bill as it is. The
        // operation key submitandeffect differs from the toolbar key submiteffect, and
        // beforeDoOperation and afterDoOperation both handle the operation key.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("submitandeffect");
        }
    }

    /**
     * 设置页面基础字段信息，参照 PROPERTY_MAPPING
     *
     * @param obj 人员信息面板对象
     */
    private void setPropertyValue(DynamicObject obj) {
        // A null panel object leaves the model unchanged.
        if(obj == null){
            return;
        }
        IDataModel model = this.getModel();

        for (Map.Entry<String, String> entry : PROPERTY_MAPPING.entrySet()) {
            String key = entry.getKey();
            Object value = obj.get(entry.getValue());

            // For the person key only the id taken from person.id is written, so the base-data
            // field gets a primary key rather than the panel's object. Every other key, including
            // per, receives the raw property value.
            if ("person".equals(key)) {
                Long personId = obj.getLong("person.id");
                model.setValue(key, personId);
                continue;
            }
            model.setValue(key, value);
        }
    }

    /**
     * 获取人员信息组织关系
     *
     * @param model 表单模型器对象
     * @param value 人员对象
     * @return 人员信息组织关系Id
     */
    private Long getEmpPosRelId(IDataModel model, Object value) {

        // Every early exit returns 0L to mean "no relation": null input, an object that is not an
        // hbss_person, a zero person id, or a query with no rows.
        Long relId = 0L;
        Long personId = 0L;
        if (value == null) {
            return relId;
        }

        if (value instanceof DynamicObject) {
            DynamicObject person = (DynamicObject) value;
            String entityName = person.getDataEntityType().getName();
            if (!"hbss_person".equals(entityName)) {
                return relId;
            }

            personId = person.getLong("id");
            if (personId == null || personId.longValue() == 0L) {
                return relId;
            }

            // The employment filter is added only when bemployee holds a non-zero id. Otherwise
            // any org relation of the person matches, and the first row in the order the query
            // returns is used.
            DynamicObject employee = (DynamicObject)model.getValue("bemployee");
            Long employeeId = employee == null ? 0L : employee.getLong("id");

            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_empposorgrel");
            QFilter filter = new QFilter("person", "=", personId);
            if (employeeId != null && employeeId.longValue() != 0L) {
                filter.and(new QFilter("employee", "=", employeeId));
            }
            QFilter[] filters = {filter};
            DynamicObject[] empPosRel = hrBaseServiceHelper.query(filters);
            if (empPosRel == null || empPosRel.length < 1){
                return relId;
            }

            relId = empPosRel[0].getLong("id");
        }

        return relId;

    }

    /**
     * 绑定数据前：快速离职时设置申请类型，离职方案设为必录
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The isfastquit custom parameter comes from the caller. When it is true, applytype
        // becomes "3", which afterBindData labels as fast quit and initButton uses to swap submit
        // for submit-and-effect.
        Boolean fastQuitFlag = (Boolean)this.getView().getFormShowParameter().getCustomParam("isfastquit");
        if (fastQuitFlag != null && fastQuitFlag) {
            this.getModel().setValue("applytype", "3");
        }

        // The quit plan is marked mandatory for every apply type. The control is cast to
        // FieldEdit, so the layout must bind quitplan to a field editor.
        FieldEdit quitPlanField = (FieldEdit)this.getControl("quitplan");
        quitPlanField.setMustInput(true);
        quitPlanField.setView(this.getView());
    }

    /**
     * 页面初始化数据加载监听，用于非编辑态时，对字段重新显示项赋值
     */
    @Override
    public void afterBindData(EventObject e) {
        // isInit stays true while this method writes load-time values. propertyChanged,
        // setPersonInfo, matchQuitPlan and addLinkInfo check it to skip validation, lookups and
        // plan matching that these writes would otherwise trigger. It is reset near the end of the
        // method.
        this.isInit = true;
        IDataModel model = this.getModel();
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();


        // The plan field and link toolbar are shown by default and hidden again just below when
        // the page opens in view mode.
        this.getView().setVisible(Boolean.TRUE, new String[]{"quitplan"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"quitlinktoolbar"});

        // View mode opens the personal info panel and copies the plan's primary key into the
        // read-only field quitplanview, which replaces the hidden editable plan field.
        if (OperationStatus.VIEW.compareTo(pageStatus) == 0) {
            showBaseInfoPage();
            DynamicObject quitplan = (DynamicObject)model.getValue("quitplan");
            if (quitplan != null) {
                model.setValue("quitplanview", quitplan.getPkValue());
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitplan"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitlinktoolbar"});
        }


        // The visible link entry is rebuilt on every load from the hidden sub-entry
        // quitapplysubentry, which holds the saved copy of the links.
        DynamicObjectCollection subbillentry = model.getEntryEntity("quitapplysubentry");
        this.addLinkInfoPage(subbillentry);

        DynamicObject person = (DynamicObject)model.getValue("person");
        if (person != null) {
            // This mirrors the saved person into the selector field. If the write fires
            // propertyChanged, setPersonInfo only sets the person id and panel visibility, because
            // isInit makes it return before any lookups.
            model.setValue("entryperson", person.getPkValue());
        }

        // A barcode is generated with prefix LEA only when the bill has none. It is then written
        // back and pushed to both the edit and the view QR controls.
        String barCode = model.getValue("barcode") == null ? null : String.valueOf(model.getValue("barcode"));
        if (HRStringUtils.isEmpty(barCode)) {
            barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "LEA");
        }
        model.setValue("barcode", barCode);
        QRCode qrCode = (QRCode)this.getView().getControl("qrcodeap");// 定位二维码控件
        qrCode.setUrl(barCode);
        QRCode qrCodeView = (QRCode) this.getView().getControl("qrcodeapview");
        qrCodeView.setUrl(barCode);

        // New bills default the applier to the current user and the apply date to now. The last
        // work date comes from HERSQuitCommonUtil.getAfterWorkDate(now, 30), and the expected quit
        // date is one day after it. For example, a last work date on day N gives a quit date on
        // day N+1; isInit keeps the date checks from running.
        if (OperationStatus.ADDNEW.compareTo(pageStatus) == 0) {
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            Date sysCurrentTime = new Date();
            model.setValue("applier", userId);
            model.setValue("applydate", sysCurrentTime);
            Date lastWorkDate = HERSQuitCommonUtil.getAfterWorkDate(new Date(), 30);
            model.setValue("lastworkdate",lastWorkDate);
            model.setValue("expectquitdate",HRDateTimeUtils.addDay(lastWorkDate,1L));
        }

        // The applier is read without a null check, so every bill reaching this line must carry
        // one. New bills get it just above.
        DynamicObject applier = (DynamicObject)this.getModel().getValue("applier");
        model.setValue("applieredit", applier.getPkValue());
        Date applyDate = (Date)model.getValue("applydate");
        model.setValue("applydateedit", applyDate);

        model.setValue("applierview", applier.getPkValue());
        model.setValue("applydateview", applyDate);

        Label lblName = this.getControl("quittypelab");
        Label lblNameView = this.getControl("quittypelabview");
        String applyType = (String)model.getValue("applytype");
        String auditStatus = String.valueOf(model.getValue("auditstatus"));
        // The apply type codes map to localised labels: "1" employee application, "2" agent
        // application, "3" fast quit. A code outside these three sets the label text to null.
        Map<String, String> applyTypeMap = new HashMap<>();
        applyTypeMap.put("1", ResManager.loadKDString("员工申请", "QuitApplyBillAgentPlugin_0", "hr-hers-formplugin", new Object[0]));
        applyTypeMap.put("2", ResManager.loadKDString("代办申请", "QuitApplyBillAgentPlugin_1", "hr-hers-formplugin", new Object[0]));
        applyTypeMap.put("3", ResManager.loadKDString("快速离职", "QuitApplyBillAgentPlugin_2", "hr-hers-formplugin", new Object[0]));


        if (!HRStringUtils.isEmpty(applyType)) {
            lblName.setText(applyTypeMap.get(applyType));
            lblNameView.setText(applyTypeMap.get(applyType));
        }

        // typegroup is derived from the quit type's group id so the group matches the loaded type.
        DynamicObject typeObj = (DynamicObject)model.getValue("quittype");
        if (typeObj != null) {
            Long mainTypeId = typeObj.getLong("group.id");
            model.setValue("typegroup", mainTypeId);
        }

        // 申请单编号
        String billNo = (String)model.getValue("billno");
        // 如果为空，获取CodeRule ，生成申请单编号
        if (HRStringUtils.isEmpty(billNo)) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill_view");
            DynamicObject applyDy = hrBaseServiceHelper.generateEmptyDynamicObject();
            DynamicObject orgDy = (DynamicObject)model.getValue("org");
            Long orgId = null;
            String org = null;
            if (orgDy != null) {
                orgId= orgDy.getLong("id");
            }
            if (orgId != null && orgId != 0L) {
                org = String.valueOf(orgId);
            } else {
                orgId = RequestContext.get().getOrgId();
                org = orgId == null ? null : String.valueOf(orgId);
            }

            applyDy.set("createtime",new Date());
            String applyNum = CodeRuleServiceHelper.readNumber("hers_quitapplybill_view", applyDy, org);
            if (!HRStringUtils.isEmpty(applyNum)) {
                model.setValue("billno", applyNum);
                model.setValue("billnoedit", applyNum);
                model.setValue("billnoview", applyNum);
                this.getView().setEnable(Boolean.FALSE, new String[]{"billno"});
            }
        } else {
            // Existing numbers are mirrored into the edit and view display copies, and the billno
            // field is locked.
            model.setValue("billnoedit", billNo);
            model.setValue("billnoview", billNo);
            this.getView().setEnable(Boolean.FALSE, new String[]{"billno"});
        }

        // In edit mode the employee and org are locked, because the employment, org and job fields
        // were derived from them when the bill was created.
        if (OperationStatus.EDIT.compareTo(pageStatus) == 0) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"entryperson"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"org"});
        }

        // Tips on the compensation and protocol checkboxes stay only for agent applications ("2"),
        // the same type for which propertyChanged shows the related reminders.
        if (!"2".equals(applyType)) {
            FieldEdit field = this.getControl("iscompensation");
            field.hideTips();
            field = this.getControl("isprotocol");
            field.hideTips();
        }

        // initButton runs while isInit is still true, so any writes it causes do not trigger
        // cascades.
        this.initButton(auditStatus);

        this.isInit = false;

        // 表示当前没有未保存的变更
        model.setDataChanged(false);
    }

    /**
     * Button and panel rules apply only when the form's entity is hers_quitapplybill_view; any
     * other entity returns at once.
     */
    private void initButton(String auditStatus) {
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();
        String pageId = this.getView().getEntityId();

        if (!"hers_quitapplybill_view".equals(pageId)) {
            return;
        }

        // 指定审核状态下隐藏 persuade、totransact 按钮
        if ("A".equals(auditStatus) || "C".equals(auditStatus) || "E".equals(auditStatus) || "F".equals(auditStatus) || "G".equals(auditStatus) && OperationStatus.EDIT.compareTo(pageStatus) == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"persuade"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"totransact"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"persuade"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"totransact"});
        }

        String applyType = (String)getModel().getValue("applytype");
        // quitStatus is compared by calling equals on it, so the model must hold a non-null quit
        // status when this runs.
        String quitStatus = (String)getModel().getValue("quitstatus");

        // For audit status C, persuade is shown again unless the bill is a fast quit or the quit
        // status is "4". This overrides the hide above.
        if ("C".equals(auditStatus) && !"3".equals(applyType) && !quitStatus.equals("4")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"persuade"});
        }


        // A fast quit replaces plain submit with submit-and-effect and hides the plan panel. Other
        // types keep submit, hide submit-and-effect and show the plan panel.
        if ("3".equals(applyType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_submit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"submiteffect"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitplanallpanel"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"submiteffect"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"quitplanallpanel"});
        }

        // Employee applications ("1") hide unsubmit.
        if ("1".equals(applyType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unsubmit"});
        }

        // Discard is shown when the quit status is "2"; nothing in this method hides it for other
        // statuses.
        if (quitStatus.equals("2")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_discard"});
        }

        if (OperationStatus.VIEW.compareTo(pageStatus) == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitpersonpanel2"});
        }

        //流程管理中心
        if (this.getView().getParentView() != null && HRStringUtils.equals(this.getView().getParentView().getEntityId(), "wf_approvalpage_bac")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"rightpanel"});
        }
    }

    /**
     * 按钮后事件（主要处理“提交并生效”功能）
     *
     * @param afterDoOperationEventArgs afterDoOperation事件起源对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // A null operation result ends the handler before the dirty flag or any refresh is
        // touched.
        super.afterDoOperation(afterDoOperationEventArgs);
        IDataModel model = this.getModel();
        OperationResult opResult = afterDoOperationEventArgs.getOperationResult();
        if (opResult == null) {
            return;
        }
        FormOperate formOperate = (FormOperate)afterDoOperationEventArgs.getSource();
        String key = formOperate.getOperateKey();
        boolean isSuccess = opResult.isSuccess();
        // A successful operation other than close clears the dirty flag, so the saved state is not
        // reported as unsaved.
        if (isSuccess && !"close".equals(key)) {
            // 表示当前数据已经保存
            model.setDataChanged(false);
        }

        // After submitandeffect, unsubmit or invalid, the view always refreshes and reloads the
        // bill's new state, whether or not the operation succeeded.
        switch (key) {
            case "submitandeffect":
                this.getView().invokeOperation("refresh");
                break;
            case "unsubmit":
                this.getView().invokeOperation("refresh");
                break;
            case "invalid":
                this.getView().invokeOperation("refresh");
                break;
            case "submit":
                // beforeDoOperation stored the page status as billstatus. The refresh runs only
                // when that value equals the VIEW status value, meaning the submit came from the
                // detail page. The empty default never matches.
                String billStatus = formOperate.getOption().getVariableValue("billstatus", "");
                if (!String.valueOf(OperationStatus.VIEW.getValue()).equals(billStatus)) {
                    return;
                }
                // 来自详情页提交后，刷新视图
                this.getView().invokeOperation("refresh");
                break;

            default:
                break;
        }
    }

    /**
     * 属性改变监听
     *
     * @param e 事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        IFormView formView = this.getView();
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();
        // isfastquit is only tested for null below. Any value, including false, turns off
        // automatic plan matching.
        Boolean fastQuitFlag = (Boolean)this.getView().getFormShowParameter().getCustomParam("isfastquit");
        String propertyName = e.getProperty().getName();
        // The else branch runs only when a date field changed while no person is set and the page
        // is not initializing. In that case the date is cleared and the handler stops. Every other
        // change falls through the empty branch.
        if (!"expectquitdate".equals(propertyName) && !"lastworkdate".equals(propertyName) || model.getValue("person") != null || this.isInit){
        }
        else {
            //未选择员工时不让选择日期
            model.setValue(propertyName, null);
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择离职员工",
                    "QuitApplyBillAgentPlugin_7", "hr-hers-formplugin", new Object[0]));
            return;
        }

        // Picking or clearing an employee fills or clears all employee-derived fields through
        // setPersonInfo.
        if (PERSON_SELECT.equals(propertyName)) {
            setPersonInfo(model);
        }

        // The three group checkboxes act as a single choice: ticking one clears the others. While
        // cleanCheckBox is writing, isChange makes the resulting events return here, which also
        // skips the rest of this handler.
        if (QUIT_TYPE_GROUP.contains(propertyName)) {
            if (this.isChange) {
                return;
            }
            this.cleanCheckBox(propertyName);
        }

        // A quit type change resyncs typegroup from the type's group. A cleared type ends the
        // handler without touching the plan.
        if (ENTRY_TYPE.equals(propertyName)) {
            DynamicObject typeObj = (DynamicObject)model.getValue(ENTRY_TYPE);
            if (typeObj == null) {
                return;
            }

            Long mainTypeId = typeObj.getLong("group.id");
            model.setValue(TYPE_GROUP, mainTypeId);
            //仅在非快速离职时才自动匹配离职方案
            if (fastQuitFlag == null) {
                this.matchQuitPlan(model);
            }
        }
        // The formatter truncates a date to midnight by formatting and re-parsing it. For example,
        // today at 15:30 becomes today at 00:00, so only the calendar day is compared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if ("expectquitdate".equals(propertyName)) {
            //页面初始化时不处理
            if(this.isInit){
                return;
            }
            Date nowDay = null;
            try {
                nowDay = sdf.parse(sdf.format(new Date()));
            }catch (ParseException e1){
                logger.error("时间转换错误");
            }

            //预计离职日期为空则不进行判断
            Date quitDate = (Date)model.getValue("expectquitdate");
            if (quitDate == null){
                return;
            }

            String applyType = (String)model.getValue("applytype");
            boolean fastQuit = "3".equals(applyType);

            // Here the person is known to be set: the guard at the top returned when it was null
            // outside initialization, and the isInit check just above returned during it.
            Long perObjId = ((DynamicObject)model.getValue("person")).getLong("id");
            Date enterDate = HERSQuitCommonUtil.getEnterDate(perObjId);
            // A quit date before the entry date is cleared. The message wording differs between
            // fast quit and other apply types.
            if(enterDate != null && quitDate.before(enterDate)) {
                model.setValue(propertyName, null);
                if (fastQuit) {
                    this.getView().showErrorNotification(ResManager.loadKDString("离职日期不能早于入职日期：",
                            "QuitApplyBillAgentPlugin_8", "hr-hers-formplugin", new Object[0]) + sdf.format(enterDate));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("预计离职日期不能早于入职日期：",
                            "QuitApplyBillAgentPlugin_9", "hr-hers-formplugin", new Object[0]) + sdf.format(enterDate));
                }
                return;
            }

            // validateQuitDate returns "pass" when the date is acceptable. Any other string is
            // shown as the error, and the date is left in place.
            DynamicObject person = (DynamicObject) model.getValue("entryperson");
            long personId = person.getLong("id");
            String validQuitDateResult = QuitValidateHelper.getInstance().validateQuitDate(quitDate, personId);
            if (!HRStringUtils.equals(validQuitDateResult, "pass")) {
                this.getView().showErrorNotification(validQuitDateResult);
                return;
            }

            //预计离职日期小于当前日期时进行提示
            if (!fastQuit && quitDate != null && quitDate.before(nowDay) && OperationStatus.ADDNEW.equals(pageStatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("预计离职日期早于当前日期，请慎重选择",
                        "QuitApplyBillAgentPlugin_10", "hr-hers-formplugin", new Object[0]));
            }

            // The last work date is derived as the day before the quit date, e.g. quit date day 15
            // gives last work date day 14. Writing it raises the lastworkdate branch of this
            // handler.
            Date lastDate = HRDateTimeUtils.getBeforeDay(quitDate);
            model.setValue("lastworkdate", lastDate);

            // 校验日期合法性
            if (!this.quitDateIsValid()){
                model.setValue("lastworkdate", null );
                this.getView().showErrorNotification(ResManager.loadKDString("最后工作日不能晚于或等于离职日期",
                        "QuitApplyBillAgentPlugin_11", "hr-hers-formplugin", new Object[0]));
                return;
            }
            model.setValue("expectquitdate",quitDate);
        }

        // The same isInit guard applies. The person id below is read from the person field, which
        // the top guard keeps non-null outside initialization.
        if ("lastworkdate".equals(propertyName)) {
            //页面初始化时不处理
            if(this.isInit){
                return;
            }
            //员工ID为空则不进行判断
            Long perObjId = ((DynamicObject)model.getValue("person")).getLong("id");
            if (perObjId == null || perObjId == 0L){
                return;
            }

            //日期为空则不进行判断
            Date lastWorkDate = (Date)model.getValue(propertyName);
            if(lastWorkDate == null){
                return;
            }

            Date enterDate = HERSQuitCommonUtil.getEnterDate(perObjId);

            // Both dates are truncated to the day, so the time of day on either one cannot make an
            // equal day compare as earlier.
            try {
                if (enterDate != null) {
                    enterDate = sdf.parse(sdf.format(enterDate));
                }
                lastWorkDate = sdf.parse(sdf.format(lastWorkDate));

            }catch (ParseException e1){
                logger.error("时间转换错误");
            }

            // A last work date before the entry date is cleared and an error names the entry date.
            if(enterDate !=null && lastWorkDate.before(enterDate)){
                model.setValue(propertyName, null);
                this.getView().showErrorNotification(ResManager.loadKDString("最后工作日不能早于入职日期：",
                        "QuitApplyBillAgentPlugin_12", "hr-hers-formplugin", new Object[0]) + sdf.format(enterDate));
                return;
            }

            // 校验日期合法性
            if (!this.quitDateIsValid()){
                model.setValue(propertyName, null );
                this.getView().showErrorNotification(ResManager.loadKDString("最后工作日不能晚于或等于离职日期",
                        "QuitApplyBillAgentPlugin_11", "hr-hers-formplugin", new Object[0]));
                return;
            }

            Date lastDate = (Date)model.getValue(propertyName);
            model.setValue("lastworkdate", lastDate);
        }

        // A personnel tag change re-matches the quit plan unless isfastquit was passed. The tag is
        // then written back as its id, or 0 when it is empty.
        if ("quitentryofpertag".equals(propertyName)) {
            //仅在非快速离职时才自动匹配离职方案
            if (fastQuitFlag == null) {
                this.matchQuitPlan(model);
            }

            DynamicObject tagObj = (DynamicObject)model.getValue("quitentryofpertag");
            Long tagId = 0L;
            if (tagObj != null) {
                tagId = tagObj.getLong("id");
            }
            model.setValue("quitentryofpertag", tagId);

        }
        // A plan change rebuilds the link rows from the plan's linkentry collection. A cleared
        // plan passes null, and addLinkInfo then empties both link entries.
        if ("quitplan".equals(propertyName)) {
            DynamicObject dyPlan = (DynamicObject)model.getValue("quitplan");
            model.setValue("quitplan", dyPlan);
            DynamicObjectCollection linkEntrys = null;
            if (dyPlan != null) {
                linkEntrys = dyPlan.getDynamicObjectCollection("linkentry");
            }
            this.addLinkInfo(linkEntrys);
        }

        // The compensation reminder appears only for agent applications ("2"), when the box is
        // ticked and the page is not initializing.
        if ("iscompensation".equals(propertyName)) {
            String quitType = (String)model.getValue("applytype");
            Boolean isComp = (Boolean)model.getValue("iscompensation");

            if (!"2".equals(quitType)) {
                return;
            }

            if (!isComp || this.isInit) {
                return;
            }

            formView.showTipNotification(ResManager.loadKDString("你已选择支付离职补偿，请在离职方案环节中添加离职补偿环节",
                    "QuitApplyBillAgentPlugin_13", "hr-hers-formplugin", new Object[0]));
        }

        // The non-compete protocol reminder follows the same rules as the compensation reminder
        // above.
        if ("isprotocol".equals(propertyName)) {
            String quitType = (String)model.getValue("applytype");
            Boolean isProt = (Boolean)model.getValue("isprotocol");
            if (!"2".equals(quitType)) {
                return;
            }

            if (!isProt || this.isInit) {
                return;
            }

            formView.showTipNotification(ResManager.loadKDString("你已选择执行竞业限制协议，请在离职方案环节中添加竞业限制协议环节",
                    "QuitApplyBillAgentPlugin_14", "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * 校验日期合法性
     *
     * @return 是否合法
     */
    private boolean quitDateIsValid(){
        // Both dates are read from the model at call time, so callers must write the new value
        // first.
        IDataModel model = this.getModel();
        boolean isValid = true;
        Date quitDate = (Date)model.getValue("expectquitdate");
        Date lastDate = (Date)model.getValue("lastworkdate");

        // A bill is invalid only when both dates are set and the quit date is not after the last
        // work date. For example, equal dates fail, and a missing date passes.
        if(quitDate != null && lastDate != null && quitDate.compareTo(lastDate) <= 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 根据人员信息数据，设置对应字段数据
     */
    private void setPersonInfo(IDataModel model) {
        // When the caller passes isPersonNull as "true", the eligibility check in checkPersonValid
        // is skipped.
        String isPersonNull = (String)this.getView().getFormShowParameter().getCustomParam("isPersonNull");
        DynamicObject person = (DynamicObject)model.getValue("entryperson");
        Long personId = 0L;
        String perName = null;
        // The selector may hold an hbss_person, which supplies its own id, or another entity,
        // which supplies person.id. A zero result falls back to the raw person property cast to
        // Long.
        if (person != null) {
            String entityName = person.getDataEntityType().getName();
            if ("hbss_person".equals(entityName)) {
                personId = person.getLong("id");
            } else {
                personId = person.getLong("person.id");
            }
            perName = person.getString("name");
            personId = personId.equals(0L) ? (Long)person.get("person") : personId;
        }

        // With no person, the org fields are cleared and the info panel is hidden. Otherwise the
        // panel is shown and a success tip is placed on the selector.
        if (personId.equals(0L)) {
            model.setValue("bhrbu",null);
            model.setValue("baffiliateadminorg",null);
            model.setValue("bempgroup",null);
            this.getView().setVisible(Boolean.FALSE, new String[]{PERSON_INFO_PANEL});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{PERSON_INFO_PANEL});
            FieldTip tip = new FieldTip();
            tip.setFieldKey("entryperson");
            tip.setSuccess(true);
            this.getView().showFieldTip(tip);
        }

        // 设置人员ID
        model.setValue("person", personId);

        // 预生成目标雇佣关系ID
        Long targetEmployeeId = ORM.create().genLongId("hers_employee");

        // During loading the method stops here, so saved employment, job and org values are not
        // replaced by fresh lookups.
        if (this.isInit) {
            return;
        }

        if (personId == 0) {
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_employee");
        // Only employment records with businessstatus "1" for this person are considered. When
        // none is found, bemployee is set to 0.
        QFilter filter = new QFilter("person", "=", personId);
        filter.and(new QFilter("businessstatus", "=", "1"));
        QFilter[] filters = {filter};
        DynamicObject  employee = hrBaseServiceHelper.queryOne(filters);
        Long employeeId = null;
        if(employee == null){
            model.setValue("bemployee",0);
        }
        else {
            employeeId = employee.getLong("id");
            model.setValue("bemployee",employeeId);
        }

        // 雇佣关系
        if (employeeId != null && employeeId != 0L) {
            model.setValue("aemployee",targetEmployeeId);
            if(!"true".equals(isPersonNull)) {
                //校验该雇佣关系是否允许发起离职
                boolean personIsValid = this.checkPersonValid(employeeId,perName);
                // A failed eligibility check clears the selector and org fields. The check itself
                // has already shown the reason.
                if(!personIsValid){
                    model.setValue("entryperson",null);
                    model.setValue("bhrbu",null);
                    model.setValue("baffiliateadminorg",null);
                    model.setValue("bempgroup",null);
                    return;
                }
            }
            // The job relation is queried with the same person and businessstatus "1" filter.
            // Level and grade ids go to row 0 of the expected level and grade fields, and their
            // sequence numbers go to the rank fields.
            hrBaseServiceHelper = new HRBaseServiceHelper("hers_empjobrel");

            DynamicObject jobDyc = hrBaseServiceHelper.queryOne("joblevel.joblevelseq, jobgrade.jobgradeseq",filters);
            if (jobDyc != null){
                Long jobLevel = jobDyc.getLong("joblevel.id");
                Long jobGrade = jobDyc.getLong("jobgrade.id");
                model.setValue("expectjoblevel",jobLevel,0);
                model.setValue("expectjobgrade",jobGrade,0);

                model.setValue("jobgraderank",jobDyc.getInt("jobgrade.jobgradeseq"));
                model.setValue("joblevelrank", jobDyc.getInt("joblevel.joblevelseq"));
            }
        }else {
            // With no active employment, the error is shown and the selector is cleared, so the
            // job and org lookups below never run.
            getView().showErrorNotification(ResManager.loadKDString("所选人员 - ",
                    "QuitApplyBillAgentPlugin_15", "hr-hers-formplugin", new Object[0]) + perName
                    + ResManager.loadKDString("，由于曾被特殊操作导致数据异常，请联系厂商运维修复",
                    "QuitApplyBillAgentPlugin_16", "hr-hers-formplugin", new Object[0]));
            model.setValue("entryperson",null);
            return;
        }

        // 查询人员档案顶部信息，设置组织、岗位、职位等字段
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfoByPersonID(personId);
        model.setValue("expectdep",this.translateDataType(map.get("ADMINORGID")));
        model.setValue("expectpos",this.translateDataType(map.get("POSITIONID")));
        model.setValue("expectjob",this.translateDataType(map.get("JOBID")));
        model.setValue("bcompany",this.translateDataType(map.get("COMPANYID")));
        model.setValue("badminorg", this.translateDataType(map.get("ADMINORGID")));
        model.setValue("bposition", this.translateDataType(map.get("POSITIONID")));
        model.setValue("bjob", this.translateDataType(map.get("JOBID")));
        // 获取原入职日期
        Date startDate = HERSQuitCommonUtil.getEnterDate(personId);
        model.setValue("entrydate", startDate);
        this.setPercreInfo(personId);
    }

    /**
     * 校验该雇佣关系是否允许发起离职（已有离职单、离职、转正、调动、兼职记录时不允许）
     * @param employeeId 雇佣关系ID
     * @param perName 人员姓名
     * @return 是否允许
     */
    private boolean checkPersonValid(Long employeeId,String perName) {
        // The checks run in a fixed order, and the first failure shows its message and returns
        // false. The order is: an open bill for the employment, a quit record, a regularisation
        // record, a transfer record, then the part-time end check. A null or zero employment fails
        // at once.
        boolean valid = true;
        if(employeeId == null || employeeId == 0L){
            return false;
        }
        // The bill's own id is excluded, so re-checking a saved bill does not match itself.
        Long pkId =  (Long) this.getModel().getValue("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitapplybill");
        QFilter filter = new QFilter("bemployee", "=", employeeId);
        // Bills with audit status A, B, D, G or C count as open and block a new one; other
        // statuses do not.
        List<String> billStatus = new ArrayList<>(5);
        billStatus.add("A");
        billStatus.add("B");
        billStatus.add("D");
        billStatus.add("G");
        billStatus.add("C");
        filter.and(new QFilter("auditstatus", "in", billStatus));
        if(pkId != null && pkId != 0L){
            filter.and(new QFilter("id", "!=", pkId));
        }
        QFilter[] filters = {filter};
        DynamicObject[] billDy = helper.query("id,billno", filters);
        // Only the first matching bill's number is named in the message.
        if(billDy != null && billDy.length > 0){
            String msg =
                    ResManager.loadKDString("离职人员【", "QuitApplyBillAgentPlugin_17", "hr-hers-formplugin", new Object[0])
                            + perName + ResManager.loadKDString("】已经存在于离职单据【",
                            "QuitApplyBillAgentPlugin_18", "hr-hers-formplugin", new Object[0])
                            + billDy[0].getString("billno")
                            + ResManager.loadKDString("】中",
                            "QuitApplyBillAgentPlugin_19", "hr-hers-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            return false;
        }

        // 校验是否存在离职记录
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(employeeId);
        if (isQuit) {
            getView().showErrorNotification(
                    ResManager.loadKDString("所选人员 - ", "QuitApplyBillAgentPlugin_15", "hr-hers-formplugin", new Object[0])
                    + perName + ResManager.loadKDString(" 存在待生效或者已离职的记录，不允许再提交离职申请",
                            "QuitApplyBillAgentPlugin_20", "hr-hers-formplugin", new Object[0]));
            return false;
        }

        // 校验是否存在转正记录
        boolean isRegular = PersonnelChangeServiceHelper.isRegular(employeeId);
        if (isRegular) {
            getView().showErrorNotification(
                    ResManager.loadKDString("所选人员 - ", "QuitApplyBillAgentPlugin_15", "hr-hers-formplugin", new Object[0])
                    + perName + ResManager.loadKDString(" 存在转正记录，请先处理完转正业务",
                            "QuitApplyBillAgentPlugin_21", "hr-hers-formplugin", new Object[0]));
            return false;
        }

        // 校验是否存在调动记录
        boolean isTransferByEmployee = PersonnelChangeServiceHelper.isTransferByEmployee(employeeId);
        if (isTransferByEmployee) {
            getView().showErrorNotification(
                    ResManager.loadKDString("所选人员 - ", "QuitApplyBillAgentPlugin_15", "hr-hers-formplugin", new Object[0])
                    + perName + ResManager.loadKDString(" 存在调动记录，请先处理完调动业务",
                            "QuitApplyBillAgentPlugin_22", "hr-hers-formplugin", new Object[0]));
            return false;
        }

        // 校验兼职结束情况
        String validateResult = QuitValidateHelper.getInstance().validateParttimeEnd(employeeId);
        if (!HRStringUtils.equals(validateResult, "pass")) {
            this.getView().showErrorNotification(validateResult);
            return false;
        }

        return valid;
    }

    /**
     * 设置人员的证件类型和证件号码
     * @param personId 人员ID
     */
    private void setPercreInfo(Long personId){
        // A null or zero person id leaves the credential fields unchanged.
        if(personId == null || personId == 0L){
            return;
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_percre");
        QFilter filter = new QFilter("person", "=", personId);
        QFilter[] filters = {filter};
        DynamicObject[] percres = helper.query("id,number,credentialstype.id", filters);
        if(percres == null || percres.length < 1){
            return;
        }

        // The map is keyed by credential type, so when a person has two credentials of one type,
        // the number read last wins.
        Map<Long,String > map = new HashMap<>(2*percres.length);
        for (DynamicObject dy : percres) {
            Long type = dy.getLong("credentialstype.id");
            String num = dy.getString("number");
            map.put(type,num);
        }

        //优先取证件类型1010，其次1020，否则取第一条证件
        Long percreType = 0L;
        String number = "";
        if(map.get(1010L) != null){
            percreType = 1010L;
            number = map.get(1010L);
        }else if(map.get(1020L) != null){
            percreType = 1020L;
            number = map.get(1020L);
        }else {
            percreType = percres[0].getLong("credentialstype.id");
            number = percres[0].getString("number");
        }

        IDataModel model = this.getModel();
        model.setValue("credentialstype", percreType);
        model.setValue("certnumber", number);
    }


    /**
     * 类型转换
     *
     * @param value 数值
     * @return 转换值
     */
    private Long translateDataType(Object value) {
        // A null value stays null. A BigDecimal is truncated to its integer part (12.9 becomes
        // 12), a Long passes through, and any other type becomes 0L.
        if (value == null) {
            return null;
        }
        Long finalValue = 0L;
        if (value instanceof BigDecimal) {
            finalValue = ((BigDecimal)value).longValue();
        } else if (value instanceof Long) {
            finalValue = (Long)value;
        }
        return finalValue;
    }

    /**
     * 根据离职类型等条件匹配离职方案
     */
    private void matchQuitPlan(IDataModel model) {
        // Plan matching is skipped while loading, so the bill's saved plan is not replaced.
        if (this.isInit) {
            return;
        }
        DynamicObject typeObj = (DynamicObject)model.getValue(ENTRY_TYPE);
        List<Long> typeIds = new ArrayList<>();
        List<Long> tagIds = new ArrayList<>();

        // Each list holds at most one id and is empty when its field is empty. The match service
        // receives both lists.
        if (typeObj != null) {
            typeIds.add(typeObj.getLong("id"));
        }

        DynamicObject tagObj = (DynamicObject)model.getValue("quitentryofpertag");
        if (tagObj != null) {
            tagIds.add(tagObj.getLong("id"));
        }

        // 获取离职方案数据
        DynamicObject[] quitPlans = QuitPlanMatchService.getInstance().matchQuitPlanByTypeOrTag(typeIds, tagIds);
        if (quitPlans == null || quitPlans.length < 1) {
            return;
        }

        // When several plans match, sortQuitPlanSelect decides which one is applied.
        DynamicObject quitPlan = sortQuitPlanSelect(quitPlans);

        if (quitPlan != null) {
            model.setValue("quitplan", quitPlan.getLong("id"));
        }
    }

    /**
     * 从匹配到的离职方案中选取最终方案：只有一个时取第一个，多个时取第二个
     *
     * @param quitPlans 离职方案数组
     * @return 最终方案
     */
    private DynamicObject sortQuitPlanSelect(DynamicObject[] quitPlans) {
        // With one plan, index 0 is returned; with two or more, index 1, in the order
        // matchQuitPlanByTypeOrTag returned them.
        if (quitPlans == null || quitPlans.length < 1) {
            return null;
        }
        DynamicObject quitPlan = null;
        if (quitPlans.length == 1) {
            quitPlan = quitPlans[0];
        } else {
            quitPlan = quitPlans[1];
        }

        return quitPlan;
    }

    /**
     * 根据离职方案环节填充环节分录及隐藏子分录
     */
    private void addLinkInfo(DynamicObjectCollection linkEntrys) {
        // While loading, the saved links are left to addLinkInfoPage.
        if (this.isInit) {
            return;
        }

        IDataModel model = this.getModel();
        // A plan without links clears both the visible and the hidden link entries, so no stale
        // rows stay from a previous plan.
        if (linkEntrys == null || linkEntrys.size() < 1) {
            model.deleteEntryData("linkentry");
            model.deleteEntryData("quitapplysubentry");
            return;
        }

        // size stays 0, so row i of the plan goes to row i of both entries.
        int size = 0;

        DynamicObjectCollection listDys = model.getEntryEntity("linkentry");
        if (listDys != null && listDys.size()>0){
            model.deleteEntryData("linkentry");
            model.deleteEntryData("quitapplysubentry");
        }

        model.getDataEntity(true);
        // Each plan link becomes a visible linkentry row and a matching hidden sub-entry row at
        // the same index. The fields are copied one to one, with the sub prefix on the hidden
        // side.
        for (int i = 0; i < linkEntrys.size(); i++) {
            DynamicObject dy = linkEntrys.get(i);
            model.insertEntryRow("linkentry", i + size);
            model.setValue("linknumber", dy.getString("linknumber"), i + size);
            model.setValue("linkname", dy.getLocaleString("linkname"), i + size);
            model.setValue("linkdescription", dy.getLocaleString("linkdescription"), i + size);
            model.setValue("linkduration", dy.getInt("linkduration"), i + size);
            model.setValue("linktransactor", dy.getLong("linktransactor.id"), i + size);
            model.setValue("iscommonlink", dy.getBoolean("iscommonlink"), i + size);
            model.setValue("linkstatus", dy.getString("linkstatus"), i + size);

            model.insertEntryRow("quitapplysubentry", i + size);
            model.setValue("sublinknumber", dy.getString("linknumber"), i + size);
            model.setValue("sublinkname", dy.getLocaleString("linkname"), i + size);
            model.setValue("sublinkdescription", dy.getLocaleString("linkdescription"), i + size);
            model.setValue("sublinkduration", dy.getInt("linkduration"), i + size);
            model.setValue("sublinktransactor", dy.getLong("linktransactor.id"), i + size);
            model.setValue("subiscommonlink", dy.getBoolean("iscommonlink"), i + size);
            model.setValue("sublinkstatus", dy.getString("linkstatus"), i + size);
        }
    }

    /**
     *  设置离职环节
     *
     * @param linkEntrys 环节数据
     */
    private void addLinkInfoPage(DynamicObjectCollection linkEntrys) {
        // An empty hidden sub-entry leaves the visible link entry as it is.
        if (linkEntrys == null || linkEntrys.size() < 1) {
            return;
        }
        IDataModel model = this.getModel();

        DynamicObjectCollection listDys = model.getEntryEntity("linkentry");
        if (listDys != null && listDys.size()>0){
            model.deleteEntryData("linkentry");
        }

        model.getDataEntity(true);
        // This reverses the copy made in beforeDoOperation, mapping each sub-prefixed field back
        // to its visible field row by row.
        for (int i = 0; i < linkEntrys.size(); i++) {
            DynamicObject dy = linkEntrys.get(i);
            model.insertEntryRow("linkentry", i);
            model.setValue("linknumber", dy.getString("sublinknumber"), i);
            model.setValue("linkname", dy.getLocaleString("sublinkname"), i);
            model.setValue("linkdescription", dy.getLocaleString("sublinkdescription"), i);
            model.setValue("linkduration", dy.getInt("sublinkduration"), i);
            model.setValue("linktransactor", dy.getLong("sublinktransactor.id"), i);
            model.setValue("iscommonlink", dy.getBoolean("subiscommonlink"), i);
            model.setValue("linkstatus", dy.getString("sublinkstatus"), i);
        }
    }


    /**
     * 操作前：记录页面状态，保存或提交时把环节分录同步到隐藏子分录
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        // The page status is recorded as billstatus for save, submit and both submit-and-effect
        // keys. afterDoOperation reads it to decide whether to refresh after submit.
        if ("save".equals(key) || "submit".equals(key) || "submiteffect".equals(key) || "submitandeffect".equals(key)) {
            OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
            formOperate.getOption().setVariableValue("billstatus", String.valueOf(operationStatus.getValue()));

            // The submit-and-effect keys stop here, so they do not re-sync the hidden link entry.
            if("submiteffect".equals(key) || "submitandeffect".equals(key)){
                return;
            }

            // An empty visible entry leaves the hidden sub-entry unchanged, so its earlier rows
            // are saved as they were.
            DynamicObjectCollection listDys = model.getEntryEntity("linkentry");
            if (listDys == null || listDys.size()<=0){
                return;
            }
            // 环节子表数据，刷到隐藏子表中
            model.deleteEntryData("quitapplysubentry");
            model.getDataEntity(true);
            for (int i = 0; i < listDys.size(); i++) {
                DynamicObject dy = listDys.get(i);
                model.insertEntryRow("quitapplysubentry", i);
                model.setValue("sublinknumber", dy.getString("linknumber"), i);
                model.setValue("sublinkname", dy.getLocaleString("linkname"), i);
                model.setValue("sublinkdescription", dy.getLocaleString("linkdescription"), i);
                model.setValue("sublinkduration", dy.getInt("linkduration"), i);
                model.setValue("sublinktransactor", dy.getLong("linktransactor.id"), i);
                model.setValue("subiscommonlink", dy.getBoolean("iscommonlink"), i);
                model.setValue("sublinkstatus", dy.getString("linkstatus"), i);
            }
        }
    }



    /**
     * Sets every group checkbox other than the changed one to false. For example, ticking
     * passivequit clears activequit and otherquit; isChange is held true across the writes so
     * their events do nothing.
     */
    private void cleanCheckBox(String propertyName) {
        this.isChange = true;
        IDataModel model = this.getModel();

        for (String groupType : QUIT_TYPE_GROUP) {
            if (groupType.equals(propertyName)) {
                continue;
            }

            model.setValue(groupType, Boolean.FALSE);
        }

        this.isChange = false;
    }


    /**
     * 展示左侧个人基础信息面板
     */
    private void showBaseInfoPage() {
        IDataModel model = this.getModel();
        if (model == null) {
            return;
        }

        // Ids of the person, department, company and leader are read for the panel. The position
        // name comes from expectpos, or from expectjob when expectpos is empty, so one of the two
        // must be set.
        long personid = HRDyObjectPropUtil.getId((DynamicObject) model.getValue("person"));
        long departmentid = HRDyObjectPropUtil.getId((DynamicObject) model.getValue("expectdep"));
        long companyid = HRDyObjectPropUtil.getId((DynamicObject) model.getValue("bcompany"));
        long leaderid = HRDyObjectPropUtil.getId((DynamicObject) model.getValue("leader"));
        String positionname = "";
        if (model.getValue("expectpos") == null) {
            positionname = ((DynamicObject) model.getValue("expectjob")).getLocaleString("name").getLocaleValue();
        } else {
            positionname = ((DynamicObject) model.getValue("expectpos")).getLocaleString("name").getLocaleValue();
        }

        FormShowParameter formShowParameter = HERSQuitCommonUtil.getShowQuitPersonIfoPanelParameter(personid, departmentid, companyid, positionname, leaderid);
        // The parameter that is shown is built from the whole bill data entity.
        formShowParameter = HERSQuitCommonUtil.getShowQuitPersonIfoPanelParameter(model.getDataEntity());
        // The panel opens inside the personflex container, the same one setPersonInfo shows and
        // hides.
        formShowParameter.getOpenStyle().setTargetKey("personflex");

        this.getView().showForm(formShowParameter);

    }

    /**
     * The transactor lookup list is limited to records whose enable field is "1". The list's
     * filter list is replaced with this one.
     */
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        ArrayList<QFilter> filters = new ArrayList<>();
        QFilter filter = new QFilter("enable", "=", "1");
        filters.add(filter);
        ListShowParameter showParameter = (ListShowParameter) arg.getFormShowParameter();
        showParameter.getListFilterParameter().setQFilters(filters); //把过滤条件传到展示参数对象中去
    }
}
