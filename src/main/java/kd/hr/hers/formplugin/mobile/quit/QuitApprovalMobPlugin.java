/*
 * Drives the read-only mobile page of a resignation (quit) application bill, which serves both the
 * applicant's own view and a workflow approval page. preOpenForm forces view status.
 * beforeBindData loads the bill and fills the header with person, position, department, avatar and
 * employment status. afterBindData then sets the visibility of the transaction panel, toolbar
 * buttons, attachments and approval record. A non-empty "businessKey" custom parameter marks the
 * approval context, and the expand panel's state lives in the page cache between clicks; unsubmit
 * runs through a confirm dialog, the operation and afterDoOperation in that order.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRImageAttachmentHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.quit.mob.QuitMobileHelper;

/**
 * description:移动端离职单审批页面
 */
public class QuitApprovalMobPlugin extends AbstractMobBillPlugIn {
    /**
     * 常量定义
     */
    private static final String FLEX_COLLAEXPAND = "flexcollaexpand";
    /**
     * Page-cache key holding STATUS_COLLAPSE or STATUS_EXPAND for the collapsible panel.
     * setPanelStatus treats any value other than STATUS_EXPAND, including none, as collapsed.
     */
    private static final String PANEL_STATUS = "panelstatus";
    /**
     * 标识：收起
     */
    private static final String STATUS_COLLAPSE = "0";
    /**
     * 标识：展开
     */
    private static final String STATUS_EXPAND = "1";
    /**
     * Key of the panel that setPanelStatus shows when expanding and hides when collapsing.
     */
    private static final String COLLA_EXPAND_PANEL = "collaexpandpanel";
    private static final String FLEX_TRANSACT = "flextransact";
    private static final String TOOL_BAR = "mtoolbarap";
    private static final String FLEX_APPROVAL = "flexapproval";
    private static final String LBL_COLLAEXPAND = "lblcollaexpand";
    private static final String IMG_DOWNUP = "imgdownup";
    //撤销操作定义
    private static final String OP_UNSUBMIT = "unsubmit";
    /**
     * Callback id that links the confirm dialog opened for BAR_UNSUBMIT to the matching branch in
     * confirmCallBack; both sides must use this same string.
     */
    private static final String CALLBACK_UNSUBMIT = "callBackUnsubmit";
    private static final String BAR_UNSUBMIT = "barunsubmit";
    /**
     * 新增、编辑按钮
     */
    private static final String BAR_NEW = "barnew";
    private static final String BAR_EDIT = "baredit";

