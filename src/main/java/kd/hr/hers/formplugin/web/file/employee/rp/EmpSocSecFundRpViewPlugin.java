/*
 * Embeds the social-security and housing-fund list page, named by PAGE_SOCSECFUND_RP, in a
 * container of this form before data binding, through PageImplantHelper. It then reads the person
 * id from the "currentObjectPKId" custom parameter.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 社保公积金 Model 动态插件
 */
public class EmpSocSecFundRpViewPlugin extends HRDynamicFormBasePlugin {

    public static final String PAGE_SOCSECFUND_RP = "hers_socsecfund_rp";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        PageImplantHelper.showRelatedPageInContainer(PAGE_SOCSECFUND_RP, view);
        // 获取档案pkid
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId",personId);
    }
}
