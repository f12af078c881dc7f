/*
 * Drives an employee's regularization profile page, a view that embeds several child forms and
 * offers toolbar actions that start regularization bills. Before binding, it reads the employee's
 * regularization status (an empty status counts as "1010"). It locks the page to view mode for any
 * other status, sets toolbar visibility by status and quit state, then opens each child form in
 * its container with the person and employee ids taken from this form's custom parameters. The
 * page cache carries the quit flag and quit message from hideViewByBillStatus to later loads and
 * clicks, so hideViewByBillStatus must run before the panels load. Apply actions pass action ids
 * to the validator utilities, and confirmCallBack resumes on a Yes answer carrying the same ids.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.RegPeronalBillHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.common.util.ShowPamaterInfo;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;
import kd.hr.hers.formplugin.web.reg.applybill.RegularValidatUtils;

public class RegPersonalBillViewPlugin extends HRDynamicFormBasePlugin {
    private Log logger = LogFactory.getLog(RegPersonalBillViewPlugin.class);
    /**
     * Helper over the key-event entity; listParameterShow uses it only to test whether any
     * key-event row exists for the employee.
     */
    private static final HRBaseServiceHelper resultServiceHelper = new HRBaseServiceHelper("hers_regevent");
    /**
     * Both toolbars get item-click listeners in registerListener, so their items reach itemClick.
     */
    private final static String TOOLBARAP = "toolbarap";
    private final static String TOOLBARAP_KEYEVENT = "toolbarap_keyevent";
    // 转正征询
    private final static String BAR_INQUIRE = "bar_inquire";
    // 转正考评
    private final static String BAR_APPRAISAL = "bar_appraisal";
    // 转正申请
    private final static String BAR_APPROVE = "bar_approve";
    /**
     * Action id passed to the transfer validator for the apply action; confirmCallBack opens the
     * bill directly on a Yes under this id.
     */
    private static final String BAR_APPROVE_TRANFER = "bar_approve_tranfer";
    /**
     * Action id passed to the other-bill validator for the apply action; on a Yes under this id,
     * confirmCallBack still runs the transfer check.
     */
    private static final String BAR_APPROVE_SAVEBILL = "bar_approve_savebill";
    // 快速转正
    private final static String BAR_DIRECTREG = "bar_directreg";
    private final static String BAR_DIRECTREG_TRANFER = "bar_directreg_tranfer";
    private final static String BAR_DIRECTREG_SAVEBILL = "bar_directreg_savebill";
    private final static String BAR_MODIFY = "bar_modify";
    // 转正延期
    private final static String BAR_EXTENDED = "bar_extended";
    /**
     * Add button on the key-event panel; listParameterShow shows it only when key events exist and
     * the status is "1010".
     */
    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";
    /**
     * Label whose click opens the key-event form, the same as the add button.
     */
    private static final String LBL_ADD = "lbl_add";
    /**
     * Card-view list template that hosts the key-event list; the entity shown is set separately as
     * the bill form id.
     */
    private static final String FORMID_CARDVIEW = "hbp_cardviewtpl";
    /**
     * Used both as the custom parameter key that holds the person number and as the list filter
     * field.
     */
    private static final String PERSON_NUMBER = "person.number";
    /**
     * Close-callback id given to the key-event modal; closedCallBack reloads the key-event panel
     * only for this id.
     */
    private static final String CALLBACKID_MYCALLBACK = "mycallback";
    private static final String BEMPLOYEE = "bemployee";
    /**
     * Page cache key for the quit message written by hiddenBtnByIsQuit and read by existQuit.
     */
    private static final String IS_QUITED_CACHE = "isquitedcache";


    /**
     * Without these registrations, neither click nor itemClick would fire for the label or the two
     * toolbars.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(LBL_ADD);
        this.addItemClickListeners(TOOLBARAP);
        this.addItemClickListeners(TOOLBARAP_KEYEVENT);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // getCustomId yields 0 when the parameter is absent, so the status query then runs for
        // employee id 0.
        Long employeeId = this.getCustomId("employee");
        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        // 没有转正状态时按1010处理
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" : regularStatus;
        // Any status other than "1010" (for example "1020") makes the whole page read-only.
        if (!"1010".equals(regularStatus)) {
            this.getView().setStatus(OperationStatus.VIEW);
        }

        // Must come before the panel loads, because it writes the "isQuit" cache entry that
        // showFormView and loadKeyEventPanel read.
        hideViewByBillStatus();

        // 转正基本情况页
        this.loadRegularBaseInfo();
        // 人员信息容器
        this.loadPersonInfoPanel();
        // 转正档案容器
        this.loadErmanFilePanel();
        // 转正人员任职信息容器
        this.loadDepempPanel();
        // 转正导师
        this.loadInstructorPanel();
        // 转正资格询问
        this.loadRegularAskPage();
        // 转正考评
        this.loadRegularAppraisalPage();
        // 转正关键事件
        this.loadKeyEventPanel();
        // 转正消息流程跟踪
        this.loadRegularMsgTracePage();
    }

    /**
     * Routes toolbar items. Inquiry and appraisal first call existQuit, which throws when a quit
     * message is cached, so the modal never opens. Both apply actions open the same bill form and
     * differ only in caption and bill type. They stop when beforeRegvalidat reports a block, and
     * any later confirmation resumes through confirmCallBack.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case BAR_INQUIRE:
                existQuit();

                this.showFormViewByType("hers_askperson", ResManager.loadKDString("转正征询", "RegPersonalBillViewPlugin_0", "hr-hers-formplugin", new Object[0]),
                        ShowType.Modal);
                break;
            case BAR_APPRAISAL:
                existQuit();

                this.showFormViewByType("hers_examperson", ResManager.loadKDString("转正考评", "RegPersonalBillViewPlugin_1", "hr-hers-formplugin", new Object[0]),
                        ShowType.Modal);
                break;
            case BAR_APPROVE: {
                if (!beforeRegvalidat(BAR_APPROVE_SAVEBILL, BAR_APPROVE_TRANFER)) {
                    return;
                }

                this.regularApply("hers_regbasebill", ResManager.loadKDString("转正申请单", "RegPersonalBillViewPlugin_2", "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.HR.getStatus());
                break;
            }
            case BAR_DIRECTREG: {
                if (!beforeRegvalidat(BAR_DIRECTREG_SAVEBILL, BAR_DIRECTREG_TRANFER)) {
                    return;
                }

                this.regularApply("hers_regbasebill", ResManager.loadKDString("快速转正申请单", "RegPersonalBillViewPlugin_3", "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.QUICKSINGLE.getStatus());
                break;
            }

            case BAR_MODIFY:

                FormShowParameter currentForm = this.getView().getFormShowParameter();
                // Passes the raw custom parameters cast to Long, not the converted values from
                // getCustomId.
                RegularBaseUtils.showRegFix(this, (Long) currentForm.getCustomParam("person"), (Long) currentForm.getCustomParam("employee"));
                break;
            case BAR_ADDKEYEVENT:
                openKeyEvent();
                break;
            default:
        }
    }

    /**
     * Runs three checks in order. The quit and in-progress bill check throws. The other-bill check
     * and the transfer check each return a non-empty result to block. The first blocking check
     * ends the method, so a block at the other-bill step skips the transfer check.
     * confirmCallBack's SAVEBILL branches run that skipped check later.
     */
    public Boolean beforeRegvalidat(String regActionId, String tranfActionId) {
        // 验证离职
        validatQuitOrReg();

        List<Long> employeeList = Collections.singletonList(getCustomId("employee"));

        // 验证存在其他转正生效后置单据
        List<DynamicObject> existOtherBillList = RegularValidatUtils.validatorExistOtherBill(this, employeeList, regActionId, null);
        if (null != existOtherBillList && !existOtherBillList.isEmpty()) {
            return Boolean.FALSE;
        }

        // 验证转正异动单
        Map<String, Object> validatorTransfer = RegularValidatUtils.validatorTransfer(this, employeeList, tranfActionId, null);
        if (null != validatorTransfer && !validatorTransfer.isEmpty()) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * The cached value comes from hiddenBtnByIsQuit; an empty or missing entry lets the action
     * continue.
     */
    private void existQuit() {
        String quited = getPageCache().get(IS_QUITED_CACHE);
        if (!HRStringUtils.isEmpty(quited)) {
            throw new KDBizException(quited);
        }
    }

    /**
     * Throws the service's quit message if the employee has a quit record. Otherwise it throws
     * only when existing bills are found and getRegMsg yields a non-empty message, so found bills
     * with an empty message do not block.
     */
    private void validatQuitOrReg() {
        Long employeeId = this.getCustomId("employee");
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(employeeId);
        List<Long> isQuitList = RegBillValidatorServiceHelper.validatExistQuit(employeeList);
        if (null != isQuitList && isQuitList.size() != 0) {
            throw new KDBizException(RegBillValidatorServiceHelper.getQuitMsg(employeeList));
        }

        DynamicObject[] existWfObjs = RegularValidatUtils.getExistBill(employeeList);
        if (existWfObjs.length != 0) {
            String regMsg = RegBillValidatorServiceHelper.getRegMsg(existWfObjs);
            if (!HRStringUtils.isEmpty(regMsg)) {
                throw new KDBizException(regMsg);
            }
        }
    }

    /**
     * Acts only on a Yes answer and switches on the callback id. For the SAVEBILL ids, the
     * transfer check that beforeRegvalidat would have run next runs now, and a non-empty result
     * stops again. The TRANFER ids mark the last check, so the bill opens at once. Example: Yes
     * under BAR_DIRECTREG_TRANFER opens the quick bill with type QUICKSINGLE.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String actionId = e.getCallBackId();
        if (e.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // Built fresh from the current custom parameter, with 0 when the employee id is
            // absent.
            List<Long> employeeList = Collections.singletonList(getCustomId("employee"));
            switch (actionId) {
                case BAR_APPROVE_SAVEBILL: {
                    Map<String, Object> validatorTransferMap = RegularValidatUtils.validatorTransfer(this, employeeList, BAR_APPROVE_TRANFER, null);
                    if (null != validatorTransferMap && !validatorTransferMap.isEmpty()) {
                        return;
                    }
                    this.regularApply("hers_regbasebill", ResManager.loadKDString("转正申请单", "RegPersonalBillViewPlugin_2",
                                    "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.HR.getStatus());
                    break;
                }
                case BAR_APPROVE_TRANFER:
                    this.regularApply("hers_regbasebill", ResManager.loadKDString("转正申请单", "RegPersonalBillViewPlugin_2",
                            "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.HR.getStatus());
                    break;
                case BAR_DIRECTREG_SAVEBILL: {
                    Map<String, Object> transferMap = RegularValidatUtils.validatorTransfer(this, employeeList, BAR_DIRECTREG_TRANFER, null);
                    if (null != transferMap && !transferMap.isEmpty()) {
                        return;
                    }
                    this.regularApply("hers_regbasebill", ResManager.loadKDString("快速转正申请单", "RegPersonalBillViewPlugin_3",
                            "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.QUICKSINGLE.getStatus());
                    break;
                }

                case BAR_DIRECTREG_TRANFER:
                    this.regularApply("hers_regbasebill", ResManager.loadKDString("快速转正申请单", "RegPersonalBillViewPlugin_3",
                            "hr-hers-formplugin", new Object[0]), RegBillTypeEnum.QUICKSINGLE.getStatus());
                    break;
                default:
            }

        }
    }

    /**
     * Only the add label is handled; other controls fall through without action.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        switch (key) {
            case LBL_ADD:
                openKeyEvent();
                break;

            default:
        }
    }


    /**
     * Fires when the key-event modal from openKeyEvent closes, and rebuilds the key-event list so
     * new or changed events appear.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), CALLBACKID_MYCALLBACK)) {
            this.loadKeyEventPanel();
        }
    }

    /**
     * Opens the regularization bill in a new main tab. The caption gets "-" plus the person's name
     * when the person record is found, and stays bare otherwise. The person and employee go in as
     * single-element lists, unlike the scalar ids sent to the embedded child forms.
     */
    private void regularApply(String pageKey, String caption, String regbilltype) {
        Long employeeId = getCustomId("employee");
        Long personId = getCustomId("person");
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(employeeId);
        DynamicObject personObj = new HRBaseServiceHelper("hbss_person").queryOne(personId);
        String personName = personObj == null ? "" : "-" + personObj.getString("name");

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption + personName);
        // regbilltype is also placed in the map below, so the bill receives it after
        // setCustomParams.
        billShowParameter.setCustomParam("regbilltype", regbilltype);
        Map<String, Object> customParamMap = new HashMap<>();
        customParamMap.put("person", Collections.singletonList(personId));
        customParamMap.put("employee", employeeList);
        customParamMap.put("regbilltype", regbilltype);

        billShowParameter.setCustomParams(customParamMap);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Opens the key-event form as a modal with the person and employee ids; closing it triggers
     * closedCallBack with CALLBACKID_MYCALLBACK.
     */
    private void openKeyEvent() {
        Long personId = getCustomId("person");
        Long employeeId = getCustomId("employee");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_regevent");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKID_MYCALLBACK));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("person", personId);
        formShowParameter.setCustomParam("employee", employeeId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Hides all six actions first, then shows a subset by status. "1010" shows inquiry, appraisal,
     * apply and quick apply. "1020" and "1030" show inquiry and appraisal. "1040", "1050" and any
     * other value show none. Modify and extend stay hidden here. The quit result is cached as
     * "true" or "false" for the child-form loaders.
     */
    private void hideViewByBillStatus() {
        initViewState();
        Long employeeId = this.getCustomId("employee");
        // 校验是否离职
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(employeeId);
        this.getPageCache().put("isQuit", String.valueOf(isQuit));
        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        // 没有转正状态时按1010处理
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" : regularStatus;
        switch (regularStatus) {
            // 概况页面初始界面
            case "1010":
                this.getView().setVisible(true, BAR_INQUIRE);
                this.getView().setVisible(true, BAR_APPRAISAL);
                this.getView().setVisible(true, BAR_APPROVE);
                this.getView().setVisible(true, BAR_DIRECTREG);
                break;
            case "1020":
                this.getView().setVisible(true, BAR_INQUIRE);
                this.getView().setVisible(true, BAR_APPRAISAL);
                break;
            case "1030":
                this.getView().setVisible(true, BAR_INQUIRE);
                this.getView().setVisible(true, BAR_APPRAISAL);
                break;
            case "1040":
                break;
            case "1050":
                break;
            default:
        }
        // Runs after the status switch so that a quit employee loses the buttons the switch just
        // showed.
        hiddenBtnByIsQuit(employeeId);
    }

    /**
     * Two steps. If the quit check finds nothing, visibility is left as set by the status switch.
     * Otherwise, a non-empty isQuited message hides all six actions and is cached, so existQuit
     * rejects inquiry and appraisal with that same message.
     */
    private void hiddenBtnByIsQuit(Long employeeId) {
        List<Long> employeeIdList = new ArrayList<>();
        employeeIdList.add(employeeId);
        List<Long> existQuitList = RegBillValidatorServiceHelper.validatExistQuit(employeeIdList);
        if (existQuitList == null || existQuitList.isEmpty()) {
            return;
        }

        // 根据离职生效后置单据的状态来进行过滤
        String quitedStr = RegBillValidatorServiceHelper.isQuited(employeeIdList);
        if (!HRStringUtils.isEmpty(quitedStr)) {
            getView().setVisible(false, BAR_DIRECTREG, BAR_INQUIRE, BAR_APPRAISAL, BAR_APPROVE,
                    BAR_EXTENDED, BAR_MODIFY);
            this.getPageCache().put(IS_QUITED_CACHE, quitedStr);
        }
    }

    /**
     * Resets the six status-driven actions to hidden so each bind starts from a known state.
     */
    private void initViewState() {
        this.getView().setVisible(false, BAR_APPROVE);
        this.getView().setVisible(false, BAR_DIRECTREG);
        this.getView().setVisible(false, BAR_MODIFY);
        this.getView().setVisible(false, BAR_INQUIRE);
        this.getView().setVisible(false, BAR_APPRAISAL);
        this.getView().setVisible(false, BAR_EXTENDED);
    }

    /**
     * 加载转正基本情况页面
     */
    private void loadRegularBaseInfo() {
        // A null pk opens the base-info form with no specific record, keyed only by the custom
        // parameters.
        this.setBasePamaterShow("flexregular", "hers_regbaseinfo", null);
    }

    /**
     * 加载转正人员信息容器
     */
    private void loadPersonInfoPanel() {
        this.showFormView("flexperinfocontainer", "hers_personinfo_top");
    }

    /**
     * 加载转正档案
     */
    private void loadErmanFilePanel() {
        Long personId = getCustomId("person");
        Long empposrelId = getCustomId("empposrel");

        // The file view is filtered by the employment relation id, which is 0 when the parameter
        // is missing.
        QFilter erManFileFilter = new QFilter("empposrel", "=", empposrelId);
        ShowPamaterInfo.setBasePamaterShow("flexermanfilemain", "hers_ermanfile_view", personId, erManFileFilter, this.getView());
    }

    /**
     * 加载转正部门任职信息
     */
    private void loadDepempPanel() {
        Long pkId = getCustomId("empposrel");
        // Opens the department-employment view on the employment relation record; the pk is 0 when
        // the parameter is absent.
        this.setBasePamaterShow("flexdepempmain", "hers_empposorgrel_view", pkId);
    }

    /**
     * 加载转正指导信息
     */
    private void loadInstructorPanel() {
        this.showFormView("flexinstructormain", "hers_regemptutor");
    }

    /**
     * 加载转正消息流程跟踪流程
     */
    private void loadRegularMsgTracePage() {
        this.showFormView("flexregmsgtrace", "hers_regtrace_view");
    }

    /**
     * 加载转正资格询问
     */
    private void loadRegularAskPage() {
        this.showFormView("flexregularask", "hers_regaskfile");
    }

    /**
     * 加载转正考评
     */
    private void loadRegularAppraisalPage() {
        this.showFormView("flexregularexam", "hers_regexamfile");
    }

    /**
     * 加载转正关键事件
     */
    private void loadKeyEventPanel() {
        // listParameterShow returns null when the employee has no key events, and then only the
        // parent view is changed. For a quit employee the page turns read-only and the add label
        // is hidden. The child list's new and modify items are hidden too, and sendFormAction
        // pushes those child changes to the client. Reloads from closedCallBack reuse the "isQuit"
        // value cached during bind.
        IFormView keyEventView = this.listParameterShow("flexkeyeventmain", "hers_regevent");
        String isQuit = this.getPageCache().get("isQuit");
        if (!HRStringUtils.isEmpty(isQuit) && HRStringUtils.equals("true", isQuit)) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(false, "labelap1", "lbl_add");
            if (null != keyEventView) {
                keyEventView.setVisible(false, "bar_new", "vectorap1", "modify");
                this.getView().sendFormAction(keyEventView);
            }
        }
    }

    /**
     * Opens a child form read-only inside the target container. Any non-empty "isshownextstep"
     * cache value becomes TRUE; a missing one becomes FALSE. The status is queried again on each
     * call and defaults to "1010". Only when "isQuit" is the string "true" do the extra "visible"
     * and "billlistap" parameters go to the child.
     */
    private void showFormView(String targetKey, String formId) {
        IPageCache pageCache = this.getPageCache();
        String showNextStep = pageCache.get("isshownextstep");
        Boolean isShowNextStep = Boolean.TRUE;
        if (HRStringUtils.isEmpty(showNextStep)) {
            isShowNextStep = Boolean.FALSE;
        }
        Long personId = getCustomId("person");
        Long employeeId = getCustomId("employee");
        Long empentrelid = getCustomId("empentrelid");

        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" : regularStatus;

        // May be null if hideViewByBillStatus has not run; the child then receives a null flag.
        String isQuit = pageCache.get("isQuit");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setSendToClient(true);
        // 人
        showParameter.setCustomParam("person", personId);
        // 员工
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("empentrelid", empentrelid);

        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.setCustomParam("isshownextstep", isShowNextStep);
        showParameter.setCustomParam("regstatus", regularStatus);
        // 传递离职标识
        showParameter.setCustomParam("isQuit", isQuit);
        if (!HRStringUtils.isEmpty(isQuit) && HRStringUtils.equals("true", isQuit)) {
            showParameter.setCustomParam("visible", Boolean.TRUE);
            showParameter.setCustomParam("billlistap", "regApplyBill");
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Copies the raw employee and person parameters as they are, without the Long conversion used
     * elsewhere.
     */
    private void showFormViewByType(String formId, String caption, ShowType type) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        showParameter.setCaption(caption);
        FormShowParameter currentForm = this.getView().getFormShowParameter();
        showParameter.setCustomParam("employee", currentForm.getCustomParam("employee"));
        showParameter.setCustomParam("person", currentForm.getCustomParam("person"));
        this.getView().showForm(showParameter);
    }

    /**
     * Like showFormView but opens a base-data form on pkId. It sends no status, quit flag or
     * next-step parameters, and it always opens read-only.
     */
    private void setBasePamaterShow(String targetKey, String formId, Long pkId) {
        Long personId = getCustomId("person");
        Long employeeId = getCustomId("employee");
        Long empentrelid = getCustomId("empentrelid");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPkId(pkId);
        baseShowParameter.getOpenStyle().setTargetKey(targetKey);
        baseShowParameter.setFormId(formId);
        baseShowParameter.setSendToClient(true);
        // 在容器中打开
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.setCustomParam("currentObjectPKId", personId);
        baseShowParameter.setCustomParam("person", personId);
        // 员工
        baseShowParameter.setCustomParam("employee", employeeId);
        baseShowParameter.setCustomParam("empentrelid", empentrelid);
        baseShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(baseShowParameter);
    }

    /**
     * With no key-event row for the employee, it hides the add button, shows the "nothing"
     * placeholder, and hides "flexregstart" unless the status is "1010", then returns null.
     * Otherwise it hides the placeholder, shows the add button only at "1010", and lists key
     * events filtered by person number. Example: status "1020" with events shows the list without
     * the add button.
     */
    private IFormView listParameterShow(String targetKey, String billFormId) {
        Long employeeId = getCustomId("employee");
        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" : regularStatus;
        if (!resultServiceHelper.isExists(new QFilter(BEMPLOYEE, "=", employeeId))) {
            this.getView().setVisible(false, BAR_ADDKEYEVENT);
            this.getView().setVisible(true, "flexappranothing");
            if (!HRStringUtils.equals("1010", regularStatus)) {
                this.getView().setVisible(false, "flexregstart");
            }
            return null;
        } else {
            this.getView().setVisible(false, "flexappranothing");
        }
        if (HRStringUtils.equals("1010", regularStatus)) {
            // 只有1010状态显示
            this.getView().setVisible(true, BAR_ADDKEYEVENT);
        } else {
            this.getView().setVisible(false, BAR_ADDKEYEVENT);
        }

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // getCustom returns null when the person number parameter is absent, and the filter is
        // then built with that null value.
        String personNumber = getCustom(PERSON_NUMBER);
        QFilter filterEnrollDate = new QFilter(PERSON_NUMBER, "=", personNumber);
        listFilterParameter.setFilter(filterEnrollDate);
        // The status goes into this map and is set again on the list parameter in showKeyEvent, so
        // both paths carry it.
        Map<String, Object> paramMap = new HashMap<>(10);
        paramMap.put("regstatus", regularStatus);
        return showKeyEvent(targetKey, billFormId, regularStatus, listFilterParameter, paramMap);

    }

    /**
     * The custom parameter map is applied first, so the regstatus set afterwards is not replaced
     * by it. It returns the embedded list's view, looked up by its page id, so the caller can
     * adjust the child's controls after showing it.
     */
    private IFormView showKeyEvent(String targetKey, String billFormId, String regularStatus, ListFilterParameter listFilterParameter, Map<String, Object> paramMap) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setCustomParams(paramMap);
        listShowParameter.setMultiSelect(false);
        listShowParameter.setCustomParam("regstatus", regularStatus);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        // 设置显示的单据视图
        listShowParameter.setFormId(FORMID_CARDVIEW);
        // 指定单据类型标识
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
        return this.getView().getView(listShowParameter.getPageId());
    }

    /**
     * getCustomId 获取页面自定义参数中的id
     *
     * @param paramKey {@link String},页面自定义变量key
     * @return {@link Long},返回数据，不存在时为0
     */
    private Long getCustomId(String paramKey) {
        // The value is read via toString, so a numeric type or a numeric string both convert; a
        // non-numeric value makes Long.valueOf throw NumberFormatException.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param) {
            return Long.valueOf(param.toString());
        }
        return 0L;
    }

    /**
     * Returns the parameter's string form, or null when the key is absent.
     */
    private String getCustom(String paramKey) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param) {
            return param.toString();
        }
        return null;
    }
}
