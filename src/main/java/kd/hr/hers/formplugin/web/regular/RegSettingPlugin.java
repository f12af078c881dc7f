/*
 * Turns four image and label pairs on a settings form into links, so clicking either control of a
 * pair opens the matching list page in a new main tab. registerListener subscribes all eight keys,
 * click maps each pair to a form id, and clickPageJump opens that form as a list.
 */
package kd.hr.hers.formplugin.web.regular;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 系统设置控制
 */
public class RegSettingPlugin extends AbstractFormPlugin {

    // 测试类型控制
    private static final String IMG_REG_EXAM_TYPE = "iregexamtype";
    private static final String LBL_REG_EXAM_TYPE = "lregexamtype";

    // 测试主题控制
    private static final String IMG_REG_EXAM_TOPIC = "iregexamtopic";
    private static final String LBL_REG_EXAM_TOPIC = "lregexamtopic";

    // 测试模型控制
    private static final String IMG_REG_EXAM_MODEL = "iregexammodel";
    private static final String LBL_REG_EXAM_MODEL = "lregexammodel";

    // 测试类别控制
    private static final String IMG_REG_CATEGORY = "iregcategory";
    private static final String LBL_REG_CATEGORY = "lregcategory";

    // 监听
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both the image and the label of each pair are registered, so either control of the pair
        // responds to clicks.
        this.addClickListeners(new String[]{IMG_REG_EXAM_TYPE, LBL_REG_EXAM_TYPE});
        this.addClickListeners(new String[]{IMG_REG_EXAM_TOPIC, LBL_REG_EXAM_TOPIC});
        this.addClickListeners(new String[]{IMG_REG_EXAM_MODEL, LBL_REG_EXAM_MODEL});
        this.addClickListeners(new String[]{IMG_REG_CATEGORY, LBL_REG_CATEGORY});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 事件
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Pairs are matched by key. The topic pair opens hers_regexamitem and the model pair opens
        // hers_regtestmodel, so the page ids do not mirror the control keys. Any other key falls
        // to default and does nothing.
        switch (key) {
            case IMG_REG_EXAM_TYPE:
            case LBL_REG_EXAM_TYPE:
                this.clickPageJump("hers_regexamtype");
                break;
            case IMG_REG_EXAM_MODEL:
            case LBL_REG_EXAM_MODEL:
                this.clickPageJump("hers_regtestmodel");
                break;
            case IMG_REG_CATEGORY:
            case LBL_REG_CATEGORY:
                this.clickPageJump("hers_regcategory");
                break;
            case IMG_REG_EXAM_TOPIC:
            case LBL_REG_EXAM_TOPIC:
                this.clickPageJump("hers_regexamitem");
                break;
            default:
                break;
        }
    }

    /**
     * 打开页面
     *
     * @param pageKey 页面标识
     */
    private void clickPageJump(String pageKey) {
        // A new parameter is built on each call; the page key becomes the list's bill form id, and
        // the list is shown as a main new tab page.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }
}
