/*
 * Before data binding, takes this card form's entity id, strips card from it and shows the
 * resulting page in the content area of this view.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

public class ShowGridContainerApCarPlugin extends HRDynamicFormBasePlugin {
    public final static String CONTENT = "content";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String entityId = this.getView().getEntityId();
        setDefaultPage(entityId);
    }

    /**
     * 去掉卡片页面标识中的card，得到要在内容区显示的页面
     * @param entityId
     */
    private void setDefaultPage(String entityId) {
        // replace removes every occurrence of card, not only a trailing one: an id such as xcard
        // becomes x.
        String newEntityId = entityId.replace("card", "");
        PantalresumePageSwitchUtil.showPage(newEntityId, CONTENT, this.getView());
    }
}
