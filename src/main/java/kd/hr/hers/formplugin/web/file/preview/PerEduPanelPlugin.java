/*
 * After binding, embeds the education-history list card (hers_pereduhis_pv) for the current person
 * into edupreviewpanel. It then decides whether that panel or the "no data" flex is visible. Both
 * steps read the person id from the currentObjectPKId custom parameter.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.file.preview.util.EmpFilePreviewShowFormUtils;

/**
 * 个人档案预览学习经历面板
 */
public class PerEduPanelPlugin extends HRDynamicFormBasePlugin {
    private static final String FLEX_NODATA = "flexnodata";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The card is embedded first, even when the person has no records, and is hidden by the
        // next call in that case.
        this.showPerEduPage();
        this.setPanelVisible();
    }

    /**
     * 面板预览区可见性设置
     */
    private void setPanelVisible() {
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        //学习经历数据存在，面板预览区可见，否则不可见，显示暂无数据
        boolean isExists = (new HRBaseServiceHelper("hers_pereduhis_pv")).isExists(new QFilter("person", "=", personId));
        if (isExists) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"edupreviewpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnodata"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"edupreviewpanel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnodata"});
        }
    }

    /**
     * 将学习经历预览列表模板指定到学习经历面板中的flex容器中
     **/
    private void showPerEduPage() {
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        EmpFilePreviewShowFormUtils.showListCard("edupreviewpanel", "hers_pereduhis_pv", personId, this.getView());
    }
}
