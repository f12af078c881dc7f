/*
 * Sets only the caption of this mobile form to the localized resignation-application title from
 * the hr-hers-formplugin resources before it opens; the page has no other event handling.
 */
package kd.hr.hers.formplugin.mobile.quit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * description:有进行中单据提示页
 */
public class QuitInProcessTipsPlugin extends AbstractMobFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String caption =
                ResManager.loadKDString("离职申请单", "QuitInProcessTipsPlugin_1", "hr-hers-formplugin", new Object[0]);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        formShowParameter.setCaption(caption);
    }
}
