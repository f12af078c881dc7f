/*
 * Hides the new, edit and delete buttons by key each time the form has bound its data; nothing
 * else on the form is changed.
 */
package kd.hr.hers.formplugin.web.regular;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 基础资料页面隐藏新增、编辑、删除按钮
 */
public class GroupBaseDataHidePlugin extends AbstractFormPlugin {

    private static final String KEY_BTN_NEW = "btnnew";
    private static final String KEY_BTN_EDIT = "btnedit";
    private static final String KEY_BTN_DEL = "btndel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The base handling runs first, and then all three buttons are hidden.
        getView().setVisible(Boolean.FALSE, KEY_BTN_NEW);
        getView().setVisible(Boolean.FALSE, KEY_BTN_EDIT);
        getView().setVisible(Boolean.FALSE, KEY_BTN_DEL);
    }
}
