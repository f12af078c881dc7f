/*
 * Sets the intention status of every bill in the operation inside its transaction: B for the
 * submitapply key, A for any other key this plugin is bound to.
 */
package kd.hr.hers.business.transfer.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 调动意向单提交、撤回提交：提交后意向单为待受理，撤回后为暂存
 */
public class TranIntentionSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String status = "submitapply".equals(e.getOperationKey()) ? "B" : "A";
        for (DynamicObject bill : e.getDataEntities()) {
            bill.set("intentionstatus", status);
        }
    }
}
