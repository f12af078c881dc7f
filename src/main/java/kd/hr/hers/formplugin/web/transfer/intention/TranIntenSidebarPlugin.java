/*
 * Fills a summary panel for a transfer intention when its data is created. The intention id comes
 * from the "intention" custom parameter, and the bill is loaded once. Its number, fill-in date,
 * target company, department, position and description are copied into the model. The transfer
 * type is shown as label text through TranIntentionCommon.getTranNameByCode.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TranIntenSidebarPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object intenId = getView().getFormShowParameter().getCustomParam("intention");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
        DynamicObject intenBillObject = helper.queryOne("transfertype,billno,fillindate,apcompany,"
                + "apadminorg,apposition,description", intenId);
        this.getModel().setValue("billno", intenBillObject.getString("billno"));
        this.getModel().setValue("fillindate", intenBillObject.getDate("fillindate"));
        // The company is read as always present. Department and position may be empty on the
        // intention, and the model fields are then set to null.
        this.getModel().setValue("apcompany", intenBillObject.getDynamicObject("apcompany").getLong("id"));
        DynamicObject depTargetObject = intenBillObject.getDynamicObject("apadminorg");
        this.getModel().setValue("apadminorg", depTargetObject == null ? null : depTargetObject.getLong("id"));
        DynamicObject posTargetObject = intenBillObject.getDynamicObject("apposition");
        this.getModel().setValue("apposition", posTargetObject == null ? null : posTargetObject.getLong("id"));
        this.getModel().setValue("description", intenBillObject.getString("description"));
        // The type is shown on a Label control, not bound as a model value, so it is set directly
        // from the code's name.
        Label lbltransfertype = (Label) this.getControl("transfertype");
        lbltransfertype.setText(TranIntentionCommon.getTranNameByCode(intenBillObject.getString("transfertype")));

    }
}
