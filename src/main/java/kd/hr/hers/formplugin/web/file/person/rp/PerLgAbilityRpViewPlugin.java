/*
 * Embeds the language ability list page "hers_perlgability_rp" into this form's container before
 * data is bound, and reads the person id from the form's "currentObjectPKId" custom parameter.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @description: 人员语言表单
 */
public class PerLgAbilityRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Mounting happens in beforeBindData, so the embedded list is already in place when the
        // form binds its data.
        IFormView view = this.getView();
        //挂载页面
        PageImplantHelper.showRelatedPageInContainer("hers_perlgability_rp", view);
        // 获取人员id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        // 将主页面 编号放过去
        formShowParameter.setCustomParam("currentObjectPKId", personId);
    }

}
