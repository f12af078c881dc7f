/*
 * Handles a mobile password form: the confirm button opens a success page, and a change in either
 * first field moves focus to its partner field.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * 忘记密码处理
 *
 */
public class MobilePasswordPlugin extends AbstractMobFormPlugin {
    /*确定*/
    private static final String KEY_BTNCONFIRM = "btnconfirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册控件的点击事件
        this.addClickListeners(KEY_BTNCONFIRM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // 获取点击控件的key
        String fieldKey = control.getKey();
        // Every registered click goes through oprationClick; only the confirm key acts, and any
        // other key falls into the empty default.
        oprationClick(fieldKey);
    }



    /**
     * 控件点击处理事件
     *
     * @param fieldKey 控件key
     */
    private void oprationClick(String fieldKey) {
        switch (fieldKey) {
            case KEY_BTNCONFIRM://确定
                //跳转页面
                FormModel formModelSuccess = new FormModel("hmp_mobilesuccess",null,"5",false,null);
                HRShowPageUtils.showPage(formModelSuccess,this);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Dispatches on the changed property's name: txtpwd1 focuses txtpwd2 and textfield focuses
        // textfield1; other properties are ignored.
        String fieldKey=e.getProperty().getName();
        switch (fieldKey){
            case "txtpwd1":
                TextEdit edit=(TextEdit)this.getControl("txtpwd2");
                edit.setFocus(true);
                break;
            case "textfield":
                TextEdit edit1=(TextEdit)this.getControl("textfield1");
                edit1.setFocus(true);
                break;

        }

    }
}
