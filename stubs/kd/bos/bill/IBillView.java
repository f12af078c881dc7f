// Stands in for the host platform: the view of a bill form.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
    default Object getPkId() {
        return getModel().getDataEntity().getPkValue();
    }
}
