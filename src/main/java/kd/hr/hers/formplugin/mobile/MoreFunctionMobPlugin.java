/*
 * Handles the more-functions menu of a mobile personal page. The quit menu hands the current view
 * to QuitMobileHelper to start a resignation application, and any other clicked key containing
 * menu opens the hr_appdisable form with a localized message. The certificate menu has no case of
 * its own, so it takes that default route.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hers.business.quit.mob.QuitMobileHelper;

/**
 * 移动端员工个人中心-更多事宜
 * 离职申请
 **/
public class MoreFunctionMobPlugin extends AbstractMobFormPlugin {
    private final static String MENU_QUIT = "menuquit";

    private final static String MENU_CERTIFICATE = "menucertificate";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(MENU_QUIT);

        // 证明消息对接
        addClickListeners(MENU_CERTIFICATE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case MENU_QUIT:
                QuitMobileHelper.getInstance().enterQuitApply(this.getView());
                break;
            default:
                // Keys without the text menu are ignored, so only menu items lead to the
                // hr_appdisable page.
                if (key.contains("menu")) {
                    FormModel mainPageModel = new FormModel("hr_appdisable", ResManager.loadKDString("\u529f\u80fd\u672a\u5f00\u653e", "MoreFunctionMobPlugin_0", "hr-hers-formplugin", new Object[0]), "5");
                    HRShowPageUtils.showPage(mainPageModel, this);
                }
                break;
        }

    }

}
