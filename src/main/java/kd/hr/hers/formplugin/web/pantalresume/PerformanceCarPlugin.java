/*
 * Hosts the performance card with two clickable tab labels, "overview" and "detail". On bind it
 * shows "hers_perf_overview" in the panel "content". A click on either label fills a
 * PantalresumeLabelInfo with both tabs' keys, localised names and target pages, then passes it
 * with the view to PantalresumePageSwitchUtil.setLabelInfo.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumeLabelInfo;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

public class PerformanceCarPlugin extends HRDynamicFormBasePlugin {

    /**
     * These label keys are the same as the ones the learning-skills card uses. Each card resolves
     * them against its own view.
     */
    private static final String KEY_FIRST_LABEL = "lblcollaborative";
    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both labels must be registered here, or their clicks never reach click.
        this.addClickListeners(KEY_FIRST_LABEL);
        this.addClickListeners(KEY_SECOND_LABEL);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultPage();
    }

    /**
     * 设置默认页面
     */
    private void setDefaultPage() {
        // This page key must match the one given to the first tab in setLabelInfo, so the initial
        // view and the first tab agree.
        PantalresumePageSwitchUtil.showPage("hers_perf_overview", "content", this.getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source is cast to Control and its key decides what happens. Any control registered
        // for clicks reaches this method.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        setLabelInfo(key);
    }

    private void setLabelInfo(String key) {
        // Only the two tab labels are handled. The clicked key is stored as the field key so the
        // switch utility can tell which tab was chosen.
        if (HRStringUtils.equals(key, KEY_SECOND_LABEL) || HRStringUtils.equals(key, KEY_FIRST_LABEL)) {
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            //区块
            pantalresumeLabelInfo.setFieldKey(key);
            //标签1
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            pantalresumeLabelInfo.setLabelOneName(ResManager.loadKDString("总览", "PerformanceCarPlugin_0", "hr-hers-formplugin", new Object[0]));
            //标签2
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo.setLabelTwoName(ResManager.loadKDString("明细", "PerformanceCarPlugin_1", "hr-hers-formplugin", new Object[0]));
            //标签1内容
            pantalresumeLabelInfo.setShowPageKeyOne("hers_perf_overview");
            // Only the first tab gets a target panel key, "content". The detail tab sets its page
            // key alone.
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            //标签2内容
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_perf_detail");
            PantalresumePageSwitchUtil.setLabelInfo(this.getView(), pantalresumeLabelInfo);
        }
    }
}
