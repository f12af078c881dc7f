// Stands in for the host platform's HR base layer: the base of HR plug-ins of this kind.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;

public abstract class HRCoreBaseBillEdit extends kd.bos.bill.AbstractBillPlugIn {
    /** An HR bill saved is shown for viewing, as its list opens a stored bill; its modify operation edits it again. */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if (e.getOperationResult() != null && e.getOperationResult().isSuccess()
                && ("save".equals(e.getOperateKey()) || "modify".equals(e.getOperateKey()))) {
            getView().setStatus("save".equals(e.getOperateKey()) ? OperationStatus.VIEW : OperationStatus.EDIT);
        }
    }
}
