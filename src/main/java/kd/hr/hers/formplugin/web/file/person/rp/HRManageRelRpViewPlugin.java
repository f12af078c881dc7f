/*
 * Shows the related management-relationship page in this form's container once data binding has
 * finished, using PageImplantHelper.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 管理关系页面加载插件类
 */

public class HRManageRelRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * 数据绑定后，在容器中加载管理关系页面
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // The base handler runs first, then the page key hers_hrmanagerel_rp is handed to the
        // helper together with this view.
        super.afterBindData(e);
        // 加载tab页面
        PageImplantHelper.showRelatedPageInContainer("hers_hrmanagerel_rp", getView());

    }
}
