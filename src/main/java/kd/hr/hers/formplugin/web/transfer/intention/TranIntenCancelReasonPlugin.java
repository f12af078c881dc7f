/*
 * Handles the confirm button of the dialog for the reason a transfer intention is cancelled. On
 * click it cancels the intention bill named by the "id" custom parameter, returns Boolean.TRUE to
 * the parent view and closes. The cancellation stamps the current user, the time and the typed
 * reason on the intention and sets its status to "E". It also detaches the intention from its
 * linked transfer bill and deletes that bill, all inside one new transaction.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.Control;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 取消意向原因
 */
public class TranIntenCancelReasonPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_CONFIRM = "confirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_CONFIRM);

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (HRStringUtils.equals(key, BTN_CONFIRM)) {
            this.cancelIntenBill();
            // Reached only when cancelIntenBill returns normally; an exception skips both
            // returning data and closing, so the parent sees no result.
            this.getView().returnDataToParent(Boolean.TRUE);
            getView().close();
        }
    }

    private void cancelIntenBill() {
        Object id = getView().getFormShowParameter().getCustomParam("id");

        // requiresNew runs the update and the delete in their own transaction, so both commit
        // together or, through markRollback, neither does.
        try (TXHandle h = TX.requiresNew()) {
            try {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
                DynamicObject intenBillObject = helper.queryOne("cancelor,canceltime,canceldesc,intentionstatus,auditstatus," +
                        "applybillid,applybillno", id);
                String reason = (String) this.getModel().getValue("reason");
                // The linked bill id is read before applybillid is set to null below; read
                // afterwards, the bill to delete would be lost.
                long applyBillId = intenBillObject.getLong("applybillid");
                intenBillObject.set("cancelor", RequestContext.get().getUserId());
                intenBillObject.set("canceltime", new Date());
                intenBillObject.set("canceldesc", reason);
                intenBillObject.set("intentionstatus", "E");
                intenBillObject.set("applybillid", null);
                intenBillObject.set("applybillno", null);
                helper.updateOne(intenBillObject);
                HRBaseServiceHelper tranBaseHelper = new HRBaseServiceHelper("hers_basetransferbill");
                tranBaseHelper.deleteOne(applyBillId);
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }


    }
}
