/*
 * Embeds the third-party certification page in this form's container during beforeBindData, using
 * PageImplantHelper and the page key constant.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 第三方认证页面加载插件类
 */

public class PerExtCertifyRpViewPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Form key of the embedded certification page, passed to PageImplantHelper along with this
	 * view.
	 */
	public static final String PAGE_PEREXTCERTIFY_RP = "hers_perextcertify_rp";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 获取当前视图
		IFormView view = this.getView();
		// 加载第三方认证页面
		PageImplantHelper.showRelatedPageInContainer(PAGE_PEREXTCERTIFY_RP,view);
		// 获取人员作为参数
		String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		ListShowParameter formShowParameter = new ListShowParameter();
		formShowParameter.setCustomParam("currentObjectPKId",personId);
	}
}
