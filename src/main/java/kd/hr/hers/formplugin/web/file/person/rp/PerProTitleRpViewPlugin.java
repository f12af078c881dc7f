/*
 * Embeds the hers_perprotitle_rp page in this tab's container during beforeBindData. It then reads
 * the person id passed to the tab in the currentObjectPKId custom parameter.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 专业技术任职资格tab对应的插件
 */
public class PerProTitleRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Form key of the embedded page, passed to PageImplantHelper.showRelatedPageInContainer.
     */
    public static final String PAGE_PERPROTITLE_RP = "hers_perprotitle_rp";

    /**
     * 填充实现单据
     * @param e the BeforeBindDataEventevent.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The base-class binding runs first, and then the page is placed into this view.
        IFormView view = this.getView();
        // 实现专业任职资格监控页面
        PageImplantHelper.showRelatedPageInContainer(PAGE_PERPROTITLE_RP, view);
        // 获取传过来的参数
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId", personId);
    }

}
