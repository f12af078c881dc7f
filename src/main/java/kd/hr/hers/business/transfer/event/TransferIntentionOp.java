/*
 * Inside the save or submit transaction, each transfer bill writes its id and number back to the
 * intention bill it came from and updates that bill. Only submit also marks the intention bill D.
 */
package kd.hr.hers.business.transfer.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调动单保存、提交：回写来源调动意向单的调动申请单；提交后意向单为已受理
 */
public class TransferIntentionOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
        for (DynamicObject bill : e.getDataEntities()) {
            DynamicObject inten = helper.loadSingle(bill.getLong("intention"));
            // Bills with no loadable intention bill are skipped.
            if (inten != null) {
                inten.set("applybillid", bill.getLong("id"));
                inten.set("applybillno", bill.getString("billno"));
                if ("submit".equals(e.getOperationKey())) {
                    inten.set("intentionstatus", "D");
                }
                helper.updateOne(inten);
            }
        }
    }
}
