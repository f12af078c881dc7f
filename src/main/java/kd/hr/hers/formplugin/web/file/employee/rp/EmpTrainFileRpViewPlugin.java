/*
 * Before data binds, embeds the page named by PAGE_TRAINFILE_RP into this form's container through
 * PageImplantHelper, and reads the "currentObjectPKId" person id from the show parameter.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 培训信息主动态表单插件
 */
public class EmpTrainFileRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Public page key handed to PageImplantHelper when the form binds.
     */
    public static final String PAGE_TRAINFILE_RP = "hers_trainfile_rp";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        PageImplantHelper.showRelatedPageInContainer(PAGE_TRAINFILE_RP, view);
        // 通过FormShowParameter获取父单据编辑页面传过来的人员标识id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId", personId);
    }
}
