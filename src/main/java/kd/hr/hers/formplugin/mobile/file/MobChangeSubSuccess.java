/*
 * Shows the page displayed after a file change succeeds, with two buttons that lead onward. Each
 * click builds a floating mobile form for the same person ID this page received, then closes this
 * page. The back button opens hers_mobmyfilemain, and the view button opens hers_mobchginfohandle
 * with the "auditstatus" parameter set to "B".
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * @Description 档案中心-移动端档案变更成功页面
 */
public class MobChangeSubSuccess extends AbstractMobFormPlugin {
    private static final String BTN_BACKMAIN = "btn_backmain";
    private static final String BTN_VIEWCHGBILL = "btn_viewchgbill";


    /**
     * 注册表单界面事件监听器
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_BACKMAIN, BTN_VIEWCHGBILL);
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 公共：获取人员ID，传递到返回主页面
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("person", personId);
        // Each of the two registered buttons sets its own target form ID.
        switch (key) {
            case BTN_BACKMAIN:
                showParameter.setFormId("hers_mobmyfilemain");
                break;
            case BTN_VIEWCHGBILL:
                showParameter.setFormId("hers_mobchginfohandle");
                // 传递审核状态作为过滤条件
                showParameter.setCustomParam("auditstatus", "B");
                break;
            default:
                break;
        }
        // The new form is shown before this page closes.
        this.getView().showForm(showParameter);
        this.getView().close();
    }
}
