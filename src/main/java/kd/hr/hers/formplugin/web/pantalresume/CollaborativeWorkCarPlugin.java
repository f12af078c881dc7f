/*
 * A form plugin for a two-label card that switches between the pages "hers_collaborative" and
 * "hers_impression". Before data binding it shows the first page in the "content" panel. A click
 * on either label fills a PantalresumeLabelInfo with both label keys, their localized names and
 * both page keys, then passes it with the view to PantalresumePageSwitchUtil.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumeLabelInfo;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

/**
 * @Description：数字人档-协作与印象中间展示界面
 */
public class CollaborativeWorkCarPlugin extends HRDynamicFormBasePlugin {

    /**
     * Passed as label one in setLabelInfo and paired there with page one, hers_collaborative.
     */
    private static final String KEY_FIRST_LABEL = "lblcollaborative";
    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 给标签控件绑定点击事件监听
        this.addClickListeners(new String[]{KEY_FIRST_LABEL});
        // Both labels must be registered here, or click() never receives events from the one left
        // out.
        this.addClickListeners(new String[]{KEY_SECOND_LABEL});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置默认卡片显示第一个
        setDefaultPage();
    }

    /**
     * 设置默认卡片显示第一个
     */
    private void setDefaultPage(){
        // These page and panel keys match showPageKeyOne and showPagePanelKeyOne in setLabelInfo,
        // so keep the two places in step.
        PantalresumePageSwitchUtil.showPage("hers_collaborative", "content", this.getView());
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        setLabelInfo(key);
    }

    /**
     * 给标签设值
     * @param key 标签key值
     */
    private void setLabelInfo(String key){
        // Any other clicked key falls through, so nothing is sent to the page-switch utility.
        if (HRStringUtils.equals(key, KEY_FIRST_LABEL) || HRStringUtils.equals(key, KEY_SECOND_LABEL)) {
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            // Only the field key depends on which label was clicked; the keys, names and pages of
            // both labels are filled in full on every click.
            pantalresumeLabelInfo.setFieldKey(key);
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            pantalresumeLabelInfo.setLabelOneName(ResManager.loadKDString("协作", "CollaborativeWorkCarPlugin_0",
                    "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo.setLabelTwoName(ResManager.loadKDString("印象", "CollaborativeWorkCarPlugin_1",
                    "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setShowPageKeyOne("hers_collaborative");
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            // Page two gets no panel key; only page one has one set.
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_impression");
            PantalresumePageSwitchUtil.setLabelInfo(this.getView(), pantalresumeLabelInfo);
        }
    }

}
