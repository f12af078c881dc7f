/*
 * Lists only in-system, primary rows whose own and employment-relation business status are both 1
 * and whose file organization is in PersonWorkTableService.getMainOrgList(); the condition is
 * added after the base class filters.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;

/**
 * @Description:年龄不满18查询
 */
public class NonAgeQueryList extends HRDataBaseList {
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		e.getQFilters().add(new QFilter("isinsystem",QCP.equals,"1")
								.and(new QFilter("isprimary",QCP.equals,"1"))
								.and(new QFilter("businessstatus",QCP.equals,"1"))
								.and(new QFilter("hers_empentrel.businessstatus",QCP.equals,"1"))
								.and(new QFilter("hers_ermanfile.org",QCP.in,PersonWorkTableService.getMainOrgList()))
		);
	}
}
