// Stands in for the host platform: what a plug-in sees of its form: controls, model, messages, shown forms.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Declares what a plug-in can ask of its form's view: its ids, show parameter, data model and
 * controls, showing other forms, messages and confirmations, running operations, and reaching
 * parent or other views by page id. The interface carries no behaviour of its own.
 */
public interface IFormView {
    String getPageId();

    String getEntityId();

    String getFormId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void sendFormAction(IFormView view);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void close();

    void setStatus(OperationStatus status);

    OperationStatus getStatus();

    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
                     Map<Integer, String> buttonCaptions);

    void showOperationResult(OperationResult result);

    void showOperationResult(OperationResult result, String operationName);

    void showFieldTip(FieldTip tip);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void createControlIndex(List<Control> controls);

    void returnDataToParent(Object data);

    Object getReturnData();

    <T> T getService(Class<T> serviceClass);

    String getServiceAppId();

    String getServiceAppId(String pageId);

    void cacheFormShowParameter();

    IPageCache getPageCache();

    void activate();

    void openUrl(String url);

    void download(String url);
}
