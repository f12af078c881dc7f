/*
 * Lets a user change a retiree's affiliated department through a modal dialog. After the
 * change-org operation succeeds, afterDoOperation opens the alert form with the current record id
 * and registers this plugin under the org callback key. When that dialog closes with data,
 * closedCallBack shows a success notice and writes the returned value into the affiliatedep field.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 退休档案插件 - 变更挂靠部门
 */
public class RetireFilePlugin extends HRDynamicFormBasePlugin {

    private static final String CLOSECALLBACKKEYORG = "org";
    private static final String BTN_CHANGEORG = "donothing_changeorg";
    private static final String ALERT_CHANGEORG = "hers_changeorg_alert";

    /**
     * 创建新数据后事件
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        BillShowParameter page = new BillShowParameter();
        FormShowParameter fs = this.getView().getFormShowParameter();
        page.setCustomParam("id", fs.getCustomParam("id"));
        page.getOpenStyle().setShowType(ShowType.Modal);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        // The dialog opens only for a successful donothing_changeorg operation. Any other key, a
        // failed result or a null result leaves the view unchanged.
        if (operationResult != null && operationResult.isSuccess() && afterDoOperationEventArgs.getOperateKey().equals(BTN_CHANGEORG)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId(ALERT_CHANGEORG);
            formShowParameter.setCustomParam("id", fs.getCustomParam("id"));
            // The callback key ties the dialog's close event to the org branch in closedCallBack.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACKKEYORG));
            this.getView().showForm(formShowParameter);
        }


    }

    /**
     * 关闭弹窗并返回参数
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        // Callbacks from other dialogs are ignored here. A dialog that closes without return data
        // changes nothing.
        if (!CLOSECALLBACKKEYORG.equals(key)) {
            return;
        }
        Object data = closedCallBackEvent.getReturnData();
        if (data == null) {
            return;
        }
        // The notice stays for 3000 milliseconds, and the returned data is stored as-is into
        // affiliatedep.
        this.getView().showSuccessNotification(ResManager.loadKDString("变更挂靠部门成功", "RetireFilePlugin_0", "hr-hers-formplugin", new Object[0]), 3000);
        this.getModel().setValue("affiliatedep", data);
    }
}
