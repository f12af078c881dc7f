/*
 * Edit plugin for a part-time key event record. When new data is created, it stamps creator,
 * create time, person and depemp from the opening parameters for a new record, and modifier and
 * modify time otherwise. When occurdate changes, it checks the date against the part-time start
 * date passed in as partstartdata. A date rejected by that check is reported and the field is
 * cleared. The person, depemp and partstartdata parameters come from the list that opens this
 * form.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class ParttimeKeyInfoEdit extends HRDataBaseEdit {

	private static final String FIELD_OCCURDATE = "occurdate";
	
    @Override
    public void afterCreateNewData(EventObject e) {
    	String userId = RequestContext.get().getUserId();	    	
        Object personId = this.getView().getFormShowParameter().getCustomParam("person");
        Object depempId = this.getView().getFormShowParameter().getCustomParam("depemp");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();  
        // Any status other than ADDNEW, such as edit, takes the modifier branch, so person and
        // depemp are set only on new records.
        if(status.equals(OperationStatus.ADDNEW)) {
        	
	        this.getModel().setValue("creator", userId);
	        this.getModel().setValue("createtime", new Date());
	        this.getModel().setValue("person", personId);
	        this.getModel().setValue("depemp", depempId);
    	
        }else {
        	this.getModel().setValue("modifier", userId);
        	this.getModel().setValue("modifytime", new Date());
        }

	}
    
    @Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String keyName = property.getName();
		switch (keyName) {
		case FIELD_OCCURDATE:
			Date occurDate = (Date)this.getModel().getValue(FIELD_OCCURDATE);
			if(occurDate == null) {
				return;
			}
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			// The start date arrives as epoch milliseconds in text, e.g. "1700000000000", and is
			// turned into a Date below.
			String startDateTime = (String) formShowParameter.getCustomParam("partstartdata");
			// Without a start date there is nothing to compare with, so any event date is
			// accepted.
			if(HRStringUtils.isEmpty(startDateTime)){
				return;
			}
			Date startDate = new Date(Long.parseLong(startDateTime));
			// This branch handles an event date that falls before the start date, showing the
			// start date as yyyy-MM-dd in the message.
			if(HRDateTimeUtils.dayAfter(startDate, occurDate)) {
				this.getView().showErrorNotification(ResManager.loadKDString("事件日期不能早于兼职开始日期(","ParttimeKeyInfoEdit_0","hr-hers-formplugin", new Object[0]) + HRDateTimeUtils.format(startDate, "yyyy-MM-dd") + ")");
		    	// Clearing the field makes the user pick another date; a null value is ignored by
		    	// the check at the top of this case.
		    	this.getModel().setValue(FIELD_OCCURDATE, null);
				return;
			}

		default:
			break;
		}
	}
    
}
