/*
 * Fills the txtworksum field of a new mobile bill with the string passed in the "message" custom
 * parameter, so the card shows the text handed in by the form that opened it.
 */
package kd.hr.hers.formplugin.mobile.reg;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;

/**
 * Description 工作总结普通卡片插件
 */
public class RegWorkSumPlugin extends AbstractMobBillPlugIn {

	private static final String TXT_WORKSUM = "txtworksum";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		//回显数据
		String workSum = (String) this.getView().getFormShowParameter().getCustomParam("message");
		this.getView().getModel().setValue(TXT_WORKSUM, workSum);
	}


}
