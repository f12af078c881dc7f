/*
 * After binding, hides the content panel and shows the empty-state panel when the bound contract
 * number is null or empty.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * <p>查看合同信息：隐藏合同基本信息页面</p>
 * <p>判断合同信息的合同编号字段</p>
 * <p>若合同编号为空，隐藏合同基本信息页面，展示空状态
 */
public class EmpContractPreviewEdit extends HRDataBaseEdit {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setPanelVisible();
	}

	/**
	 * 设置面板可见性
	 */
	private void setPanelVisible(){
		// Hidden first so that a filled contract number leaves only the content panel visible.
		getView().setVisible(false, "flexnodata");
		Object contractNumber = getModel().getValue("contractnumber");
		if (contractNumber == null || HRStringUtils.isEmpty(contractNumber.toString())) {
			getView().setVisible(false, "conentpanel");
			getView().setVisible(true, "flexnodata");
		}
	}
}
