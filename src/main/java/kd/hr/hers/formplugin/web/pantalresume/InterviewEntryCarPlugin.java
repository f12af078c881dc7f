/*
 * Drives the interview entry card. On binding it loads the hers_overview page into the content
 * panel. A click on either of its two tab labels fills the object from
 * PantalresumeLabelInfo.getInstance with both label keys, their captions and target pages, then
 * passes it to PantalresumePageSwitchUtil.setLabelInfo to switch tabs.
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
 * 面试入口动态表单插件
 */
public class InterviewEntryCarPlugin extends HRDynamicFormBasePlugin {

    private static final String KEY_FIRST_LABEL = "lblcollaborative";

    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { KEY_FIRST_LABEL });
        this.addClickListeners(new String[] { KEY_SECOND_LABEL });
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultPage();

    }

    private void setDefaultPage() {
        // The overview page is the tab shown before any label is clicked.
        PantalresumePageSwitchUtil.showPage("hers_overview", "content", this.getView());

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 页签点击切换
        setLabelInfo(key);

    }

    private void setLabelInfo(String key) {
        // Only the two tab labels are handled. fieldKey records which one was clicked, while every
        // other setting is the same for either label.
        if (HRStringUtils.equals(key, KEY_FIRST_LABEL) || HRStringUtils.equals(key, KEY_SECOND_LABEL)) {
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            pantalresumeLabelInfo.setFieldKey(key);
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            pantalresumeLabelInfo
                .setLabelOneName(ResManager.loadKDString("总览", "InterviewEntryCarPlugin_0", "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo
                .setLabelTwoName(ResManager.loadKDString("面试评价", "InterviewEntryCarPlugin_1", "hr-hers-formplugin", new Object[0]));
            pantalresumeLabelInfo.setShowPageKeyOne("hers_overview");
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_interviewappraisal");
            PantalresumePageSwitchUtil.setLabelInfo(this.getView(), pantalresumeLabelInfo);
        }

    }
}
