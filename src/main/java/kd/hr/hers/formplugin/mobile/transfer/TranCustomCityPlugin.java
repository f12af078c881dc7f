/*
 * Lets the user pick a work city on a mobile page and hands it back to the form that opened it.
 * The out and in cities arrive as custom parameters, are stored in the model on creation, and are
 * shown in two labels after binding. Tapping one of those labels returns that model value to the
 * parent and closes the page. Tapping the third label opens the bos_mobilecitylist picker over
 * bd_admindivision; its close callback, matched by the LBL_OTHERCITY action id, stores the first
 * chosen row's primary key, returns it and closes.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class TranCustomCityPlugin extends AbstractMobFormPlugin {
	
	private static final String LBL_OUTCITY = "lbloutcity";
	private static final String LBL_INCITY = "lblincity";
	private static final String LBL_OTHERCITY = "lblothercity";
	private static final String OUTCITY = "outcity";
	private static final String INCITY = "incity";
    private static final String OTHERCITY = "othercity";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {LBL_OUTCITY,LBL_INCITY,LBL_OTHERCITY});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// Values are stored as received, and afterBindData reads them back from the model to build
		// the labels.
		getModel().setValue(OUTCITY, customParams.get(OUTCITY));
		getModel().setValue(INCITY, customParams.get(INCITY));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Label outCityLbl = (Label)getControl(LBL_OUTCITY);
		String outCityMes = ResManager.loadKDString("调出工作地：{0}",
				"TranCustomCityPlugin_0", "hr-hers-formplugin", new Object[0]);
		// Both city parameters are required on this page, since getString is called on each model
		// value without a null check.
		DynamicObject outCityObject = (DynamicObject)getModel().getValue(OUTCITY);
		// Puts the city's name in place of {0} in the localized pattern. For example, a city named
		// Wuhan gives the out-city prefix followed by Wuhan.
		String outCityText = MessageFormat.format(outCityMes, outCityObject.getString("name"));
		outCityLbl.setText(outCityText);

		Label inCityLbl = (Label)getControl(LBL_INCITY);
		String inCityMes = ResManager.loadKDString("调入工作地：{0}",
				"TranCustomCityPlugin_1", "hr-hers-formplugin",new Object[0]);
		DynamicObject inCityObject = (DynamicObject)getModel().getValue(INCITY);
		String inCityText = MessageFormat.format(inCityMes, inCityObject.getString("name"));
		inCityLbl.setText(inCityText);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
	        case LBL_OUTCITY:
	        	// Returns the model's out-city value to the opener and then closes this page, so
	        	// the parent receives it in its own close handling.
	        	getView().returnDataToParent(getModel().getValue(OUTCITY));
	        	getView().close();
	            break;
	        case LBL_INCITY:
	        	getView().returnDataToParent(getModel().getValue(INCITY));
	        	getView().close();
	            break;
	        case LBL_OTHERCITY:
	        	showOtherCity();
	    }
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only the picker opened by showOtherCity carries this action id; any other callback
		// reaches only the base class.
		if (HRStringUtils.equals(closedCallBackEvent.getActionId(), LBL_OTHERCITY)) {
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			// Cancelling the picker, or returning no rows, leaves this page open and the model
			// unchanged.
			if (returnData != null && returnData.size() > 0) {
				// Only the first selected row is used. Its primary key is set on the model, and
				// the model's resulting value is what goes back to the parent.
				getModel().setValue(OTHERCITY, returnData.get(0).getPrimaryKeyValue());
				getView().returnDataToParent(getModel().getValue(OTHERCITY));
				getView().close();
			}
		}
	}
	
	private void showOtherCity() {
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("bos_mobilecitylist");
        formShowParameter.setCustomParam("entityId", "bd_admindivision");
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // Registers this plugin with action id LBL_OTHERCITY so the picker's result comes back
        // through closedCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, LBL_OTHERCITY));
        getView().showForm(formShowParameter);
	}
}
