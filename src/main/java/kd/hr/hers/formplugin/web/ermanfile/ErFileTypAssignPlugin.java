/*
 * Form plugin whose property-change handler only calls getModel and reads the changed property's
 * name, setting nothing in the model or view.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ErFileTypAssignPlugin extends AbstractFormPlugin {
    public void propertyChanged(PropertyChangedArgs e) {
        getModel();
        e.getProperty().getName();
    }
}
