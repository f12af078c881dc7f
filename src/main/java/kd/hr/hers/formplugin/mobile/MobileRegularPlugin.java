/*
 * Handles the mobile regularization form's bottom bar, where submit shows a success page and then
 * closes this form.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.QRCode;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * 转正
 *
 */
public class MobileRegularPlugin extends AbstractMobFormPlugin {


    /* 保存 */
    private final static String BAR_SAVE = "mbarsave";
    /* 提交 */
    private final static String BAR_SUBMIT = "mbarsubmit";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BAR_SAVE,BAR_SUBMIT);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            // Submit opens hr_applysuccess, captioned as the regularization request, from this
            // view and then closes the current view, leaving the success page on screen.
            case BAR_SUBMIT:
                //跳转页面
                FormModel formModel =new FormModel("hr_applysuccess",ResManager.loadKDString("转正申请办理单",
                    "MobileRegularPlugin_0","hr-hers-formplugin"),"5");
                HRShowPageUtils.showPage(formModel,this);
                //当前页面需要关闭页面
                this.getView().close();
                break;
            case BAR_SAVE:

                break;
            default:

        }
    }

    /**
     * 数据填充后触发的事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        QRCode code=(QRCode) this.getView().getControl("qrcodeap");
        code.setUrl("http://www.baidu.com");
        code.setValue("1234567");
    }

}
