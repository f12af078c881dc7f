/*
 * Handles the branch page of the mobile file guide. Tapping btncheckfileap opens
 * hers_mobmyfilehome, the form id under whose app cache the education and organization home cards
 * look up the person id.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

public class MobileFileGuideBranch extends AbstractFormPlugin {
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        final String[] key = {"btncheckfileap", "lblmaintainap"};
        this.addClickListeners(key);
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        if ("btncheckfileap".equals(key)) {
            // Form type "5" is the same value that MobileFileGuide and MobileEduEditPlugin pass
            // when they open their next page.
            final FormModel formModel = new FormModel("hers_mobmyfilehome",ResManager.loadKDString("我的档案", "MobileFileGuideBranch_0", "hr-hers-formplugin", new Object[0]), "5");
            HRShowPageUtils.showPage(formModel, this);
        } else if ("lblmaintainap".equals(key)) {

        }
    }
}
