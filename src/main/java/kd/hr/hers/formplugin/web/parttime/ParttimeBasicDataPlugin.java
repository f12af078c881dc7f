/*
 * Opens the part-time reason list in a new main-page tab when its image or caption is clicked on
 * the basic-data page. Both controls are registered for clicks and share one handler.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * @description 兼职基础资料插件，点击跳转兼职原因列表
 */
public class ParttimeBasicDataPlugin extends AbstractFormPlugin {

    /**
     * 兼职原因图片
     */
    private static final String IMG_PARTTIME_REASON = "imgparttimereason";
    /**
     * 兼职原因文字
     */
    private static final String LBL_PARTTIME_REASON = "lblparttimereason";

    /**
     * 兼职原因单据标识
     */
    private static final String PAGE_HERS_PARTTIMEREASON = "hers_parttimereason";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The image and the caption are both clickable, so either one opens the same list.
        addClickListeners( IMG_PARTTIME_REASON, LBL_PARTTIME_REASON);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Both keys fall through to a single jump to the reason list; other keys are ignored.
        switch (key) {
            case IMG_PARTTIME_REASON:
            case LBL_PARTTIME_REASON:
                clickPageJump(PAGE_HERS_PARTTIMEREASON);
                break;
            default:
                break;
        }
    }


    private void clickPageJump(String pageKey) {

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageKey);
        // The list opens as a new tab in the main window rather than as a dialog.
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage); // 主界面打开
        this.getView().showForm(listShowParameter);

    }
}
