/*
 * Registers this plugin as the click listener of the hr_list control, which must be a Label; the
 * click handling itself is inherited.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.rp.HRRelatePageLeftDynamicPlugin;

public class PersonPhotoWordEditorPlugin extends HRRelatePageLeftDynamicPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        Label label = (Label) getView().getControl("hr_list");
        label.addClickListener(this);
    }
}
