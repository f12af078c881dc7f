/*
 * Before binding data, shows a page inside the content container, chosen from this view's entity
 * id with "card" removed.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

/**
 * @Description:工作表 员工人才档案页面，展示员工档案信息
 */
public class ShowGridContainerCardPlugin extends HRDynamicFormBasePlugin {
	public static final String CONTENT = "content";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		String entityId= getView().getEntityId();
		setDefaultPage(entityId);
	}

	private void setDefaultPage(String entityId){
		// String.replace removes every occurrence of "card", not only a trailing one; the result
		// is the page key passed to showPage.
		String newEntityId = entityId.replace("card","");
		PantalresumePageSwitchUtil.showPage(newEntityId,CONTENT,getView());

	}
}
