/*
 * Shows a mobile check-result page whose image and two message labels come straight from custom
 * parameters keyed by the control keys. After binding, the bill button is hidden unless a "formId"
 * parameter is present. The go-back button delegates to TranIntentionMobCommon.showAppHomePage.
 * The bill button opens the form named by "formId", with the record in "pkId", as a floating page
 * in submit status.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class IntenBillCheckPlugin extends AbstractMobFormPlugin {
	
	/**
	 * Each key names both a control and the custom parameter that holds its value.
	 */
	private static final String IMAGEAP = "imageap";	
	private static final String LBLMESSAGEONE = "lblmessageone";
	private static final String LBLMESSAGETWO = "lblmessagetwo";
	
	private static final String BTN_GOBACK = "btngoback";	
	private static final String BTN_REBBILL = "btnrebbill";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {BTN_GOBACK,BTN_REBBILL});
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		updateControl();
		String formId = (String)getView().getFormShowParameter().getCustomParam("formId");
		// Hiding the button here keeps showBill from being reached without a form id to open.
		if (HRStringUtils.isEmpty(formId)) {
			getView().setVisible(Boolean.FALSE, new String[] {BTN_REBBILL});
		}
	}
	
	private void updateControl() {
		
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// All three values are cast to String; a missing one is passed on to its control as null.
		String imageUrl = (String) customParams.get(IMAGEAP);
		String lblmessageone = (String) customParams.get(LBLMESSAGEONE);
		String lblmessagetwo = (String) customParams.get(LBLMESSAGETWO);
		
		Image image = (Image) this.getControl(IMAGEAP);
		image.setUrl(imageUrl);		
		Label labelone = (Label) this.getControl(LBLMESSAGEONE);
		labelone.setText(lblmessageone);
		Label labeltwo = (Label) this.getControl(LBLMESSAGETWO);
		labeltwo.setText(lblmessagetwo);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
        case BTN_GOBACK:
        	TranIntentionMobCommon.showAppHomePage(this.getView());
            break;
        case BTN_REBBILL:
            showBill();
            break;
	    }
 	}

	private void showBill() {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		MobileBillShowParameter mobParameter = new MobileBillShowParameter();
		mobParameter.setFormId((String)customParams.get("formId"));
		mobParameter.setPkId(customParams.get("pkId"));
		mobParameter.getOpenStyle().setShowType(ShowType.Floating);
		// Opens the bill in submit status rather than view status, keyed by the pkId parameter as
		// received.
		mobParameter.setBillStatus(BillOperationStatus.SUBMIT);
		getView().showForm(mobParameter);
	}
}
