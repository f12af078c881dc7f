/*
 * Fills a read-only mobile detail page for one transaction item from the custom parameters of its
 * show parameter only, with no data queries. After binding, the item name, days taken, avatar,
 * person name and place are copied into labels and an image. Each parameter is cast directly to
 * String, so callers must pass strings under the public keys below.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;

/**
 * description:流程事项页面
 */
public class QuitTransItemMobPlugin extends AbstractMobBillPlugIn {
    /**
     * Public keys that callers set as custom parameters when opening this form; afterBindData
     * reads each one by the same key.
     */
    public static final String CUSTOM_TRANSITEM = "transitem";
    public static final String CUSTOM_TRANSTIME = "transtime";
    public static final String CUSTOM_HEADSCULPTURE = "headsculpture";
    public static final String CUSTOM_PERSONNAME = "personname";
    public static final String CUSTOM_TRANSPLACE = "transplace";
    public static final String CUSTOM_TRANSSTATUS = "transstatus";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //1.流程事项名称
        String transItem = (String) formShowParameter.getCustomParam(CUSTOM_TRANSITEM);
        showLabelText("lbltransitem", transItem);

        //2.耗时天数
        String transDay = (String) formShowParameter.getCustomParam(CUSTOM_TRANSTIME);
        // The day count is shown as passed, followed by the localized day unit, so "3" is shown as
        // "3" followed by that unit.
        showLabelText("lbldealday", transDay + ResManager.loadKDString("天", "QuitTransItemMobPlugin_0", "hr-hers-formplugin", new Object[0]));

        //3.人员头像
        String personHeadScul = (String) formShowParameter.getCustomParam(CUSTOM_HEADSCULPTURE);
        // The avatar value is used as the image URL as it is, without any conversion.
        showImage("imgtranshead", personHeadScul);

        //4.人员名称
        String personName = (String) formShowParameter.getCustomParam(CUSTOM_PERSONNAME);
        showLabelText("lbltransname", personName);
        //5.流程事项地点
        String transPlace = (String) formShowParameter.getCustomParam(CUSTOM_TRANSPLACE);
        showLabelText("lbltransplace", transPlace);
        //6.受理状态
        String status = (String) formShowParameter.getCustomParam(CUSTOM_TRANSSTATUS);
    }

    /**
     * The key must name a Label control on this form, because the control is cast before its text
     * is set.
     */
    private void showLabelText(String labelKey, String text) {
        Label label = (Label) this.getView().getControl(labelKey);
        label.setText(text);
    }

    private void showImage(String imgKey, String url) {
        Image image = (Image) this.getView().getControl(imgKey);
        image.setUrl(url);
    }
}
