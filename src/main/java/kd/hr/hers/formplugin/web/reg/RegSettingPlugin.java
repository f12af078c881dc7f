/*
 * Turns the regularization settings page into links: each of four icon-and-label pairs opens the
 * list of one configuration form (hers_regexamtype, hers_regexamitem, hers_regtestmodel or
 * hers_regcategory) in a new main tab. registerListener must run first so that clicks on those
 * controls reach click, which dispatches by control key to clickPageJump.
 */
package kd.hr.hers.formplugin.web.reg;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * @description: 转正设置，图标、文字点击事件跳转
 */
public class RegSettingPlugin extends AbstractFormPlugin {

    // 考评类别图标
    private static final String IMG_REG_EXAM_TYPE = "iregexamtype";
    // 考评类别文字
    private static final String LBL_REG_EXAM_TYPE = "lregexamtype";
    // 评分题目图标
    private static final String IMG_REG_EXAM_TOPIC = "iregexamtopic";
    // 评分题目文字
    private static final String LBL_REG_EXAM_TOPIC = "lregexamtopic";
    // 评分模型图标
    private static final String IMG_REG_EXAM_MODEL = "iregexammodel";
    // 评分模型文字
    private static final String LBL_REG_EXAM_MODEL = "lregexammodel";
    // 转正类别图标
    private static final String IMG_REG_CATEGORY = "iregcategory";
    // 转正类别文字
    private static final String LBL_REG_CATEGORY = "lregcategory";


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The icon and label of each pair are registered together, so either control leads to the
        // same list.
        this.addClickListeners(new String[]{IMG_REG_EXAM_TYPE, LBL_REG_EXAM_TYPE});
        this.addClickListeners(new String[]{IMG_REG_EXAM_TOPIC, LBL_REG_EXAM_TOPIC});
        this.addClickListeners(new String[]{IMG_REG_EXAM_MODEL, LBL_REG_EXAM_MODEL});
        this.addClickListeners(new String[]{IMG_REG_CATEGORY, LBL_REG_CATEGORY});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // Keys outside the four pairs fall to the default branch and open nothing.
        switch (control.getKey()){
            case IMG_REG_EXAM_TYPE:
            case LBL_REG_EXAM_TYPE:
                clickPageJump("hers_regexamtype");
                break;
            case IMG_REG_EXAM_MODEL:
            case LBL_REG_EXAM_MODEL:
                clickPageJump("hers_regtestmodel");
                break;
            case IMG_REG_CATEGORY:
            case LBL_REG_CATEGORY:
                clickPageJump("hers_regcategory");
                break;
            case IMG_REG_EXAM_TOPIC:
            case LBL_REG_EXAM_TOPIC:
                clickPageJump("hers_regexamitem");
                break;
            default:
                break;
        }
    }

    private void clickPageJump(String pageKey){
        ListShowParameter listShowParameter = new ListShowParameter();
        // The key is set as the bill form id, so the target opens as that form's list rather than
        // a single record.
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(listShowParameter);
    }
}
