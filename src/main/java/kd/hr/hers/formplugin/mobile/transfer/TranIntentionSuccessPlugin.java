/*
 * Plugin for the mobile page shown after a transfer intention is submitted. It listens for clicks
 * on two buttons. "Go back" opens the app home page through TranIntentionMobCommon. "Recall"
 * reopens the submitted intention bill, whose pk is read from this page's "id" custom param.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 发起调动意向成功
 */
public class TranIntentionSuccessPlugin extends AbstractMobFormPlugin {

    private static final String BTN_GOBACK = "btngoback";//返回首页
    private static final String BTN_REBBILL = "btnrebbill";//撤回

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys get click listeners, so the click switch's default branch covers any
        // other control.
        this.addClickListeners(new String[]{BTN_GOBACK,BTN_REBBILL});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key){
            case BTN_GOBACK:
                //返回移动端首页
                TranIntentionMobCommon.showAppHomePage(this.getView());
                break;
            case BTN_REBBILL:
                //打开调动意向单以便撤回
                showIntentionBill();
                break;
            default:
                break;
        }
    }

    /**
     * @Description   打开调动意向单
     *
     */
    private void showIntentionBill() {
        // The pk must have been put under custom param "id" by whoever opened this page.
        Object pkId = this.getView().getFormShowParameter().getCustomParam("id");
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId("hers_tranintentionbill_mob");
        showParameter.setPkId(pkId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // SUBMIT status opens the already-submitted bill rather than a new one, which is what
        // allows the recall from that form.
        showParameter.setBillStatus(BillOperationStatus.SUBMIT);
        this.getView().showForm(showParameter);
    }
}
