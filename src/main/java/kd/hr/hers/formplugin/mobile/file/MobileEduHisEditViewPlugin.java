/*
 * Hosts the education section of the mobile file as a page with two embedded panels. After
 * binding, the view list hers_mobeduview is embedded in implantviewpanel and the management panel
 * is shown. btnmanage swaps to implanteditpanel, hides the management panel and embeds
 * hers_mobeduedit there. btnadd opens hers_mobeduedit_mob as a separate page for a new record.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.hr.hbp.common.util.HRShowPageUtils;

public class MobileEduHisEditViewPlugin extends AbstractMobFormPlugin {
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnmanage", "btnadd");
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        // Keys other than the two registered buttons match no case and do nothing.
        switch (key) {
            case "btnmanage": {
                this.getView().setVisible(false, new String[]{"implantviewpanel"});
                this.getView().setVisible(true, new String[]{"implanteditpanel"});
                this.getView().setVisible(false, new String[]{"flexmanagepanel"});
                this.implantFormView("implanteditpanel", "hers_mobeduedit");
                break;
            }
            case "btnadd": {
                final Map<String, Object> params = new HashMap<String, Object>();
                params.put("formId", "hers_mobeduedit_mob");
                params.put("formName", ResManager.loadKDString("添加教育经历", "MobileEduHisEditViewPlugin_0", "hr-hers-formplugin", new Object[0]));
                params.put("formType", "6");
                HRShowPageUtils.showPage(params, this);
                break;
            }
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(true, new String[]{"implantviewpanel"});
        this.getView().setVisible(false, new String[]{"implanteditpanel"});
        this.getView().setVisible(true, new String[]{"flexmanagepanel"});
        this.implantFormView("implantviewpanel", "hers_mobeduview");
    }

    /**
     * Shows the given list form inside the panel named by targetKey instead of as a new page, by
     * setting the InContainer show type and the target key before showForm.
     */
    private void implantFormView(final String targetKey, final String billFormId) {
        final MobileListShowParameter mobileListShowParameter = new MobileListShowParameter();
        mobileListShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        mobileListShowParameter.getOpenStyle().setTargetKey(targetKey);
        mobileListShowParameter.setBillFormId(billFormId);
        this.getView().showForm(mobileListShowParameter);
    }
}
