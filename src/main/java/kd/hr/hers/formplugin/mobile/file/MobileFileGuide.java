/*
 * Handles the first page of the mobile file guide. Tapping buttonnextap opens
 * hers_fileguildbranch, the branch page handled by MobileFileGuideBranch, with a localized title
 * and form type "5".
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;

public class MobileFileGuide extends AbstractFormPlugin {
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        this.addClickListeners("buttonnextap");
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        if ("buttonnextap".equals(key)) {
            final FormModel formModel = new FormModel("hers_fileguildbranch", ResManager.loadKDString("我的档案", "MobileFileGuide_0", "hr-hers-formplugin", new Object[0]), "5");
            HRShowPageUtils.showPage(formModel, this);
        }
    }
}
