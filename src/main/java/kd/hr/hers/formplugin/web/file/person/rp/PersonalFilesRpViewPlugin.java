/*
 * Embeds the hers_personalfiles_rp page in a container of this view once its data is bound.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

public class PersonalFilesRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PageImplantHelper.showRelatedPageInContainer("hers_personalfiles_rp", this.getView());
    }
}
