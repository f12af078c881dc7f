/*
 * After the view's data is bound, embeds the related-page form hers_persocialrel_rp into this view
 * through PageImplantHelper; the plugin keeps no state.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @desc 成员关系查看我的opview界面插件
 */
public class PerSocialRelRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PageImplantHelper.showRelatedPageInContainer("hers_persocialrel_rp", this.getView());
    }
}
