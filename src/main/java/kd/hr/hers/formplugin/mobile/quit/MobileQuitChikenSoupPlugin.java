/*
 * Shows how many days the current person has been employed, then opens the resignation bill form
 * when the user confirms. beforeBindData reads the start date from the hers_employee record of the
 * person returned by PersonInitHelper and writes the day count into the worklen label. The click
 * handler reacts to the confirm control registered in registerListener and opens
 * hers_quitapplybillmob as a floating form.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.common.PersonInitHelper;

public class MobileQuitChikenSoupPlugin  extends AbstractMobFormPlugin {
	private static final String KEY_CONFIRM = "confirm";

    private static Log logger = LogFactory.getLog(AbstractMobFormPlugin.class);
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click would never receive events from the confirm control.
        this.addClickListeners(KEY_CONFIRM);
    }
    
	public void beforeBindData(EventObject e) 
    {
		super.beforeBindData(e);
		int workDay  = getWorkDay(PersonInitHelper.initPersonId());
		Label workLengthLbl = (Label)this.getControl("worklen");
		workLengthLbl.setText(workDay + "") ;
	}
	
	/**
	 * Returns 0 when the person has no hers_employee record or the record has no start date, so
	 * the label then shows 0.
	 */
	private int getWorkDay(long id) 
	{
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_employee") ;
		QFilter filter = new QFilter("person", "=", id) ;
		// Only the startdate field is queried, filtered on the person id.
		DynamicObject dy = helper.queryOne("startdate", new QFilter[] { filter});
		if(dy == null) {
			return 0 ;
		}
		
		Date startDate = dy.getDate("startdate");
		if(startDate==null) {
			return 0 ;
		}

		Date now = new Date() ;
		// Divides by 86,400,000 ms per day with integer division, so partial days are dropped; a
		// start 10 days and 5 hours ago gives 10.
		return (int)((now.getTime() - startDate.getTime()) / (24* 60 * 60 * 1000));
	}
	
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
		case KEY_CONFIRM:
			MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
			billShowParameter.setFormId("hers_quitapplybillmob");
			billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
			// The person passed to the bill comes from this form's own custom parameter, not from
			// the id used for the day count.
			Object personId = getView().getFormShowParameter().getCustomParam("person");
			billShowParameter.setCustomParam("person", personId);
			getView().showForm(billShowParameter);
			break;
		default:
			break;
		}
	}
}
