/*
 * Opens a management page when the "flexskippanel" panel is clicked, choosing the target from the
 * id of the form being shown: the education home form opens the education management view and the
 * contact home form opens the contact edit form. Any other form id opens nothing.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRShowPageUtils;

/**
 * @Description 移动端跳转管理页面插件
 * 
 */
public class MobileSkipManPlugin extends AbstractMobFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("flexskippanel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Every click reaching this plugin is passed on, so the key check inside skipManagePage
        // decides whether anything happens.
        this.skipManagePage(key);
    }

    private void skipManagePage(String key) {
        if ("flexskippanel".equals(key)) {
            Map<String, Object> params = new HashMap<>();
            String formId = this.getView().getFormShowParameter().getFormId();
            this.getView();
            // Each case fills the target form id, a localized caption and a form type, and hands
            // the map to HRShowPageUtils to open the page.
            switch (formId) {
                case "hers_mobeduhome":
                    params.put("formId", "hers_mobedumanview");
                    params.put("formName",
                        ResManager.loadKDString("教育经历管理", "MobileSkipManPlugin_0", "hr-hers-formplugin", new Object[0]));
                    params.put("formType", "5");
                    HRShowPageUtils.showPage(params, this);
                    break;
                case "hers_mobcontacthome":
                    params.put("formId", "hers_mobcontactedit_mob");
                    params.put("formName",
                        ResManager.loadKDString("联系方式编辑", "MobileSkipManPlugin_1", "hr-hers-formplugin", new Object[0]));
                    params.put("formType", "6");
                    HRShowPageUtils.showPage(params, this);
                    break;
                default:
                    return;
            }
        }
    }
}
