/*
 * Adds conditions keeping only in-system, primary rows whose own business status and whose
 * employment relation's business status are both 1, on top of the base class filters.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description:员工工作表查询
 */
public class RegularQueryList extends HRDataBaseList {
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		e.getQFilters().add(new QFilter("isinsystem",QCP.equals,"1")
								.and(new QFilter("isprimary",QCP.equals,"1"))
								.and(new QFilter("businessstatus",QCP.equals,"1"))
								.and(new QFilter("hers_empentrel.businessstatus",QCP.equals,"1"))
		);
	}
}
