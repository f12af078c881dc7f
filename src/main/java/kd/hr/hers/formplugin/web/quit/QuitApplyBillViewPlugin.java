/*
 * Drives the quit application detail view. afterBindData sets the name label, copies org into
 * orgview, shows or hides buttons and panels by applytype and auditstatus, relabels dates for
 * dismissals and binds attachments. Toolbar clicks on "tbmain" and form operations are checked
 * with HersPermissionServiceHelper before they proceed. The "totransact" click opens a modal
 * reason form; when it closes with "ok", closedCallBack runs that operation through operationByOp
 * and refreshes only if no error is reported. "persuade" opens a modal step form, and closing it
 * always refreshes the view.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 *@Description 离职申请 详情页面插件
 */
public class QuitApplyBillViewPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    /**
     * Toolbar item keys that itemClick matches and afterBindData hides for other users' voluntary
     * quits.
     */
    private static final String MODIFYAP = "bar_modify";
    private static final String SUBMITAP = "bar_submit";

    /**
     * 提示信息
     */
    private final Map<String ,String> TIP_MAPPING = new HashMap<>();
    {
        TIP_MAPPING.put("submitlist", ResManager.loadKDString("提交", "QuitApplyBillViewPlugin_0", "hr-hers-formplugin", new Object[0]));
        TIP_MAPPING.put("unsubmit", ResManager.loadKDString("撤销", "QuitApplyBillViewPlugin_1", "hr-hers-formplugin", new Object[0]));
        TIP_MAPPING.put("invalid", ResManager.loadKDString("废弃", "QuitApplyBillViewPlugin_2", "hr-hers-formplugin", new Object[0]));
        TIP_MAPPING.put("totransact", ResManager.loadKDString("转离职办理", "QuitApplyBillViewPlugin_3", "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Registers the "tbmain" toolbar so that itemClick below receives clicks from its items.
        this.addItemClickListeners(new String[]{"tbmain"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // The primary key is used only by the persuade branch, which passes it to the step form.
        Long pkId = (Long) this.getModel().getValue("id");
        String auditstatus = null;   //申请单审批状态
        DynamicObject perDy = null;    //离职人员
        Long personId = null;


        switch (evt.getItemKey()) {
            // Without permission, the thrown KDBizException ends handling and shows the message.
            // With permission, this branch does nothing more.
            case QuitApplyBillViewPlugin.MODIFYAP:
                if (!HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "4715a0df000000ac")) {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case "totransact":
                // The operation does not run here; it runs only after the reason form returns
                // "ok", as handled in closedCallBack.
                if (HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "0=KX5+RP1W17")) {
                    FormShowParameter toTransReasonParameter = new FormShowParameter();
                    toTransReasonParameter.setFormId("hers_totransreason");
                    toTransReasonParameter.getOpenStyle().setShowType(ShowType.Modal);
                    toTransReasonParameter.setCloseCallBack(new CloseCallBack(this, "totransactpage"));
                    this.getView().showForm(toTransReasonParameter);
                }else{
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case "persuade":
                if (HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "0=KX5+RHU1BD")) {
                    auditstatus = (String) this.getModel().getValue("auditstatus");
                    perDy = (DynamicObject) this.getModel().getValue("person");
                    // The person id is read from the header "person" field and passed on as a
                    // string, while the bill id is passed as a Long.
                    personId = perDy.getLong("id");
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.setFormId("hers_quiturge_step1");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);//show form in modal window
                    formShowParameter.setCustomParam("auditstatus",auditstatus);
                    formShowParameter.setCustomParam("person",personId.toString());
                    formShowParameter.setCustomParam("sourceflag","fromQuitApply");
                    formShowParameter.setCustomParam("id",pkId);
                    // This action id makes closedCallBack refresh the view whenever the step form
                    // closes.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_quiturge_step1"));
                    this.getView().showForm(formShowParameter);
                }else{
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                }
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        // The refresh happens whatever the step form returned, including when it is closed without
        // confirming.
        if("hers_quiturge_step1".equals(key)){
            this.getView().invokeOperation("refresh");
        }else if("totransactpage".equals(key)){
            String data = (String) closedCallBackEvent.getReturnData();
            // Only the exact return value "ok" runs the operation; null or any other value leaves
            // the bill untouched.
            if(data!=null && data.equals("ok")){
                // operationByOp returns true on failure, so the refresh runs only on success.
                boolean isError = operationByOp("totransact","hers_quitapplybill_view");
                //提交异常时不刷新界面
                if(!isError){
                    this.getView().invokeOperation("refresh");
                }
            }
        }
    }


    /**
     * 执行操作
     * @param page 页面对象标识
     * @return 执行是否异常标记
     * true-异常
     * false-无异常
     */
    private boolean operationByOp(String opKey, String page){
        // Starts false and is set true on each failure path. Success is reported when the validate
        // result is null, or when it is non-null with an empty message and no validate errors.
        // Otherwise the first validate result holding error infos is shown as an operation result.
        // If none hold any, the message is shown as an error notification.
        boolean isError = false;
        IDataModel model = this.getModel();
        Long pkId = (Long) model.getValue("id");
        HRBaseServiceHelper help = new HRBaseServiceHelper(page);
        // Loads the stored bill by primary key instead of using this form's in-memory data.
        DynamicObject[] dys = help.loadDynamicObjectArray(new Object[]{pkId});
        OperationResult opResult = OperationServiceHelper.executeOperate(opKey, page, dys, OperateOption.create());
        ValidateResultCollection errorLists = opResult.getValidateResult();
        if(errorLists!=null) {
            String message = opResult.getMessage();
            //返回操作异常信息
            List<ValidateResult> errResult = errorLists.getValidateErrors();
            if(HRStringUtils.isEmpty(message) && (errResult==null|| errResult.size()<1)){
                // For example, with opKey "totransact", the notification joins the localized
                // "totransact" tip with the localized "success" text.
                this.getView().showSuccessNotification(TIP_MAPPING.get(opKey) + ResManager.loadKDString("成功", "QuitApplyBillViewPlugin_5", "hr-hers-formplugin", new Object[0]));
                return isError;
            }
            for (ValidateResult errorInfo :errResult) {
                List<OperateErrorInfo> opErrMsgs = errorInfo.getAllErrorInfo();
                if(opErrMsgs==null ||opErrMsgs.size()<1){
                    continue;
                }
                // A new failed result with a bill count of 1 is built just to carry these error
                // infos to showOperationResult.
                OperationResult operationResult = new OperationResult();
                operationResult.setSuccess(false);
                operationResult.setBillCount(1);

                for (OperateErrorInfo opInfo : opErrMsgs) {
                    isError = true;
                    operationResult.addErrorInfo(opInfo);
                }

                this.getView().showOperationResult(operationResult);
                // Returns after the first validate result that has entries, so later validate
                // results are not displayed.
                return isError;
            }
            // Reached when a message exists but no validate result carried any error info.
            this.getView().showErrorNotification(message);
            isError = true;
            return isError;
        }else{
            // A null validate result counts as success, whatever the message says.
            this.getView().showSuccessNotification(TIP_MAPPING.get(opKey) + ResManager.loadKDString("成功", "QuitApplyBillViewPlugin_5", "hr-hers-formplugin", new Object[0]));
        }
        return isError;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();

        // Refresh is exempt, so the refreshes started by closedCallBack are not
        // permission-checked.
        if ("refresh".equals(key)){
            return;
        }

        // Each operation key is checked against its own permission item. Setting cancel stops the
        // operation after the error is shown, and keys not listed here pass unchecked.
        if ("submit".equals(key)){
            if (!HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "804f6478000000ac")) {
                this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                args.cancel = true;
            }
        }else if ("unsubmit".equals(key)){
            if (!HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "80513207000000ac")) {
                this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                args.cancel = true;
            }
        }else if ("invalid".equals(key)){
            if (!HersPermissionServiceHelper.hasPermission("hers_quitapplybill_view", "0=KX5+R7YTRT")) {
                this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                args.cancel = true;
            }
        }else if ("submitandeffect".equals(key)){
            // This check is made against the "hers_fastquitapply" entity rather than the view
            // entity used above.
            if (!HersPermissionServiceHelper.hasPermission("hers_fastquitapply", "0A3CBG6XWQC5")) {
                this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitApplyBillViewPlugin_4", "hr-hers-formplugin", new Object[0]));
                args.cancel = true;
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();

        Label pernameap = (Label) this.getControl("pernameap");

        String perName = null;
        DynamicObject person = (DynamicObject) model.getValue("person");
        perName = person==null?null:person.getString("name");

        pernameap.setText(perName);

        DynamicObject org = (DynamicObject) model.getValue("org");
        if(org!=null){
            // Copies the org's primary key into orgview; this write is why the model is marked
            // unchanged at the end.
            model.setValue("orgview",org.getPkValue());
        }

        // String.valueOf turns a null value into "null", which matches no branch, so the bill
        // falls into the final else.
        String applytype = String.valueOf(model.getValue("applytype"));
        String billStatus = String.valueOf(model.getValue("auditstatus"));

        // The button stays hidden unless applytype is "3" and the status is "A" or "G".
        this.getView().setVisible(false, "submiteffect"); //默认隐藏提交并生效按钮

        if("3".equals(applytype)){
            //离职申请类型为辞退时，隐藏人员信息组件以及离职计划面板
            this.getView().setVisible(false, "quitplanallpanel");
            this.getView().setVisible(false, "quitperinfopanel");
            // The varargs call hides both the submit button and the totransact item.
            this.getView().setVisible(false, SUBMITAP, "totransact");

            //当前单据为待提交或暂存时显示提交并生效按钮
            if("A".equals(billStatus) || "G".equals(billStatus)){
                this.getView().setVisible(true, "submiteffect");
            }

            //修改标题
            DateEdit quitDate = (DateEdit) this.getControl("expectquitdate");
            quitDate.setCaption(new LocaleString(ResManager.loadKDString("离职生效日期", "QuitApplyBillViewPlugin_7", "hr-hers-formplugin", new Object[0])));
            DateEdit lastWrkDate = (DateEdit) this.getControl("lastworkdate");
            lastWrkDate.setCaption(new LocaleString(ResManager.loadKDString("最后工作日", "QuitApplyBillViewPlugin_8", "hr-hers-formplugin", new Object[0])));

        } else if("1".equals(applytype)){
            //针对主动离职特殊处理，必须是员工本人才可修改离职申请
            String quitPersonId = person == null?"":person.getString("id");
            String opratePersonId = RequestContext.get().getUserId();
            if(!quitPersonId.equals(opratePersonId)){
                this.getView().setVisible(false, MODIFYAP);
                this.getView().setVisible(false, SUBMITAP);
            }
            //隐藏经办人面板
            this.getView().setVisible(false, "agencypanel");
        } else {
            //其他申请类型隐藏人员信息面板
            this.getView().setVisible(false, "quitperinfopanel");
        }

        //附件展示
        Long pkId = (Long) model.getValue("id");
        String attachPageId = "hers_quitapplybill_view";//附件使用单据的标识
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments(attachPageId, pkId, "attachmentpanel");
        attachmentPanel.bindData(attachs);
        // Clears the changed flag so that the orgview value set during binding does not leave the
        // form marked as modified.
        this.getModel().setDataChanged(false);
    }
}
