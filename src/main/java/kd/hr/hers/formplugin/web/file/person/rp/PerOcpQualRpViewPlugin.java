/*
 * Embeds the occupational qualification page named by PAGE_PEROCPQUAL_RP into this form's
 * container before data is bound, and reads the person id from the form's "currentObjectPKId"
 * custom parameter.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @description: 人员附加-职业资格编辑插件
 */
public class PerOcpQualRpViewPlugin extends HRDynamicFormBasePlugin {
    public static final String PAGE_PEROCPQUAL_RP = "hers_perocpqual_rp";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Mounting happens in beforeBindData, so the embedded page is already placed when this
        // form binds its data.
        IFormView view = this.getView();
        //挂载页面
        PageImplantHelper.showRelatedPageInContainer(PAGE_PEROCPQUAL_RP, view);
        // 获取人员id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        // 将主页面 编号放过去
        formShowParameter.setCustomParam("currentObjectPKId", personId);
    }

}
