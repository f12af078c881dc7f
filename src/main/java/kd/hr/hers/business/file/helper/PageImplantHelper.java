package kd.hr.hers.business.file.helper;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 关联页面嵌入帮助类
 */
public class PageImplantHelper {

    /**
     * 嵌入关联页面的容器
     */
    public static final String CONTAINER = "flexpanelap";

    private PageImplantHelper() {
    }

    /**
     * 在查看页面的容器中显示关联页面
     * The page opens in the view's container (flexpanelap) with the view's own parameters, in the
     * manner its related-panel setting gives (hbss_relatepanelset.pagetype 1: base data, 2: list of the
     * rows of the view's person (currentObjectPKId) only, otherwise a form).
     *
     * @param formId 关联页面标识
     * @param view   查看页面
     */
    public static void showRelatedPageInContainer(String formId, IFormView view) {
        DynamicObject panelSet = new HRBaseServiceHelper("hbss_relatepanelset").queryOriginalOne("pagetype",
                new QFilter[]{new QFilter("pageinfo", "=", formId)});
        String pageType = panelSet == null ? null : panelSet.getString("pagetype");
        FormShowParameter showParameter;
        if ("2".equals(pageType)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId(formId);
            Object personId = view.getFormShowParameter().getCustomParam("currentObjectPKId");
            listShowParameter.getListFilterParameter()
                    .setFilter(new QFilter("person", "=", Long.valueOf(String.valueOf(personId))));
            showParameter = listShowParameter;
        } else {
            showParameter = "1".equals(pageType) ? new BaseShowParameter() : new FormShowParameter();
            showParameter.setFormId(formId);
        }
        showParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(CONTAINER);
        view.showForm(showParameter);
    }
}
