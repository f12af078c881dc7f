/*
 * After data binding, embeds the related page "hers_pereducationexp_rp" into this form through
 * PageImplantHelper, so the education list appears inside this view.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.control.events.ClickListener;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * hr-hers-formplugin
 * 教育经历-查看单据视图
 */
public class PersonEduRpViewPlugin extends HRDynamicFormBasePlugin implements ClickListener {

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
     * 教育经历信息展示
     */
    public void showEduInfo() {
        // The page key must match the education list entity shown here.
        PageImplantHelper.showRelatedPageInContainer("hers_pereducationexp_rp",getView());
    }
}
