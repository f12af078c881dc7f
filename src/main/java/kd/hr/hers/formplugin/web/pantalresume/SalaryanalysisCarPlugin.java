/*
 * Runs a two-tab salary analysis card. Before binding, it shows the overview form in the content
 * panel, the same page the first tab points to. A click on either tab label fills the shared
 * PantalresumeLabelInfo with both tabs' keys, localized names and target pages. It then passes
 * that object to PantalresumePageSwitchUtil, which switches pages for this view.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumeLabelInfo;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

public class SalaryanalysisCarPlugin extends HRDynamicFormBasePlugin {
    private static final String KEY_FIRST_LABEL = "lblcollaborative";
    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both tab labels are registered, so click receives them; setLabelInfo ignores any other
        // key.
        this.addClickListeners(new String[]{"lblcollaborative"});
        this.addClickListeners(new String[]{"lblimpress"});
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);

        // 默认展示第一个标签绑定的页面
        this.setDefaultPage();
    }

    private void setDefaultPage(){
        // Uses the same page key and panel that the first tab sets in setLabelInfo, so the first
        // page shown matches the first tab.
        PantalresumePageSwitchUtil.showPage("hers_salary_overview", "content",getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Every click is passed on; only the two tab keys lead to a page switch.
        this.setLabelInfo(key);
    }

    private void setLabelInfo(String key) {
        // "总览" "调薪"标签
        if (HRStringUtils.equals(key, KEY_FIRST_LABEL) || HRStringUtils.equals(key, KEY_SECOND_LABEL)) {
            // Every field is set again on each click, so the object's earlier contents do not
            // matter. Only the first tab gets a panel key here.
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            pantalresumeLabelInfo.setFieldKey(key);
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            pantalresumeLabelInfo.setLabelOneName(ResManager.loadKDString("总览","SalaryanalysisCarPlugin_0","hr-hers-formplugin",new Object[0]));
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo.setLabelTwoName(ResManager.loadKDString("调薪","SalaryanalysisCarPlugin_1","hr-hers-formplugin",new Object[0]));
            pantalresumeLabelInfo.setShowPageKeyOne("hers_salary_overview");
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_salary_adj");
            PantalresumePageSwitchUtil.setLabelInfo(this.getView(), pantalresumeLabelInfo);
        }
    }
}
