/*
 * Shows a dialog saying that the transfer intention has already saved a transfer application bill,
 * then opens that bill on confirm. afterBindData formats the label text with the bill number from
 * the "applybillno" custom parameter. The confirm click reads "applybillid", loads that bill's
 * transfer type and person, and gets the show parameter for the matching bill form from
 * TranIntentionCommon. That form opens in the parent view before this dialog closes.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 已存在对应调动单
 */
public class TranIntenExistTranBillPlugin extends HRDynamicFormBasePlugin {
    private static final String BTN_CONFIRM = "confirm";
    private static final String LBL_MESSAGE = "lblmessage";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_CONFIRM);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String applyBillNo = (String) getView().getFormShowParameter().getCustomParam("applybillno");
        Label lblmessage = (Label) getControl(LBL_MESSAGE);
        String message = ResManager.loadKDString("本次调动意向已经成功保存调动申请单{0}，即将跳转至对应申请单。",
                "TranIntenExistTranBillPlugin_0", "hr-hers-formplugin", new Object[0]);
        // MessageFormat fills {0} with the bill number; if the parameter is absent, the text shows
        // null in its place.
        lblmessage.setText(MessageFormat.format(message, applyBillNo));

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(key, BTN_CONFIRM)) {
            this.openTransferBill();
        }
    }

    private void openTransferBill() {
        // The custom parameter must be a Long; unboxing it into a long requires it to be present.
        long applyBillId = (Long) getView().getFormShowParameter().getCustomParam("applybillid");
        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_basetransferbill");
        DynamicObject tranObject = transferServiceHelper.queryOne("transfertype,person", applyBillId);
        String personName = tranObject.getDynamicObject("person").getString("name");
        // The transfer type's id serves as the type code passed to getTranBillShowParameter,
        // together with the person's name and the bill id.
        String typeCode = tranObject.getDynamicObject("transfertype").getString("id");
        BillShowParameter billShowParameter = TranIntentionCommon.getTranBillShowParameter(typeCode, personName, applyBillId);

        this.getView().getParentView().showForm(billShowParameter);
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();

    }
}
