/*
 * Drives the probation-to-regular application bill form. On bind it picks the attachment or
 * mobile-image panels, puts an empty-info page into each of four tab containers (tutor, key
 * events, ask, exam), and lets showPage swap in real pages once a person is set. Choosing a person
 * and the save, submit and submiteffect operations run the same checks through
 * RegularValidatUtils: an existing bill, a bill already in process, and a pending transfer. Those
 * checks can open confirm prompts whose callback ids carry a prefix, "_" and an operation key or
 * person id. confirmCallBack splits these ids to re-run the operation or set the person again.
 * Page-cache keys ispesonchange and validatPersonChange carry state between the handlers.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegBillServiceHelper;
import kd.hr.hers.business.reg.RegExamServiceHelper;

/**
 * @Description 转正申请单BillPlugin
 */
public class RegBaseBillPlugin extends AbstractBillPlugIn {

    /**
     * Keys of the four containers that host embedded tab pages; initShowPage fills them with
     * placeholders and showPage fills them with data pages.
     */
    private static final String PANEL_TUTOR = "paneltutor";
    private static final String PANEL_KEYEVENT = "panelkeyevent";
    private static final String PANEL_ASK = "panelask";
    private static final String PANEL_EXAM = "panelexam";
    /**
     * The regcomment value is read on each property change, but only the effectdate branch uses
     * it.
     */
    private static final String KEY_REGCOMMENT = "regcomment";
    private static final String KEY_REGCATEGORY = "regcategory";
    private static final String KEY_PREACTUALDATE  = "preactualdate";
    private static final String LBL_TITLE = "lbltitle";
    /**
     * Id of the regcomment record for which an effectdate change recomputes regcategory; it is
     * compared as a string with the record id.
     */
    private static final String KEY_REGCOMMONT = "1010";

    /**
     * Callback-id prefixes. Each id is built as prefix + "_" + suffix, and confirmCallBack matches
     * it with contains and takes the part after the first underscore, e.g.
     * "validatTransferbutton_save" gives "save".
     */
    private static final String VALIDAT_TRANSFER_BUTTON = "validatTransferbutton";
    private static final String EXIST_OTHERBILL_BUTTON = "existotherbillbutton";
    private static final String VALIDAT_PERSON_CHANGE = "validatPersonChange";
    /**
     * Page-cache key holding the person id recorded when the bill is opened in view mode, so later
     * code can tell whether the person has changed.
     */
    private static final String IS_PESON_CHANGE = "ispesonchange";

    private static final String KEY_EFFECTDATE = "effectdate";

    private static final String ADV_CONTOOL_BARAP = "advcontoolbarap";
    private static final String SPLIT_STR = "_";
    private static final String KEY_ATTACHMENTPANEL = "attachmentpanel";
    private static final String PANEL_MOBILEIMG = "panelmobileimg";
    private static final String KEY_ISMOBILE = "ismobile";
    private static final String KEY_WORKSUM = "worksum";
    private static final String KEY_COMMENT = "comment";

    /**
     * Suffix added to a person-change callback id once the transfer check has run, so that
     * confirming that prompt does not run the check again.
     */
    private static final String IS_TRANSFER_VALIDAT = "_istransfervalidat";


