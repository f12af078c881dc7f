/*
 * Shows the rightmainpanel container on the bill view after a save, submit or edit operation that
 * reports success; failed operations and any other operation key leave the panel's visibility
 * unchanged.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

public class RegSingleHrBillPlugin extends AbstractBillPlugIn {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A missing operation result is treated the same as a failure, and nothing is changed.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "edit":
                getView().setVisible(Boolean.TRUE, "rightmainpanel");
                break;
            default:
                break;
        }
    }

}
