/*
 * Hosts a container form with two clickable labels for the monthly and yearly attendance views.
 * Before binding, it shows the hers_attendance_mth page in the content panel. A click on either
 * label fills the shared PantalresumeLabelInfo instance with both label keys, their localized
 * names and their target pages, then passes it to PantalresumePageSwitchUtil.setLabelInfo.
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
 * @Description: 节假日考勤数据详细信息
 */
public class HolidayattendanceCarPlugin extends HRDynamicFormBasePlugin {
    private static final String KEY_FIRST_LABEL = "lblcollaborative";
    private static final String KEY_SECOND_LABEL = "lblimpress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both labels must be registered so that click receives them; each call registers one key.
        addClickListeners(new String[] {KEY_FIRST_LABEL});
        addClickListeners(new String[] {KEY_SECOND_LABEL});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultPage();
    }

    /**
     * 设置页面界面显示内容
     */
    private void setDefaultPage() {
        PantalresumePageSwitchUtil.showPage("hers_attendance_mth", "content", getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every click source is cast to Control; setLabelInfo ignores keys other than the two
        // labels.
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // 标签切换
        setLabelInfo(key);
    }

    /**
     * 标签切换方法
     */
    private void setLabelInfo(String key) {
        if(HRStringUtils.equals(key, KEY_SECOND_LABEL) || HRStringUtils.equals(key, KEY_FIRST_LABEL)) {
            PantalresumeLabelInfo pantalresumeLabelInfo = PantalresumeLabelInfo.getInstance();
            // The clicked key is stored, while the settings for both labels that follow are the
            // same whichever label was clicked.
            pantalresumeLabelInfo.setFieldKey(key);
            // 第一个标签属性
            pantalresumeLabelInfo.setLabelKeyOne(KEY_FIRST_LABEL);
            // ResManager loads each name by resource id, with the Chinese text as the default.
            pantalresumeLabelInfo.setLabelOneName(
                    ResManager.loadKDString("月度", "HolidayattendanceCarPlugin_0", "hr-hers-formplugin", new Object[0]));
            // 第二个标签属性
            pantalresumeLabelInfo.setLabelKeyTwo(KEY_SECOND_LABEL);
            pantalresumeLabelInfo.setLabelTwoName(
                    ResManager.loadKDString("年度", "HolidayattendanceCarPlugin_1", "hr-hers-formplugin", new Object[0]));
            // 第一个标签打开的页面
            pantalresumeLabelInfo.setShowPageKeyOne("hers_attendance_mth");
            pantalresumeLabelInfo.setShowPagePanelKeyOne("content");
            // 第二个标签打开的页面
            pantalresumeLabelInfo.setShowPageKeyTwo("hers_attendance_year");
            PantalresumePageSwitchUtil.setLabelInfo(getView(), pantalresumeLabelInfo);
        }
    }
}
