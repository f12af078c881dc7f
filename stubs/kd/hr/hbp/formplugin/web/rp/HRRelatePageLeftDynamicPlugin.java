// Stands in for the host platform's HR base layer: the base of the left panel of a related-pages view:
// a click on a page's label shows that page in the view's "mainpagepanel", in the manner its
// hbss_relatepanelset row gives (pagetype 1: base data, 2: bill list, 3: form; no row: a form).
package kd.hr.hbp.formplugin.web.rp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public abstract class HRRelatePageLeftDynamicPlugin extends HRDynamicFormBasePlugin {
    public static final String CONTAINER = "mainpagepanel";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            showRelatePage(((Control) evt.getSource()).getKey());
        }
    }

    private void showRelatePage(String pageKey) {
        DynamicObject set = QueryServiceHelper.queryOne("hbss_relatepanelset", "pageinfo,pagetype",
                new QFilter[]{new QFilter("pageinfo", "=", pageKey)});
        String type = set == null ? "3" : set.getString("pagetype");
        FormShowParameter p;
        if ("2".equals(type)) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("hr_list");
            list.setBillFormId(pageKey);
            p = list;
        } else {
            p = "1".equals(type) ? new BaseShowParameter() : new FormShowParameter();
            p.setFormId(pageKey);
        }
        showInPanel(getView(), p, getView().getFormShowParameter().getCustomParams());
    }

    /** Shows a page in the view's main panel, with these parameters. */
    static void showInPanel(IFormView view, FormShowParameter p, Map<String, Object> params) {
        p.setCustomParams(params);
        p.getOpenStyle().setShowType(ShowType.InContainer);
        p.getOpenStyle().setTargetKey(CONTAINER);
        view.showForm(p);
    }
}
