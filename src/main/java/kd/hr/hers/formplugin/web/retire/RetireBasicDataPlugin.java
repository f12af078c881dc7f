/*
 * Opens the list page of the matching retirement data form when one of three image and label pairs
 * is clicked. registerListener attaches the click listeners, click maps the clicked control's key
 * to a form id, and clickPageJump shows that form's list in a new main tab. A control only reaches
 * click if its key was registered in registerListener.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * @Description 退休基础数据的插件类
 */
public class RetireBasicDataPlugin extends AbstractFormPlugin {

    /**
     * 页面
     */
    private static final String PAGE_HERS_RETIREREASON = "hers_retirereason";
    private static final String PAGE_HERS_RETIRETYPE = "hers_retiretype";
    private static final String PAGE_HERS_RETIREENDREASON = "hers_retireendreason";

    /**
     * 退休原因
     */
    private static final String IMG_RETIRE_REASON = "iretirereason";
    private static final String LBL_RETIRE_REASON = "lblretirereason";

    /**
     * 退休类型
     */
    private static final String IMG_RETIRE_TYPE = "iretiretype";
    private static final String LBL_RETIRE_TYPE = "lblretiretype";

    /**
     * 退休终止原因
     */
    private static final String IMG_END_RETIRE_REASON = "iendretirereason";
    private static final String LBL_END_RETIRE_REASON = "lblendretirereason";

    /**
     * Both the image and its label are registered for each page so that clicking either one opens
     * the same list.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 退休原因页面跳转事件监听
        this.addClickListeners(IMG_RETIRE_REASON,LBL_RETIRE_REASON);
        // 退休类型页面跳转监听事件
        this.addClickListeners(IMG_RETIRE_TYPE,LBL_RETIRE_TYPE);
        // 退休终止原因页面跳转事件监听
        this.addClickListeners(IMG_END_RETIRE_REASON,LBL_END_RETIRE_REASON);

    }

    /**
     * 监听页面的点击事件
     */
    public void click(EventObject evt) {
        super.click(evt);

        // The event source is cast to Control, and its key alone picks the target page.
        Control control = (Control) evt.getSource();
        String sControl = control.getKey();

        switch (sControl){
            case IMG_RETIRE_REASON:
            case LBL_RETIRE_REASON:
                //打开退休原因页面
                clickPageJump(PAGE_HERS_RETIREREASON);
                break;
            case IMG_RETIRE_TYPE:
            case LBL_RETIRE_TYPE:
                //打开退休类型页面
                clickPageJump(PAGE_HERS_RETIRETYPE);
                break;
            case IMG_END_RETIRE_REASON:
            case LBL_END_RETIRE_REASON:
                //打开退休终止原因页面
                clickPageJump(PAGE_HERS_RETIREENDREASON);
                break;
            // Any other key that reaches here falls back to the retirement reason list, the same
            // page as the first case.
            default:
                clickPageJump(PAGE_HERS_RETIREREASON);
                break;

        }


    }

    /**
     * Builds a list parameter for the given form id and asks the view to show it as a new main tab
     * page; nothing is returned to this form.
     */
    private void clickPageJump(String pageKey) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);

    }
}
