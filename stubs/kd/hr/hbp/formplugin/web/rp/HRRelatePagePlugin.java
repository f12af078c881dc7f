// Stands in for the host platform's HR base layer: the panel labels of a related-pages view: one label per
// hbss_relatepanelset row of the view's entity type (key: the row's number in lower case); a click on it
// shows the row's page in the view's "mainpagepanel", with the view's parameters.
package kd.hr.hbp.formplugin.web.rp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class HRRelatePagePlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (DynamicObject set : panelSets()) {
            addClickListeners(set.getString("number").toLowerCase());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        for (DynamicObject set : panelSets()) {
            if (set.getString("number").equalsIgnoreCase(key)) {
                FormShowParameter p = new FormShowParameter();
                p.setFormId(set.getString("pageinfo"));
                HRRelatePageLeftDynamicPlugin.showInPanel(getView(), p,
                        new java.util.HashMap<>(getView().getFormShowParameter().getCustomParams()));
            }
        }
    }

    private DynamicObject[] panelSets() {
        Object entityType = getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
        return QueryServiceHelper.query("hbss_relatepanelset", "number,pageinfo",
                new QFilter[]{new QFilter("entitytype", "=", entityType == null ? null : entityType.toString()),
                        new QFilter("number", "is not null", null)}).toArray(new DynamicObject[0]);
    }
}
