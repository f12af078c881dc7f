// Stands in for the host platform: the view of a bill form.
package kd.bos.bill;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;

public interface IBillView extends IFormView {
    default void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener) {
        showConfirm(title + ": " + message, options, type, listener);
    }

    default Object getPkId() {
        return getModel().getDataEntity().getPkValue();
    }
}
