/*
 * Landing page for resignation basic data, where four pairs of image and label controls each open
 * one base-data list in a new main tab. registerListener subscribes all eight control keys, and
 * click maps the clicked key to a list form id. clickPageJump then builds and shows that list. The
 * image and label of a pair share one case, so clicking either one opens the same list.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * @Description 离职基础数据展示
 */
public class QuitBasicDataPlugin extends AbstractFormPlugin {

    /**
     * Each image/label key here must be registered in registerListener and matched in click; a key
     * that is registered but not listed in the switch falls to default and does nothing.
     */
    private static final String IMG_QUIT_REASON_TYPE = "iquitreason";
    private static final String LBL_QUIT_REASON_TYPE = "lquitreason";
    private static final String IMG_QUIT_TYPE_TYPE = "iquittype";
    private static final String LBL_QUIT_TYPE_TYPE = "lquittype";
    private static final String IMG_QUIT_LINK_TYPE = "iquitlink";
    private static final String LBL_QUIT_LINK_TYPE = "lquitlink";
    private static final String IMG_QUIT_PROCEDURE = "iquitprocedure";
    private static final String LBL_QUIT_PROCEDURE = "lquitprocedure";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册Click事件监听
        this.addClickListeners(new String[] {IMG_QUIT_REASON_TYPE,LBL_QUIT_REASON_TYPE});
        this.addClickListeners(new String[] {IMG_QUIT_TYPE_TYPE,LBL_QUIT_TYPE_TYPE});
        this.addClickListeners(new String[]{IMG_QUIT_LINK_TYPE,LBL_QUIT_LINK_TYPE});
        this.addClickListeners(new String[]{IMG_QUIT_PROCEDURE,LBL_QUIT_PROCEDURE});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is the clicked control, and its key alone decides which list opens.
        Control control = (Control) evt.getSource();
        // 判断ID
        switch (control.getKey()) {
            case IMG_QUIT_REASON_TYPE:
            case LBL_QUIT_REASON_TYPE:
                clickPageJump("hpbs_quitreason");
                break;
            case IMG_QUIT_TYPE_TYPE:
            case LBL_QUIT_TYPE_TYPE:
                clickPageJump("hpbs_quittype");
                break;
            case IMG_QUIT_LINK_TYPE:
            case LBL_QUIT_LINK_TYPE:
                clickPageJump("hpbs_quitlink");
                break;
            case IMG_QUIT_PROCEDURE:
            case LBL_QUIT_PROCEDURE:
                clickPageJump("hpbs_quitprocedure");
                break;
            default:
                break;
        }
    }

    private void clickPageJump(String pageKey){
        // A ListShowParameter is used, so pageKey is shown as a list of records rather than a
        // single bill.
        ListShowParameter listShowParameter = new ListShowParameter();
        // billFormId赋值所需加载的视图（列表或单据）
        listShowParameter.setBillFormId(pageKey);
        // 设置打开方式
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 加载页面视图
        getView().showForm(listShowParameter);
    }
}
