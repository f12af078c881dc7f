/*
 * A form plugin for a two-label card that switches between "hers_ability_detail" and
 * "hers_ability_radar". Before data binding it shows the detail page in the "content" panel. A
 * click on either label fills a PantalresumeLabelInfo with both label keys, localized names and
 * page keys, then passes it with the view to PantalresumePageSwitchUtil.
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
 * @Description：能力模型明细与雷达图展示界面
 */
public class CompetencymodelCarPlugin extends HRDynamicFormBasePlugin {

    /**
     * The label keys are the same strings as in CollaborativeWorkCarPlugin, so the form must name
     * its label controls this way.
     */
    private static final String KEY_FIRST_LABEL = "lblcollaborative";
    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 给标签控件绑定点击事件监听
        this.addClickListeners(new String[]{KEY_FIRST_LABEL});
        // Both labels must be registered, or click() misses the label left out.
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
        // Must match the page-one page and panel keys set in setLabelInfo.
        PantalresumePageSwitchUtil.showPage("hers_ability_detail", "content", this.getView());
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
        // Keys other than the two labels do nothing.
        if (HRStringUtils.equals(key, KEY_FIRST_LABEL) || HRStringUtils.equals(key, KEY_SECOND_LABEL)) {
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            // Only the field key varies with the clicked label; everything else is the same on
            // every click.
            pantalresumeLabelInfo.setFieldKey(key);
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            pantalresumeLabelInfo.setLabelOneName(ResManager.loadKDString("明细", "CompetencymodelCarPlugin_0",
                    "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo.setLabelTwoName(ResManager.loadKDString("雷达图", "CompetencymodelCarPlugin_1",
                    "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setShowPageKeyOne("hers_ability_detail");
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            // Only page one gets a panel key here.
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_ability_radar");
            PantalresumePageSwitchUtil.setLabelInfo(this.getView(), pantalresumeLabelInfo);
        }
    }

}
