/*
 * After the view's data is bound, embeds the related-page form hers_perworkexp_rp into this view
 * through PageImplantHelper; no state is kept.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @desc 工作经历查看我的opview界面插件
 */
public class PerWorkExpRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PageImplantHelper.showRelatedPageInContainer("hers_perworkexp_rp", this.getView());
    }
}
