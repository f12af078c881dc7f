/*
 * Hosts the commercial insurance page: after this form's data is bound, it embeds the page
 * "hers_perinsurance_rp" into the view through PageImplantHelper.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @description: 商业保险表单
 */
public class PerInsuranceRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //挂载页面
        showPerInsurance();
    }

    /**
     * 显示商业保险界面
     */
    public void showPerInsurance() {
        // This is called from afterBindData, so the view already exists when the related page is
        // placed in its container.
        PageImplantHelper.showRelatedPageInContainer("hers_perinsurance_rp", this.getView());
    }

}
