/*
 * Embeds the skill evaluation page hers_proskillevaluate_rp in this view before data binds and
 * reads the current person id from the custom param currentObjectPKId.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 技能评价视图插件
 */
public class PerSkillEvaluRpViewPlugin extends HRDynamicFormBasePlugin {

    public static final String PAGE_PERSKILLEVALU_RP = "hers_proskillevaluate_rp";
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        PageImplantHelper.showRelatedPageInContainer("hers_proskillevaluate_rp", view);
        // The id is read as a String from the same param key that PerRewPnmRecordRpList uses for
        // its person filter.
        String personId = (String) this.getView().getFormShowParameter().
                getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId",personId);
    }
}
