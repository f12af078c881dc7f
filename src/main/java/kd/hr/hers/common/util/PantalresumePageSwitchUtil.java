/*
 * Switches between the two tabs of a resume card. setLabelInfo picks the selected tab from the
 * clicked key and recolours both tab labels by pushing new label metadata to the view. It then
 * opens the chosen tab's page in a container through showPage. Both tabs show their pages in one
 * panel, the first tab's, so each switch replaces what the panel held.
 */
package kd.hr.hers.common.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 个人简历卡片的页签切换
 */
public class PantalresumePageSwitchUtil {

    /**
     * 选中页签的字体颜色
     */
    private static final String COLOR_SELECTED = "#276FF5";

    /**
     * 未选中页签的字体颜色
     */
    private static final String COLOR_UNSELECTED = "#666666";

    private PantalresumePageSwitchUtil() {
    }

    /**
     * 在容器中打开页面
     *
     * @param formId    页面标识
     * @param targetKey 容器标识
     * @param view      当前视图
     */
    public static void showPage(String formId, String targetKey, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // InContainer with a target key embeds the page in that control instead of opening it as a
        // separate form.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(parameter);
    }

    /**
     * 切换页签：点击的页签显示为选中、另一个为未选中，两个页签共用第一个页签的容器，打开点击页签的页面
     *
     * @param view      当前视图
     * @param labelInfo 页签信息
     */
    public static void setLabelInfo(IFormView view, PantalresumeLabelInfo labelInfo) {
        // An exact match with the first key selects the first tab; a click on any other key, even
        // one that names neither tab, selects the second.
        boolean isOne = HRStringUtils.equals(labelInfo.getFieldKey(), labelInfo.getLabelKeyOne());
        updateLabel(view, labelInfo.getLabelKeyOne(), labelInfo.getLabelOneName(), isOne);
        updateLabel(view, labelInfo.getLabelKeyTwo(), labelInfo.getLabelTwoName(), !isOne);
        String pageKey = isOne ? labelInfo.getShowPageKeyOne() : labelInfo.getShowPageKeyTwo();
        showPage(pageKey, labelInfo.getShowPagePanelKeyOne(), view);
    }

    private static void updateLabel(IFormView view, String key, String name, boolean selected) {
        // A fresh LabelAp carries only the key, the optional name and the colour to apply.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        // A tab without a given name keeps the text it was designed with.
        if (name != null) {
            labelAp.setName(new LocaleString(name));
        }
        labelAp.setForeColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        // The same key addresses the control in the metadata and in the update call, so the two
        // must match.
        view.updateControlMetadata(key, labelAp.createControl());
    }
}