    /**
     * Hides everything first and fills each tab with a placeholder; showPage runs only when a
     * person is already set, and replaces placeholders for tabs that have data.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setVisibleForAttachmentPanel();
        RegularBaseUtils.setRegBillType(this);
        RegularBaseUtils.setProbationUnit(this);
        // Opens the empty-info page in all four tab containers.
        this.initShowPage(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
        this.getView().setVisible(Boolean.FALSE, "rightmainpanel");
        this.getView().setVisible(Boolean.FALSE, "panelpersoninfo", "panelbarcode");

        // 业务单据
        DynamicObject personObj = (DynamicObject) this.getView().getModel().getValue("person");
        if (null != personObj) {
            this.showPage();
        }
        // 是不是从列表过来的
        String openByList = (String) this.getView().getFormShowParameter().getCustomParam("list");
        if (!HRStringUtils.isEmpty(openByList)) {
            this.getView().setVisible(Boolean.TRUE, "panelbarcode");
        }

        OperationStatus billFormStatus = this.getView().getFormShowParameter().getStatus();

        // Only view mode records the person id. saveOrSubmitValidat and propertyChanged compare
        // later values with it to re-run checks only for a different person.
        if (OperationStatus.VIEW.equals(billFormStatus) && null != personObj) {
            // 查看页面，记录当前人员
            this.getPageCache().put(IS_PESON_CHANGE, personObj.getString("id"));
        }
    }

    /**
     * Hides the attachment panel, image panel, worksum and comment, then shows one pair: mobile
     * bills get the image panel and worksum, others get the attachment panel and comment.
     */
    private void setVisibleForAttachmentPanel() {
        this.getView().setVisible(Boolean.FALSE, new String[]{KEY_ATTACHMENTPANEL, PANEL_MOBILEIMG, KEY_WORKSUM, KEY_COMMENT});
        Boolean isMobile = (Boolean) this.getView().getModel().getValue(KEY_ISMOBILE);
        if(isMobile){
            this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_MOBILEIMG, KEY_WORKSUM});
            RegularBaseUtils.setMobileImgList(this);
        }else{
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_ATTACHMENTPANEL, KEY_COMMENT});
        }
    }

    /**
     * 初始化页面数据
     *
     * @param isShowTutor
     */
    private void initShowPage(Boolean isShowTutor, Boolean isShowKeyEvent, Boolean isShowAsk, Boolean isShowExam) {
        // One FormModel is reused, and only the target key changes between blocks, so each enabled
        // flag opens the same empty-info page in another container.
        FormModel formModel = new FormModel("hers_regemptyinfo", (Long) null, "1");
        formModel.setShowType(ShowType.InContainer);
        if (isShowTutor) {


            formModel.setTargetKey(PANEL_TUTOR);
            // showPage returns a page id that getView resolves to the child view; when it resolves
            // to null, the title tweak and sendFormAction are skipped.
            IFormView tutorPageView = this.getView().getView(HRShowPageUtils.showPage(formModel, this));
            if (null != tutorPageView) {
                tutorPageView.setVisible(Boolean.FALSE, LBL_TITLE);
                // sendFormAction pushes the child view's visibility change to the client.
                this.getView().sendFormAction(tutorPageView);
            }
        }

        if (isShowKeyEvent) {
            formModel.setTargetKey(PANEL_KEYEVENT);
            HRShowPageUtils.showPage(formModel, this);

            IFormView keyEventPageView = this.getView().getView(HRShowPageUtils.showPage(formModel, this));
            if (null != keyEventPageView) {
                keyEventPageView.setVisible(Boolean.FALSE, LBL_TITLE);
                this.getView().sendFormAction(keyEventPageView);
            }
        }

        if (isShowAsk) {
            formModel.setTargetKey(PANEL_ASK);
            String askPageId = HRShowPageUtils.showPage(formModel, this);
            IFormView askPageView = this.getView().getView(askPageId);
            if (null != askPageView) {
                ((Label) askPageView.getControl(LBL_TITLE)).setText(ResManager.loadKDString("转正征询", "RegBaseBillPlugin_0", "hr-hers-formplugin", new Object[0]));
                this.getView().sendFormAction(askPageView);

            }
        }

        if (isShowExam) {
            formModel.setTargetKey(PANEL_EXAM);
            String examPageId = HRShowPageUtils.showPage(formModel, this);
            IFormView examPageView = this.getView().getView(examPageId);
            if (null != examPageView) {
                ((Label) examPageView.getControl(LBL_TITLE)).setText(ResManager.loadKDString("转正考评", "RegBaseBillPlugin_1", "hr-hers-formplugin", new Object[0]));
                this.getView().sendFormAction(examPageView);
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        this.initPageInfo();

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 新建时设置单据的基本内容
        this.setCreateNewData();
    }

    /**
     * 加载时页面初始化
     */
    private void initPageInfo() {
        // 设置二维码
        QRCode qrCode = this.getView().getControl("barcodeap");
        // The QR code control shows the URL stored in the barcode field.
        if (null != qrCode) {
            qrCode.setUrl((String) this.getView().getModel().getValue("barcode"));
        }
        // 是不是从列表过来的
        String openByList = (String) this.getView().getFormShowParameter().getCustomParam("list");
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        // businessKey is checked first, so a bill opened inside a workflow hides titlepanelflex
        // even if the list parameter is also present.
        if (!HRStringUtils.isEmpty(bizKey)) {
            // 流程业务单据流程中，隐藏列表信息
            this.getView().setVisible(Boolean.FALSE, "titlepanelflex");
        } else if (!HRStringUtils.isEmpty(openByList)) {
            // 列表打开，显示右侧面板
            this.getView().setVisible(Boolean.TRUE, "rightmainpanel");
        }
    }

    /**
     * 页面初始化设置
     */
    private void setCreateNewData() {
        // A regbilltype passed by the caller is copied into the field before the base fields are
        // filled.
        String billType = (String) this.getView().getFormShowParameter().getCustomParam("regbilltype");
        if (!HRStringUtils.isEmpty(billType)) {
            this.getView().getModel().setValue("regbilltype", billType);
        }
        // 单据基本信息字段设置
        RegularBaseUtils.setBaseFieldValue(this);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without a person parameter, only base fields are set, and org and person stay editable.
        if (null == customParams || null == customParams.get("person")) {
            // 未传入人员
            return;
        }
        // A preset person locks org and person so the caller's choice cannot be changed.
        this.getView().setEnable(Boolean.FALSE, "org", "person");
        // Only the first entry of each list is used. When person is passed, employee must also be
        // present and non-empty, since get(0) is called on both.
        List<Long> personList = (List<Long>) customParams.get("person");
        List<Long> employeeList = (List<Long>) customParams.get("employee");
        this.getView().getModel().setValue("person", personList.get(0));
        this.getView().getModel().setValue("bemployee", employeeList.get(0));
        setDefaultValue();
    }

    /**
     * 设置默认值
     */
    private void setDefaultValue() {
        // With no person, hidden fields, bemployee and employment-relation fields are all reset.
        DynamicObject personObj = (DynamicObject) getView().getModel().getValue("person");
        if (null == personObj) {
            // 单据基本信息字段设置
            RegularBaseUtils.setHiddenFieldValue(this.getView().getModel(), null, Boolean.TRUE);
            this.getView().getModel().setValue("bemployee", null);
            RegularBaseUtils.setEmpentrelFieldValue(this, null, Boolean.TRUE);
            return;
        }
        //人员信息带出
        Map<String, Object> orgMessageMap = RegularBaseUtils.setERFileRel(this, personObj);
        RegularBaseUtils.setHiddenFieldValue(this.getModel(), orgMessageMap, Boolean.FALSE);
        //人事业务信息
        DynamicObject employeeObj = (DynamicObject) this.getView().getModel().getValue("bemployee");
        DynamicObject[] empentrelObjs = RegBillServiceHelper.getEmpentrelByEmployee(Collections.singletonList(employeeObj.getLong("id")));
        // Only the first employment-relation record is applied; if none is found, those fields are
        // left as they were.
        if (empentrelObjs.length > 0) {
            DynamicObject empentrelObj = empentrelObjs[0];
            RegularBaseUtils.setEmpentrelFieldValue(this, empentrelObj, Boolean.FALSE);
        }
    }


    /**
     * save, submit and submiteffect all run the same validation; other operations pass through.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        switch (formOperate.getOperateKey()) {
            case "save":
                saveOrSubmitValidat(e);
                break;
            case "submit":
                saveOrSubmitValidat(e);
                break;
            case "submiteffect":
                // 提交生效
                saveOrSubmitValidat(e);
                break;
            default:
                break;
        }
    }

    /**
     * 保存或提交，校验
     *
     * @param e
     */
    private void saveOrSubmitValidat(BeforeDoOperationEventArgs e) {
        // A cancel by an earlier handler ends validation at once.
        if (e.isCancel()) {
            return;
        }
        OperationStatus billFormStatus = this.getView().getFormShowParameter().getStatus();
        DynamicObject personObj = (DynamicObject) this.getView().getModel().getValue("person");
        String personChangeStr = this.getPageCache().get(IS_PESON_CHANGE);
        FormOperate formOperate = (FormOperate) e.getSource();
        OperateOption option = formOperate.getOption();
        // confirmCallBack sets op_afterconfirm to the string "Boolean.TRUE" when it re-runs an
        // operation after a transfer prompt; this skips every check on that run.
        if (option.containsVariable("op_afterconfirm") && "Boolean.TRUE".equals(option.getVariableValue("op_afterconfirm"))){
            return;
        }
        // Checks run for a new bill, or when a recorded view-mode id differs from the current
        // person. Example: recorded "100", current 200, so validate. An edit without a recorded id
        // is not validated.
        Boolean isVadat = OperationStatus.ADDNEW.equals(billFormStatus) || (!HRStringUtils.isEmpty(personChangeStr)
                && null != personObj
                && (!HRStringUtils.equals(personChangeStr, personObj.getString("id"))));
        if (isVadat) {
            DynamicObject employeeObj = (DynamicObject) this.getView().getModel().getValue("bemployee");
            List<Long> employeeList = new ArrayList<>();
            employeeList.add(employeeObj.getLong("id"));

            // 校验存在相同状态的单据
            String msg = RegularValidatUtils.checkExistBillForm(this, employeeList);
            // A duplicate bill cancels the operation and throws, so its message is shown to the
            // user.
            if (!HRStringUtils.isEmpty(msg)) {
                e.setCancel(Boolean.TRUE);
                throw new KDBizException(msg);
            }

            // Skipped when the operation was re-run after the user confirmed the in-process prompt
            // (variable set in confirmCallBack).
            if (!option.containsVariable(EXIST_OTHERBILL_BUTTON)) {
                // 存在流程中单据，提示是否进行继续操作
                List<DynamicObject> existOtherBillList = RegularValidatUtils.validatorExistOtherBill(this, employeeList,  EXIST_OTHERBILL_BUTTON + SPLIT_STR + formOperate.getOperateKey(), e);
                if (null != existOtherBillList && !existOtherBillList.isEmpty()) {
                    e.setCancel(true);
                    return;
                }
            }

            // 在调职 调岗流程中，是否存在当前员工，若存在是否进行下一步操作？
            Map<String, Object> validatorTransferMap = RegularValidatUtils.validatorTransfer(this, employeeList, VALIDAT_TRANSFER_BUTTON + SPLIT_STR + formOperate.getOperateKey(), e);
            if (null != validatorTransferMap && !validatorTransferMap.isEmpty()) {
                e.setCancel(true);
            }
        }
    }

    /**
     * Only a Yes answer acts. Matching uses contains, and the person-change prefix is tested
     * first.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String actionId = e.getCallBackId();
        if (e.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // 校验调岗，调职
            if (actionId.contains(VALIDAT_PERSON_CHANGE + "_")) {
                validatTransfer(actionId);
            } else if (actionId.contains(VALIDAT_TRANSFER_BUTTON + SPLIT_STR)) {
                // 列表流程过来，校验当前申请单是否在调职或者调岗。提示确认，提交
                OperateOption operateOption = OperateOption.create();
                // 标识已确认，再次执行操作时跳过校验
                operateOption.setVariableValue("op_afterconfirm", "Boolean.TRUE");
                // split("_")[1] gives the operation key, e.g. "validatTransferbutton_submiteffect"
                // gives "submiteffect"; this works because save, submit and submiteffect contain
                // no underscore.
                this.getView().invokeOperation(actionId.split(SPLIT_STR)[1], operateOption);
            } else if (actionId.contains(EXIST_OTHERBILL_BUTTON + SPLIT_STR)) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(EXIST_OTHERBILL_BUTTON, "Boolean.TRUE");
                // The rerun carries EXIST_OTHERBILL_BUTTON, so the in-process prompt is skipped
                // but the transfer check still runs.
                this.getView().invokeOperation(actionId.split(SPLIT_STR)[1], operateOption);
            }
        }

    }
        /**
         * 校验调岗，调职
         *
         * @param callBackId
         */
        private void validatTransfer (String callBackId){
            // 从列表数据校验中过来的数据，标记为列表数据，防止再次校验
            if (callBackId.contains(IS_TRANSFER_VALIDAT)) {
                // The suffix means the transfer check already ran and the user confirmed it, so
                // the person is set directly.
                setPersonValue(callBackId);
                return;
            }

            // First pass: the check runs with the suffixed id. Example: "validatPersonChange_200"
            // is checked as "validatPersonChange_200_istransfervalidat". With no conflict the
            // person is set now; otherwise a Yes on the prompt sets it.
            if (validatTransferForList(callBackId + IS_TRANSFER_VALIDAT)) {
                setPersonValue(callBackId);
            }
        }

        /**
         * 人员信息变更时设置默认值
         *
         * @param callBackId
         */
        private void setPersonValue (String callBackId){
            // The flag is set before setValue so that the re-entry into propertyChanged returns
            // early without checks; setDefaultValue is then called here.
            this.getPageCache().put(VALIDAT_PERSON_CHANGE, VALIDAT_PERSON_CHANGE);
            // The second split part is the person id, e.g.
            // "validatPersonChange_200_istransfervalidat" gives "200", which is passed as a
            // string.
            this.getView().getModel().setValue("person", callBackId.split("_")[1]);
            this.setDefaultValue();
        }

        /**
         * 确认后数据的校验调岗，调职
         *
         * @param callBackId
         * @return
         */
        private Boolean validatTransferForList (String callBackId){
            // Called without an event. It returns FALSE when the transfer helper returns a
            // non-empty map, and TRUE otherwise.
            DynamicObject employeeObj = (DynamicObject) this.getView().getModel().getValue("bemployee");
            List<Long> employeeList = new ArrayList<>();
            employeeList.add(employeeObj.getLong("id"));
            Map<String, Object> validatorTransferMap = RegularValidatUtils.validatorTransfer(this, employeeList, callBackId, null);
            if (null != validatorTransferMap && !validatorTransferMap.isEmpty()) {
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A successful save, submit or edit shows the barcode panel that afterBindData hides.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (e.getOperateKey()) {
                case "save":
                    // 设置二维码
                    this.getView().setVisible(Boolean.TRUE, "panelbarcode");
                    break;
                case "submit":
                    // 设置二维码
                    this.getView().setVisible(Boolean.TRUE, "panelbarcode");
                    break;
                case "edit":
                    // 设置二维码
                    this.getView().setVisible(Boolean.TRUE, "panelbarcode");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        DynamicObject regCommentObj = (DynamicObject) this.getView().getModel().getValue(KEY_REGCOMMENT);
        switch (e.getProperty().getName()) {
            case "person":
                DynamicObject personObj = (DynamicObject) this.getView().getModel().getValue("person");
                // A cleared person resets the hidden and employment-relation fields and rebuilds
                // the tabs with null ids.
                if (null == personObj) {
                    // 单据基本信息字段设置
                    RegularBaseUtils.setHiddenFieldValue(this.getModel(), null, Boolean.TRUE);
                    RegularBaseUtils.setEmpentrelFieldValue(this, null, Boolean.TRUE);
                    this.showPage();
                    return;
                }

                //编辑过来的数据，不进行校验，不置空
                String personChangeStr = this.getPageCache().get(IS_PESON_CHANGE);
                // The same person as recorded in view mode, e.g. reselected after a change, is
                // refilled without checks and without being cleared.
                if ((!HRStringUtils.isEmpty(personChangeStr))
                        && HRStringUtils.equals(personChangeStr, personObj.getString("id"))) {
                    setDefaultValue();
                    showPage();
                    return;
                }

                // 选择确认时，设置人员（会再次进入人员信息变更）
                String validated = this.getPageCache().get(VALIDAT_PERSON_CHANGE);
                // Re-entry caused by setPersonValue: the flag is cleared so the next manual change
                // is checked, and setPersonValue does the filling itself.
                if (!HRStringUtils.isEmpty(validated)) {
                    // 重新赋值操作，避免影响第二次赋值
                    this.getPageCache().put(VALIDAT_PERSON_CHANGE, null);
                    return;
                }
                // The returned map is ignored here; setDefaultValue calls setERFileRel again once
                // the checks pass.
                RegularBaseUtils.setERFileRel(this, personObj);

                // 人员变更后的操作(除id外)
                DynamicObject employeeObj = (DynamicObject) this.getView().getModel().getValue("bemployee");
                // With no employee, no checks, defaults or tab refresh happen.
                if (null == employeeObj) {
                    return;
                }

                List<Long> employeeList = new ArrayList<>();
                employeeList.add(employeeObj.getLong("id"));

                // 校验存在相同状态的单据
                String msg = RegularValidatUtils.checkExistBillForm(this, employeeList);
                // Clearing the person re-enters this handler through the null branch before the
                // error is shown.
                if (!HRStringUtils.isEmpty(msg)) {
                    this.getModel().setValue("person", null);
                    this.getView().showErrorNotification(msg);
                    return;
                }

                // 存在流程中单据，提示是否进行继续操作
                List<DynamicObject> existOtherBillList = RegularValidatUtils.validatorExistOtherBill(this, employeeList,  VALIDAT_PERSON_CHANGE + SPLIT_STR + personObj.getLong("id"), null);
                if (null != existOtherBillList && !existOtherBillList.isEmpty()) {
                    // 验证失败
                    this.getModel().setValue("person", null);
                    return;
                }

                // 单据基本信息字段设置
                setDefaultValue();

                //动态设置tab
                showPage();
                break;
            // An effective date before the entry date shows an error and returns, so regcategory
            // is not touched.
            case "effectdate":
                DynamicObject personDyo = (DynamicObject)this.getView().getModel().getValue("person");
                Date entrydate = (Date)this.getView().getModel().getValue("entrydate");
                Date effectdate = (Date)this.getView().getModel().getValue(KEY_EFFECTDATE);
                if(personDyo != null && entrydate != null && effectdate != null){
                    if(effectdate.before(entrydate)){
                        // The message reads name, then number in brackets when present, then the
                        // text, e.g. "Name(001)" followed by the message.
                        String personName = ((OrmLocaleValue)personDyo.get("name")).getLocaleValue();
                        String number = personDyo.getString("number");
                        String tipsMsg = ResManager.loadKDString("实际转正日期不可早于入职日期，请重新选择", "RegAppBillValidator_2", "hr-hers-opplugin", new Object[0]);
                        StringBuilder tips = new StringBuilder();
                        tips.append(personName).append(number == null ? "" : "(" + number + ")").append(tipsMsg);
                        this.getView().showErrorNotification(tips.toString());
                        return;
                    }
                }
                // 转正意见为 KEY_REGCOMMONT 时，按实际与预计生效日期设置转正类型
                if (null != regCommentObj && HRStringUtils.equals(KEY_REGCOMMONT, regCommentObj.getString("id"))) {
                    Date preactualDate = (Date)this.getView().getModel().getValue(KEY_PREACTUALDATE);
                    Date effectDate = (Date)this.getView().getModel().getValue(KEY_EFFECTDATE);
                    if(null != effectDate && null != preactualDate && effectDate.before(preactualDate)){
                        this.getView().getModel().setValue(KEY_REGCATEGORY, 1020L);
                    }else {
                        this.getView().getModel().setValue(KEY_REGCATEGORY, null);
                    }
                }
                break;
            // regcategory changes need no action.
            case KEY_REGCATEGORY:

                break;
        }
    }

    /**
     * For each tab it checks whether data exists for the current person or employee, then shows a
     * data page or puts the placeholder back. Null ids are passed into the filters when nothing is
     * selected.
     */
    private void showPage() {
        DynamicObject personObj = (DynamicObject) this.getView().getModel().getValue("person");
        Long personId = null == personObj ? null : personObj.getLong("id");
        DynamicObject employeeObj = (DynamicObject) this.getView().getModel().getValue("bemployee");
        Long employeeId = null == employeeObj ? null : employeeObj.getLong("id");
        // 加载人员信息页面
        RegularBaseUtils.loadPersonInfoPanel(this, "panelpersoninfo");

        // 赋值tab数据
        // 辅导员工
        boolean isExistTutor = new HRBaseServiceHelper("hers_emptutor").isExists(new QFilter("person.id", "=", personId));
        if (isExistTutor) {
            RegularBaseUtils.showPage(this, PANEL_TUTOR, "hers_regemptutor", personId, employeeId);
        } else {
            this.initShowPage(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        }

        // 关键事件
        boolean isExistKeyEvent = new HRBaseServiceHelper("hers_regevent").isExists(new QFilter("person", "=", personId));
        if (isExistKeyEvent) {
            // The key events show as a filtered list; the listed controls are hidden before the
            // changes are pushed.
            IListView view = RegularBaseUtils.listParameterShow(this, PANEL_KEYEVENT, "hers_regevent", null, new QFilter("person", "=", personId));
            if (null != view) {
                view.setVisible(Boolean.FALSE, "flexpanelap");
                view.setVisible(Boolean.FALSE, "modify");
                view.setVisible(Boolean.FALSE, "vectorap1");
                view.setVisible(Boolean.FALSE, "bar_new");
                this.getView().sendFormAction(view);
            }
        } else {
            this.initShowPage(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
        }

        // 转正征询
        DynamicObject resultObject = RegAskServiceHelper.resultServiceHelper.queryOne("id", new QFilter("bemployee", "=", employeeId));
        if (resultObject != null) {
            IFormView view = RegularBaseUtils.showPage(this, PANEL_ASK, "hers_regaskfile", personId, employeeId);
            if (null != view) {
                view.setVisible(Boolean.FALSE, ADV_CONTOOL_BARAP);
                this.getView().sendFormAction(view);
            }
        } else {
            this.initShowPage(Boolean.FALSE, Boolean.FALSE,  Boolean.TRUE, Boolean.FALSE);
        }

        // 转正考评
        DynamicObject resultExamObject = RegExamServiceHelper.resultServiceHelper.queryOne("examresult", new QFilter("bemployee", "=", employeeId));
        if (resultExamObject != null) {
            IFormView view = RegularBaseUtils.showPage(this, PANEL_EXAM, "hers_regexamfile", personId, employeeId);
            if (null != view) {
                view.setVisible(Boolean.FALSE, ADV_CONTOOL_BARAP);
                this.getView().sendFormAction(view);
            }
        } else {
            this.initShowPage(Boolean.FALSE, Boolean.FALSE,Boolean.FALSE, Boolean.TRUE);
        }
    }
}
