/*
 * When the form binds data, it embeds the related "hers_empprojectexp_rp" page into a container of
 * this view, using PageImplantHelper.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

public class DepprojectexpRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        // 在容器中展示关联页面插件
        PageImplantHelper.showRelatedPageInContainer("hers_empprojectexp_rp", view);
    }

}
