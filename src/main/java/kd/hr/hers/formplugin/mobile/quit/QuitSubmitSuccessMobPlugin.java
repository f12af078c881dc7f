/*
 * Mobile page with two buttons: one reopens a resignation bill read-only, using the "billId" and
 * "person" custom parameters, and the other opens the mobile app home form. The caption is set
 * before the form opens, and clicks are sent by control key to one of these two paths.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class QuitSubmitSuccessMobPlugin extends AbstractMobFormPlugin {

    private static final String BTN_VIEWBILL = "btnviewbill";
    private static final String BTN_BACKHOME = "btnbackhome";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String caption =
                ResManager.loadKDString("离职申请单", "QuitSubmitSuccessMobPlugin_1", "hr-hers-formplugin", new Object[0]);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        formShowParameter.setCaption(caption);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_VIEWBILL);
        addClickListeners(BTN_BACKHOME);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_VIEWBILL:
                //查看单据
                Object billId = this.getView().getFormShowParameter().getCustomParam("billId");
                // billId may arrive as a number or a numeric string, since it is turned into a
                // string and parsed; when the parameter is missing, the button does nothing.
                if (billId != null) {
                    showQuitApplyBillView(Long.parseLong(billId.toString()), "hers_mobquitapplybill");
                }
                break;
            case BTN_BACKHOME:
                //返回首页
                showMainForm();
                break;
            default:
                break;
        }
    }

    private void showMainForm() {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        // The home form opens floating on top of this page; this page is not closed.
        showParameter.setFormId("hr_mobileapphome");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(showParameter);
    }

    private void showQuitApplyBillView(long billId, String formId) {
        //人员id
        Object person = getView().getFormShowParameter().getCustomParam("person");
        MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
        billShowParameter.setFormId(formId);
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // The same bill id is sent both as the "id" custom parameter and as the primary key, and
        // view status opens the bill read-only.
        billShowParameter.setCustomParam("id", billId);//单据id
        billShowParameter.setCustomParam("person", person);
        billShowParameter.setPkId(billId);
        billShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }
}
