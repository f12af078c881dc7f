/*
 * Limits the bank card list to the person whose id the host form passes as the currentObjectPKId
 * custom parameter.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 银行卡信息
 */
public class PerBankCardRpList extends HRDataBaseList {


	@Override
	public void setFilter(SetFilterEvent setfilterevent) {
		super.setFilter(setfilterevent);
		String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		// The id arrives as a string, so Long.valueOf needs a numeric value to build the person
		// filter.
		setfilterevent.getQFilters().add(new QFilter("person", "=",Long.valueOf(personId)));
	}

}
