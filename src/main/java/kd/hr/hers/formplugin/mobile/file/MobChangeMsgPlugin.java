/*
 * Shows a read-only mobile prompt with a message from its opener and returns the user's choice.
 * The custom parameter "option" selects the layout: "okcancel" shows the operate panel, and any
 * other value shows the acknowledge panel. The text comes from the "message" parameter. Clicking
 * the ok or cancel button returns "ok" or "cancel" to the parent and closes the dialog.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 档案中心-移动端提示子档信息变更插件
 */
public class MobChangeMsgPlugin extends AbstractMobFormPlugin {
    private static final String BTN_CANCEL = "btncancel";
    private static final String BTN_OK = "btnok";
    private static final String FLEX_OPERATE = "flexoperate";
    private static final String FLEX_KNOW = "flexknow";
    private static final String LBL_MSG = "lblmsg";

    /**
     * 表单数据绑定完成后触发该接口
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The form is put in view status so that it only displays the prompt.
        getView().setStatus(OperationStatus.VIEW);
        // 判断是更新操作还是我知道了的提示
        String option = (String) this.getView().getFormShowParameter().getCustomParam("option");
        // Exactly one of the two panels is visible. A missing option falls into the else branch
        // and shows the acknowledge panel.
        if (HRStringUtils.equals(option, "okcancel")) {
            getView().setVisible(Boolean.TRUE, FLEX_OPERATE);
            getView().setVisible(Boolean.FALSE, FLEX_KNOW);
        } else {
            getView().setVisible(Boolean.TRUE, FLEX_KNOW);
            getView().setVisible(Boolean.FALSE, FLEX_OPERATE);
        }
        // 获取提示信息
        String message = (String) this.getView().getFormShowParameter().getCustomParam("message");
        // An empty or missing message leaves the label's designed text in place.
        if (!HRStringUtils.isEmpty(message)) {
            Label lblMsg = this.getView().getControl(LBL_MSG);
            lblMsg.setText(message);
        }
    }

    /**
     * 注册表单界面事件监听器
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_CANCEL, BTN_OK);
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The parent receives a plain string rather than a map. The view is closed after the value
        // is returned, in either case.
        switch (key) {
            case BTN_CANCEL:
                this.getView().returnDataToParent("cancel");
                this.getView().close();
                break;
            case BTN_OK:
                this.getView().returnDataToParent("ok");
                this.getView().close();
                break;
            default:
                break;
        }
    }
}
