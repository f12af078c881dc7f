/*
 * Restricts the credential list to the host form's person and sorts it by expiration date, latest
 * first.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 证件信息列表插件类
 */
public class PerCredentialRpList extends HRDataBaseList {


	@Override
	public void setFilter(SetFilterEvent setfilterevent) {
		super.setFilter(setfilterevent);
		String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		// The filter is keyed on the person's numeric id, parsed from the currentObjectPKId
		// string.
		setfilterevent.getQFilters().add(new QFilter("person", "=",Long.valueOf(personId)));
		setfilterevent.setOrderBy("expirationdate desc");
	}

}
