/*
 * Keeps a language ability record's four skill levels in step with its overall familiarity:
 * whenever familiarity changes to a non-null value, the same object is copied into listen, speak,
 * read and write.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description： 人员附加-语言能力,全部编辑。
 */
public class PerLgAbilityEdit extends AbstractFormPlugin {

    private static final String FIELD_LISTEN = "listen";
    private static final String FIELD_SPEAK = "speak";
    private static final String FIELD_READ = "read";
    private static final String FIELD_WRITE = "write";
    private static final String FIELD_FAMILIARITY = "familiarity";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // 由掌握程度联动听说读写
        if (FIELD_FAMILIARITY.equals(name)) {
            IDataModel model = this.getModel();
            // Clearing familiarity leaves the four skills as they were, and the setValue calls
            // below change other fields, so they do not re-enter this branch.
            if (model.getValue(name) != null) {
                DynamicObject familiarity = (DynamicObject) model.getValue(FIELD_FAMILIARITY);
                model.setValue(FIELD_LISTEN, familiarity);
                model.setValue(FIELD_SPEAK, familiarity);
                model.setValue(FIELD_READ, familiarity);
                model.setValue(FIELD_WRITE, familiarity);
            }
        }
    }

}