    //查看流程图
    private static final String BAR_VIEWFLOWCHART = "barviewflowchart";
    private static final String FLEX_HEADINFO = "flexheadinfo";
    /**
     * 图片定义
     */
    private static final String IMG_WOMAN = "imgwoman";
    private static final String IMG_MAN = "imgman";
    /**
     * Gender codes compared with PERSONGENDER in initPersonInfoTop; any other value, or none,
     * hides both avatar images.
     */
    private static final String STR_MAN = "1";
    private static final String STR_WOMAN = "2";
    //图片附件分组页面定义
    private static final String PAGE_HERS_IMGATTM = "hers_imgattm";
    private static final String IMG_HEAD = "imghead";
    private static final String FIELD_QUITTYPE = "quittype";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String caption =
                ResManager.loadKDString("离职申请单", "QuitApprovalMobPlugin_3", "hr-hers-formplugin", new Object[0]);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // View status keeps every field read-only here; editing happens only in the separate bill
        // form opened from BAR_EDIT.
        formShowParameter.setStatus(OperationStatus.VIEW);//设置为只读
        formShowParameter.setCaption(caption);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(FLEX_COLLAEXPAND);
        //点击流程事项弹出流程事项列表
        addClickListeners(FLEX_TRANSACT);
        //工具栏撤销，新增，编辑，查看流程图
        addClickListeners(BAR_UNSUBMIT, BAR_NEW, BAR_EDIT, BAR_VIEWFLOWCHART);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The "id" custom parameter is cast to Long; when it is absent or 0, the "businessKey"
        // string is parsed instead, so one of the two must be present and businessKey must be
        // numeric, or Long.valueOf throws.
        Long billId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        if (billId == null || billId == 0) {
            //取businessKey
            billId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("businessKey"));
        }

        //查询离职申请单
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_quitapplybill_view");
        // The selected fields cover everything initPersonInfoTop and initAuditStatusPic read from
        // the bill.
        DynamicObject billDy = serviceHelper.queryOriginalOne(
                "id,billno,person,person.number,person.name,person.headsculpture,bposition,bposition.name,bjob,bjob.name,"
                        + "badminorg,badminorg.name,auditstatus,barcode", billId);
        initPersonInfoTop(billDy);
        initAuditStatusPic(billDy);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //显示流程事项
        showTransactPanel();
        //控制工具栏按钮
        initButton();
        //初始化审批页面
        initApprovePage();
        setMobImgList();
        //显示审批记录
        showRecrod();
    }

    // 调用审批记录控件，在审批记录中展示审批记录
    private void showRecrod() {
        // Records are filled only when businessKey is empty, that is outside the approval context;
        // this path then relies on the "id" custom parameter being set.
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        //不为空，表示在审批页面进去，此时不用显示审批记录
        if (HRStringUtils.isEmpty(bizKey)) {
            Long billId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            // The bill id, as a string, is the business key used to fetch every approval record
            // group of the bill's workflow.
            List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(billId.toString());
            ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
            Map<String, Object> params = new HashMap<>();
            // Control options for the mobile rendering: isPC false and approvalIsNew true select
            // the new-style record links.
            params.put("hideMoreChat", "");
            params.put("isPC", "false");
            // 记录超链是否新版
            params.put("approvalIsNew", Boolean.TRUE);
            approvalRecord.setParameters(params);
            approvalRecord.setArData(allApprovalRecord);
        }
    }

    /**
     * 初始化审批页面
     */
    private void initApprovePage() {
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        //隐藏离职类型，在审批页面才显示
        getView().setVisible(Boolean.FALSE, FIELD_QUITTYPE);
        if (!HRStringUtils.isEmpty(bizKey)) {//审批页面
            getView().setVisible(Boolean.FALSE, FLEX_TRANSACT);//隐藏流程事项
            getView().setVisible(Boolean.FALSE, TOOL_BAR);//隐藏工具条
            getView().setVisible(Boolean.FALSE, FLEX_APPROVAL);//隐藏流程记录
            getView().setVisible(Boolean.FALSE, FLEX_HEADINFO);//隐藏top
            getView().setVisible(Boolean.FALSE, IMG_HEAD);
            getView().setVisible(Boolean.TRUE, FIELD_QUITTYPE);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Each case key must be one of the controls registered in registerListener, otherwise the
        // click never reaches this switch.
        switch (key) {
            case FLEX_COLLAEXPAND:
                //展开和收起
                setPanelStatus();
                break;
            case FLEX_TRANSACT:
                //显示流程事项列表
                showTransactPage();
                break;
            case BAR_NEW:
                showQuitApplyNew();
                break;
            case BAR_UNSUBMIT:
                //弹出确认框
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CALLBACK_UNSUBMIT, this);
                this.getView()
                        .showConfirm(ResManager
                                .loadKDString("确认是否撤销单据？", "QuitApprovalMobPlugin_4", "hr-hers-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBacks);
                break;
            case BAR_EDIT:
                //编辑
                long editBillId = (long) getModel().getValue("id");
                QuitMobileHelper.getInstance().showQuitApplyBillMob(editBillId, "hers_quitapplybillmob", false, this.getView(), null);
                break;
            case BAR_VIEWFLOWCHART:
                //查看流程图
                Object billId = this.getView().getFormShowParameter().getCustomParam("id");
                // The process instance is looked up from the bill id; when none is found the click
                // does nothing.
                Long wfprocInstId = QuitMobileHelper.getInstance().getWfprocInstId(String.valueOf(billId));
                if (wfprocInstId != null) {
                    ViewFlowchartUtil.viewFlowChartOnMobile(this.getView(), String.valueOf(wfprocInstId));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开新增离职申请单
     */
    private void showQuitApplyNew() {
        MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
        billShowParameter.setFormId("hers_quitapplybillmob");
        // The new bill form opens floating over this page, which stays open underneath.
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        //获取人员id
        Object personId = this.getView().getFormShowParameter().getCustomParam("person");
        //闪现新增页面
        billShowParameter.setCustomParam("person", personId);//个人信息
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the unsubmit callback with a Yes result triggers the operation; Cancel, or any
        // other result, leaves the bill untouched.
        if (callBackId.equals(CALLBACK_UNSUBMIT)) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                this.getView().invokeOperation(OP_UNSUBMIT);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After unsubmit completes, the bill is reopened in its bill form and this read-only page
        // is closed, so the user does not return to the stale view.
        if (operateKey.equals(OP_UNSUBMIT)) {
            //拿到撤销的单据id
            Long billId = (Long) this.getModel().getValue("id");
            //闪现打开单据详情页
            QuitMobileHelper.getInstance().showQuitApplyBillMob(billId, "hers_quitapplybillmob", false, this.getView(), null);
            this.getView().close();//关闭当前页面
        }
    }

    /**
     * The toolbar is shown first, then any isView value other than "1" hides it completely. When
     * isView is null or "1", each button is decided separately: unsubmit appears only for audit
     * status "B", new appears only when the person has no bill in process, and edit appears only
     * for status "G". For example, isView "1", status "G" and a bill in process shows only edit.
     */
    private void initButton() {
        getView().setVisible(Boolean.TRUE, TOOL_BAR);
        //查看时隐藏
        String isView = (String) getView().getFormShowParameter().getCustomParam("isView");
        if (isView != null && !isView.equals("1")) {
            getView().setVisible(Boolean.FALSE, TOOL_BAR);
        } else {
            String auditStatus = (String) getModel().getValue("auditstatus");
            getView().setVisible(HRStringUtils.equals(auditStatus, "B"), BAR_UNSUBMIT);
            //是否显示新增：人员对应单据，若有进行中单据，则不可见
            DynamicObject person = (DynamicObject) getModel().getValue("person");
            Long personId = (Long) person.get("id");
            boolean isExistBillInProcess = QuitMobileHelper.getInstance().isBillInProcess(personId, true);
            getView().setVisible(!isExistBillInProcess, BAR_NEW);
            getView().setVisible(auditStatus.equals("G"), BAR_EDIT);
        }
    }

    private void initAuditStatusPic(DynamicObject billDy) {
        String auditStatus = billDy.getString("auditstatus");
        switch (auditStatus) {
            case "A":
            case "B":
            case "C":
            case "Y":
                break;
            case "D":
            case "E":
            case "G":
            default:
                break;

        }

    }

    /**
     * Position falls back to the job name when empty. The bill's person id then leads to the
     * primary, active employment relation, whose id is used to query basic info supplying the
     * avatar path and gender code.
     */
    private void initPersonInfoTop(DynamicObject billDy) {
        //姓名
        String personName = billDy.getString("person.name");
        //工号
        String personNumber = billDy.getString("person.number");
        //单据编号
        String billNo = billDy.getString("billNo");
        //职位
        String position = billDy.getString("bposition.name");
        //岗位
        String job = billDy.getString("bjob.name");
        //所在部门
        String adminorg = billDy.getString("badminorg.name");
        if (HRStringUtils.isEmpty(position)) {
            position = job;
        }
        long personId = billDy.getLong("person");
        //员工任职经历
        DynamicObject empposorgrel = getPrimaryEmpposorgrel(personId);
        // Reading "id" requires that a primary, active employment relation exists for the person.
        Long empposId = (Long) empposorgrel.get("id");
        IQueryPersonalFileData helper = HersDataFactory.getPersonDataInstance();
        Map<String, Object> personInfoMap = helper.queryPersonBasicInfo(empposId);

        //头像地址
        String headScul = (String) personInfoMap.get("PERSONHEADIMAGE");
        //性别
        String gender = (String) personInfoMap.get("PERSONGENDER");
        //男女头像显示控制
        if (gender != null && gender.equals(STR_MAN)) {
            getView().setVisible(Boolean.TRUE, IMG_MAN);
            getView().setVisible(Boolean.FALSE, IMG_WOMAN);
        } else if (gender != null && gender.equals(STR_WOMAN)) {
            getView().setVisible(Boolean.FALSE, IMG_MAN);
            getView().setVisible(Boolean.TRUE, IMG_WOMAN);
        } else {
            getView().setVisible(Boolean.FALSE, IMG_MAN);
            getView().setVisible(Boolean.FALSE, IMG_WOMAN);
        }

        //获取控件对象
        Label lblNameTitle = (Label) getView().getControl("lblnametitle");
        Label lblPersonName = (Label) getView().getControl("lblname");
        Label lblPersonNumber = (Label) getView().getControl("lblnumber");
        Label lblBillno = (Label) getView().getControl("lblbillno");
        Label lblPosition = (Label) getView().getControl("lblposition");
        Label lblAdminorg = (Label) getView().getControl("lbladminorg");
        Image imgHead = (Image) getView().getControl(IMG_HEAD);
        //设置控件
        lblNameTitle.setText(personName);
        lblPersonName.setText(personName);
        lblPersonNumber.setText(personNumber);
        lblBillno.setText(billNo);
        lblPosition.setText(position);
        lblAdminorg.setText(adminorg);
        // The stored avatar path is turned into a full image URL before being set on the image
        // control.
        imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headScul));
        //任职状态
        DynamicObject empentrel = QuitMobileHelper.getInstance().queryEmpentrel(personId);
        String laborrelStatus = empentrel.getString("laborrelstatus.name");
        Label lblLaborrelStatus = (Label) getView().getControl("lbllaborstatus");
        lblLaborrelStatus.setText(laborrelStatus);
    }

    /**
     * 打开流程事项列表
     */
    private void showTransactPage() {
        //根据id获取
        String billId = getModel().getValue("id").toString();
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("hers_mobquittransact");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCaption(
                ResManager.loadKDString("我的办理", "QuitApprovalMobPlugin_0", "hr-hers-formplugin", new Object[0]));
        showParameter.setCustomParam("billId", billId);
        getView().showForm(showParameter);
    }

    /**
     * 存在流程事项时才显示流程事项
     */
    private void showTransactPanel() {
        Long billId = (Long) getModel().getValue("id");
        // The panel is shown only when at least one hers_quittransactionbill record points to this
        // bill through its "apply" field.
        QFilter billIdFilter = new QFilter("apply", "=", billId);
        boolean exists = new HRBaseServiceHelper("hers_quittransactionbill").isExists(billIdFilter);
        if (exists) {
            getView().setVisible(Boolean.TRUE, FLEX_TRANSACT);
        } else {
            getView().setVisible(Boolean.FALSE, FLEX_TRANSACT);
        }
    }

    /**
     * 展开或收起流程控制
     */
    private void setPanelStatus() {
        // Toggle driven by the cached value: "1" collapses and stores "0", and anything else,
        // including nothing on the first click, expands and stores "1". So the first click
        // expands, the second collapses, and so on.
        HRPageCache pageCache = new HRPageCache(getPageCache());
        String status = pageCache.get(PANEL_STATUS, String.class);
        Label lblCollaexpand = (Label) getView().getControl(LBL_COLLAEXPAND);
        Image imgDownup = (Image) getView().getControl(IMG_DOWNUP);
        if (HRStringUtils.equals(status, STATUS_EXPAND)) {
            lblCollaexpand.setText(
                    ResManager.loadKDString("展开更多", "QuitApprovalMobPlugin_1", "hr-hers-formplugin", new Object[0]));
            imgDownup.setUrl("/icons/mobile/navigation_bar/icon_down.png");
            getView().setVisible(Boolean.FALSE, COLLA_EXPAND_PANEL);
            pageCache.put(PANEL_STATUS, STATUS_COLLAPSE);
        } else {
            lblCollaexpand
                    .setText(ResManager.loadKDString("收起", "QuitApprovalMobPlugin_2", "hr-hers-formplugin", new Object[0]));
            imgDownup.setUrl("/icons/mobile/navigation_bar/icon_up.png");
            getView().setVisible(Boolean.TRUE, COLLA_EXPAND_PANEL);
            pageCache.put(PANEL_STATUS, STATUS_EXPAND);
        }
    }

    /**
     * 显示附件列表
     */
    private void setMobImgList() {
        // Each key in the returned map names an ImageList control on this form, and its list of
        // URLs is set on that control. A null or empty map hides the whole attachment area and
        // returns early.
        long id = (long) getModel().getValue("id");
        //每个分组对应一个图片列表控件
        Map<String, List<String>> imageUrlMap = HRImageAttachmentHelper.getImageAttms(PAGE_HERS_IMGATTM, id, "hers_quitapplybillmob");
        if (null == imageUrlMap || imageUrlMap.isEmpty()) {
            getView().setVisible(Boolean.FALSE, "flexattchpic");
            return;
        }
        for (Map.Entry<String, List<String>> imgEntry : imageUrlMap.entrySet()) {
            // The cast assumes every group key returned by the helper exists on this form as an
            // ImageList control.
            ImageList imageList = (ImageList) this.getView().getControl(imgEntry.getKey());
            String[] imageUrls = imgEntry.getValue().toArray(new String[0]);
            imageList.setImageUrls(imageUrls);
        }
    }

    /**
     * 获取员工主任职信息
     */
    private DynamicObject getPrimaryEmpposorgrel(Long personId) {
        // All three filters are combined: same person, isprimary "1" and businessstatus "1"; one
        // record with just its id is returned.
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter employeeFilter = new QFilter("person", "=", personId);
        // 查询主职
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        return empposorgrelHelper.queryOriginalOne("id", new QFilter[] {employeeFilter, isPrimaryFilter, effectFilter});
    }
}
