/*
 * Before binding, writes the text passed in the "params" custom parameter into the lblmassage
 * label, which is the only thing this list plugin does.
 */
package kd.hr.hers.formplugin.web.regular;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 显示传入的操作结果消息
 */
public class OperationPlugin extends AbstractListPlugin {

    private static final String KEY_LBL_MASSAGE = "lblmassage";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String message = (String) getView().getFormShowParameter().getCustomParam("params");
        Label label = this.getView().getControl(KEY_LBL_MASSAGE);
        label.setText(message);
    }

}
