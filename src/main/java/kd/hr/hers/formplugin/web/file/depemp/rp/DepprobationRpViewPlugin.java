/*
 * Embeds the hers_empprobation_rp page in this form's container once data is bound, through
 * showEduInfo; initialize only defers to the base class.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 受控组织关联菜单试用期经历动态表单插件
 */
public class DepprobationRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.showEduInfo();
    }

    /**
     * 在容器中显示试用期经历明细信息
     */
    public void showEduInfo() {
        // Runs after every afterBindData call, so the embedded page is shown again on each
        // binding.
        PageImplantHelper.showRelatedPageInContainer("hers_empprobation_rp", this.getView());
    }

}
