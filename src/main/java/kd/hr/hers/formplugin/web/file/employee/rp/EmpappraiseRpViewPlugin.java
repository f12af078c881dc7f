/*
 * After data is bound, embeds the hers_empappraise_rp page into this form's container through
 * PageImplantHelper.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 人员画像动态表单插件
 */
public class EmpappraiseRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PageImplantHelper.showRelatedPageInContainer("hers_empappraise_rp", getView());
    }
}
