/*
 * Drives the edit form of one transfer intention bill. After load it fills the person card and the
 * source and target labels from model values. After bind it sets toolbar visibility from
 * intentionstatus, shows the cancel reason and copies details of any linked transfer bill into the
 * model. A successful tranconfirm or trancancel first checks that the stored status still matches
 * the loaded one. Confirm then opens either the change-type modal or the existing-bill notice,
 * depending on whether a transfer bill is already linked. Cancel opens the reason modal, and a
 * true result from that modal brings a success message and a refresh.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 调动意向单界面
 */
public class TranIntentionBillPlugin extends HRCoreBaseBillEdit {

    //暂不受理and确认受理受理
    private static final String BAR_TRANCONFIRM = "bar_tranconfirm";
    /**
     * The two toolbar buttons, confirm and cancel, are always shown or hidden together in
     * buttonControl.
     */
    private static final String BAR_TRANCANCEL = "bar_trancancel";

    //控件超链接
    private static final String LBL_APPLYBILLNO = "lblapplybillno";
    /**
     * This label is optional on the form; setCancelInfo returns early when it is absent.
     */
    private static final String LBL_CANCELREASON = "lblcancelreason";

    //确认受理and暂不受理
    private static final String OP_TRANCONFIRM = "tranconfirm";
    /**
     * The same key is used both as the operation key and as the close-callback action id for the
     * reason form.
     */
    private static final String OP_TRANCANCEL = "trancancel";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the apply bill number label is registered; without this, click() would never
        // receive its events.
        this.addClickListeners(LBL_APPLYBILLNO);
    }

    @Override
    public void afterLoadData(EventObject event) {
        super.afterLoadData(event);
        // These steps only read model values into labels, so they run once data is loaded.
        setPersonCardInfo();
        setTransferInfo();
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // buttonControl runs before setTranApplyInfo, so it reads intentionstatus as loaded.
        // setTranApplyInfo changes model values and then puts back the dirty flag.
        buttonControl();
        setCancelInfo();
        setTranApplyInfo();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(LBL_APPLYBILLNO, key)) {
            clickApplyBillNo();
        }
    }

    //bar确认受理and受理取消
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // intenStatusChange runs only after a successful operation, because && stops at the first
        // false. When it returns true, an error has already been shown and neither popup opens.
        if (operationResult != null && operationResult.isSuccess() && !intenStatusChange(operateKey)) {
            switch (operateKey) {
                case OP_TRANCONFIRM:
                    showTransferBill();
                    break;
                case OP_TRANCANCEL:
                    showCancelForm();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, OP_TRANCANCEL)) {
            Boolean isCancelSuccess = (Boolean) closedCallBackEvent.getReturnData();
            // A null or false return from the reason form means no cancel happened, so nothing is
            // shown.
            if (isCancelSuccess != null && isCancelSuccess) {
                getView().showSuccessNotification(ResManager.loadKDString("暂不受理操作成功！",
                        "TranIntentionBillPlugin_0", "hr-hers-formplugin", new Object[0]));
                getView().invokeOperation("refresh");
            }
        }
    }

    //操作按钮状态
    private void buttonControl() {
        String intenStatus = (String) getModel().getValue("intentionstatus");
        // B shows both buttons. D and E hide both. Any other status leaves the visibility the form
        // layout defines.
        switch (intenStatus) {
            case "B":
                //待受理
                getView().setVisible(Boolean.TRUE, BAR_TRANCANCEL, BAR_TRANCONFIRM);
                break;
            case "D":
                getView().setVisible(Boolean.FALSE, BAR_TRANCANCEL, BAR_TRANCONFIRM);
                break;
            case "E":
                getView().setVisible(Boolean.FALSE, BAR_TRANCANCEL, BAR_TRANCONFIRM);
                break;
            default:
                break;
        }
    }

    //点击申请单号打开调配单
    private void clickApplyBillNo() {
        // applytransfertype is filled by setTranApplyInfo only when applybillid is non-zero. That
        // is also the only case in which the label text is set and clickable.
        long applyBillId = (long) getModel().getValue("applybillid");
        DynamicObject transferTypeObject = (DynamicObject) getModel().getValue("applytransfertype");
        String typeCode = transferTypeObject.getString("id");
        DynamicObject personObject = (DynamicObject) getModel().getValue("person");
        String personName = personObject.getString("name");
        BillShowParameter tranBillShowParameter = TranIntentionCommon.getTranBillShowParameter(typeCode, personName,
                applyBillId);
        getView().showForm(tranBillShowParameter);
    }

    //设置暂不受理相关信息
    private void setCancelInfo() {
        Label lblCancelReason = (Label) getControl(LBL_CANCELREASON);
        // Forms without the cancel-reason label skip this step.
        if (lblCancelReason == null) {
            return;
        }
        String cancelDesc = (String) (getModel().getValue("canceldesc"));
        lblCancelReason.setText(cancelDesc);
    }

    //设置关联调配单信息
    private void setTranApplyInfo() {
        long applyBillId = (long) getModel().getValue("applybillid");
        // Zero means no transfer bill is linked. In that case the label is not set and no query is
        // made.
        if (applyBillId != 0) {
            Label lblapplybillno = (Label) getControl(LBL_APPLYBILLNO);
            String applyBillNo = (String) getModel().getValue("applybillno");
            lblapplybillno.setText(applyBillNo);
            //查询调配单信息
            HRBaseServiceHelper baseTranhelper = new HRBaseServiceHelper("hers_basetransferbill");
            // The id is looked up first in the base transfer bill. A null result is read as the id
            // belonging to a transfer-in bill, so the same fields are fetched from
            // hers_transferinbill.
            DynamicObject baseTranObject = baseTranhelper.queryOriginalOne(
                    "transfertype,transferstatus,tracer,apcompany,apadminorg,apposition",
                    applyBillId);
            boolean isFromCrossTran = baseTranObject == null;
            //是否来源于跨组织调动
            if (isFromCrossTran) {
                HRBaseServiceHelper inTranhelper = new HRBaseServiceHelper("hers_transferinbill");
                baseTranObject = inTranhelper.queryOriginalOne(
                        "transfertype,transferstatus,intracer,apcompany,apadminorg,apposition",
                        applyBillId);
            }
            // Each setValue below marks the model as changed. The flag is saved first and reset
            // only if it was clean, so these display-only fills do not leave the bill flagged as
            // modified. Real user edits made before this point keep the flag set.
            boolean isChanged = getView().getModel().getDataChanged();
            getModel().setValue("applytransfertype", baseTranObject.getLong("transfertype"));
            getModel().setValue("applytransferstatus", baseTranObject.getString("transferstatus"));
            // The tracer field is named "intracer" on transfer-in bills and "tracer" on base
            // transfer bills.
            long applyTracer = isFromCrossTran ? baseTranObject.getLong("intracer") : baseTranObject.getLong("tracer");
            getModel().setValue("applytracer", applyTracer);
            getModel().setValue("applyapcompany", baseTranObject.getLong("apcompany"));
            getModel().setValue("applyapadminorg", baseTranObject.getLong("apadminorg"));
            getModel().setValue("applyapposition", baseTranObject.getLong("apposition"));
            if (!isChanged) {
                getView().getModel().setDataChanged(false);
            }
        }
    }

    //显示暂不受理原因填写界面
    private void showCancelForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_cancelapplyreason");
        formShowParameter.setCaption(ResManager.loadKDString("暂不受理原因",
                "TranIntentionBillPlugin_1", "hr-hers-formplugin", new Object[0]));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, OP_TRANCANCEL));
        // The reason form receives this bill's primary key under "id", the same way the list
        // passes it.
        formShowParameter.setCustomParam("id", getModel().getValue("id"));
        getView().showForm(formShowParameter);
    }

    //确认受理，按是否已有调配单弹出对应界面
    private void showTransferBill() {
        HRBaseServiceHelper intenServiceHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        // applybillid is read from storage, not from the model, so a transfer bill linked after
        // this form loaded is still seen.
        DynamicObject intenBillObject = intenServiceHelper.queryOriginalOne("applybillid,applybillno",
                getModel().getValue("id"));
        long applyBillId = intenBillObject.getLong("applybillid");
        // Zero means no transfer bill exists yet, so the change-type form opens. Otherwise the
        // notice form opens with the existing bill's id and number.
        if (applyBillId == 0) {
            showChangeTypeForm();
        } else {
            //已存在调配单时弹出提示界面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId("hers_intenexisttranbill");
            showParameter.setCustomParam("applybillid", applyBillId);
            showParameter.setCustomParam("applybillno", intenBillObject.getString("applybillno"));
            getView().showForm(showParameter);
        }
    }

    //显示修改单据类型弹窗
    private void showChangeTypeForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_changetrantype");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //传递修改单据类型弹窗界面所需控件的值
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("id", getModel().getValue("id"));
        customParam.put("transfertype", getModel().getValue("transfertype"));
        DynamicObject tranReasonObject = (DynamicObject) getModel().getValue("transferreason");
        customParam.put("transferreason", tranReasonObject.getLong("id"));
        DynamicObject comSource = (DynamicObject) getModel().getValue("bcompany");
        customParam.put("bcompany", comSource == null ? null : comSource.getLong("id"));
        DynamicObject comTarget = (DynamicObject) getModel().getValue("apcompany");
        customParam.put("apcompany", comTarget == null ? null : comTarget.getLong("id"));
        DynamicObject adminorgTarget = (DynamicObject) getModel().getValue("apadminorg");
        customParam.put("apadminorg", adminorgTarget == null ? null : adminorgTarget.getLong("id"));
        DynamicObject posSource = (DynamicObject) getModel().getValue("bposition");
        customParam.put("bposition", posSource == null ? null : posSource.getLong("id"));
        DynamicObject posTarget = (DynamicObject) getModel().getValue("apposition");
        customParam.put("apposition", posTarget == null ? null : posTarget.getLong("id"));
        customParam.put("trandate", getModel().getValue("trandate"));
        formShowParameter.setCustomParams(customParam);
        getView().showForm(formShowParameter);
    }

    //意向单状态发生改变检测
    private boolean intenStatusChange(String operateKey) {
        // Only the cancel and confirm operations are checked; any other key returns false.
        if (HRStringUtils.equals(operateKey, OP_TRANCANCEL) || HRStringUtils.equals(operateKey, OP_TRANCONFIRM)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
            DynamicObject intenObject = helper.queryOne("intentionstatus", getModel().getValue("id"));
            String intenStatus = (String) getModel().getValue("intentionstatus");
            // The status loaded into the model is compared with the stored status. For example, if
            // the bill was loaded as B and is now stored as D, the error is shown and the method
            // returns true.
            if (!HRStringUtils.equals(intenStatus, intenObject.getString("intentionstatus"))) {
                getView().showErrorNotification(ResManager.loadKDString("意向单状态发生改变请退出后重新打开单据",
                        "TranIntentionBillPlugin_2", "hr-hers-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    //人员信息
    private void setPersonCardInfo() {
        IDataModel model = this.getModel();
        DynamicObject person = (DynamicObject) model.getValue("person");
        long personId = person.getLong("id");
        // The employee id, not the person id, keys the labor relation lookup below.
        long empId = ((DynamicObject) model.getValue("bemployee")).getLong("id");
        Label lblname = this.getView().getControl("lblname");
        lblname.setText(person.getString("name"));
        Label lblnumber = this.getView().getControl("lblnumber");
        lblnumber.setText(person.getString("number"));
        // personFilter is used only for the gender lookup.
        QFilter personFilter = new QFilter("person.id", "=", personId);

        //照片
        String imageUrl = person.getString("headsculpture");
        // An empty headsculpture leaves the default head image in place.
        if (!HRStringUtils.isEmpty(imageUrl)) {
            Image image = (Image) this.getView().getControl("head");
            image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));
        }
        //性别
        HRBaseServiceHelper nontsPropServiceHelper = new HRBaseServiceHelper("hers_pernontsprop");
        DynamicObject nontsProp = nontsPropServiceHelper.queryOriginalOne("gender", new QFilter[]{personFilter});

        // Both gender images are hidden first. "1" then shows imagemale and "2" shows imagefemale.
        // Any other value, or no hers_pernontsprop record, shows neither.
        this.getView().setVisible(Boolean.FALSE, "imagemale", "imagefemale");
        if (null != nontsProp) {
            String gender = nontsProp.getString("gender");
            if ("1".equals(gender)) {
                this.getView().setVisible(Boolean.TRUE, "imagemale");
            }
            if ("2".equals(gender)) {
                this.getView().setVisible(Boolean.TRUE, "imagefemale");
            }
        }
        //直接上级
        DynamicObject suprel = (DynamicObject) this.getModel().getValue("bleader");
        Label lblsuperior = this.getView().getControl("lblsuperior");
        // With no bleader, the label shows a localized placeholder instead of staying blank.
        if (null != suprel) {
            lblsuperior.setText(suprel.getString("name"));
        } else {
            lblsuperior.setText(ResManager.loadKDString("无", "TranIntentionBillPlugin_3",
                    "hr-hers-formplugin", new Object[0]));
        }
        //劳动关系及状态
        HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        // A person may have several labor relation records. Sorting by "startdate desc" picks the
        // latest one, and no record leaves both labels empty.
        DynamicObject entrel = entrelServiceHelper.queryOriginalOne("laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name",
                new QFilter[]{new QFilter("employee.id", "=", empId)}, "startdate desc");
        Label lblreltype = this.getView().getControl("laborreltype");
        Label lblrelstatus = this.getView().getControl("laborrelstatus");
        if (null != entrel) {
            lblreltype.setText(entrel.getString("laborreltype.name"));
            lblrelstatus.setText(entrel.getString("laborrelstatus.name"));
        } else {
            lblreltype.setText("");
            lblrelstatus.setText("");
        }
        //行政组织
        DynamicObject adminorg = (DynamicObject) model.getValue("badminorg");
        // A null badminorg leaves the label unchanged; the same applies to bcompany below.
        if (null != adminorg) {
            Label lbladmingorg = this.getView().getControl("lbladmingorg");
            lbladmingorg.setText(adminorg.getString("name"));
        }
        //主任职任职公司
        DynamicObject company = (DynamicObject) model.getValue("bcompany");
        if (null != company) {
            Label lblcompany = this.getView().getControl("lblcompany");
            lblcompany.setText(company.getString("name"));
        }
        //职位或岗位
        DynamicObject position = (DynamicObject) model.getValue("bposition");
        Label lblposition = this.getView().getControl("lblposition");
        // With no bposition, the bjob name is shown instead. If both are null, the label keeps its
        // previous text.
        if (null != position) {
            lblposition.setText(position.getString("name"));
        } else {
            DynamicObject job = (DynamicObject) model.getValue("bjob");
            if (null != job) {
                lblposition.setText(job.getString("name"));
            }
        }
    }

    //调动来源、目标信息
    private void setTransferInfo() {
        // Source and target values come from the model fields. A null bposition, apadminorg or
        // apposition is shown as empty text.
        Label lblcompanysource = (Label) this.getView().getControl("lblcompanysource");
        DynamicObject companySourceObject = (DynamicObject) this.getModel().getValue("bcompany");
        lblcompanysource.setText(companySourceObject.getString("name"));
        Label lbladminorgsource = (Label) this.getView().getControl("lbladminorgsource");
        DynamicObject adminorgSourceObject = (DynamicObject) this.getModel().getValue("badminorg");
        lbladminorgsource.setText(adminorgSourceObject.getString("name"));
        Label lblpositionsource = (Label) this.getView().getControl("lblpositionsource");
        DynamicObject positionSourceObject = (DynamicObject) this.getModel().getValue("bposition");
        String positionSource = positionSourceObject == null ? "" : positionSourceObject.getString("name");
        lblpositionsource.setText(positionSource);
        Label lblcompanytarget = (Label) this.getView().getControl("lblcompanytarget");
        DynamicObject companyTagObject = (DynamicObject) this.getModel().getValue("apcompany");
        lblcompanytarget.setText(companyTagObject.getString("name"));
        Label lbladminorgtarget = (Label) this.getView().getControl("lbladminorgtarget");
        DynamicObject adminorgTagObject = (DynamicObject) this.getModel().getValue("apadminorg");
        String adminTarget = adminorgTagObject == null ? "" : adminorgTagObject.getString("name");
        lbladminorgtarget.setText(adminTarget);
        Label lblpositiontarget = (Label) this.getView().getControl("lblpositiontarget");
        DynamicObject positionTagObject = (DynamicObject) this.getModel().getValue("apposition");
        String positionTarget = positionTagObject == null ? "" : positionTagObject.getString("name");
        lblpositiontarget.setText(positionTarget);
    }
}
