/*
 * Lists in-system, primary, active rows in the main organizations and fills the expirediffernow
 * column with the days left until the credential expiry date. setFilter adds the row conditions;
 * packageData formats each cell of that column through getDayDiffer.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;

/**
 * @Description:证照过期预警
 */
public class PercreExpireQueryList extends HRDataBaseList {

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

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
		String fieldKey = columnDesc.getFieldKey();
		// Only the expirediffernow column is changed; a row with no expiry date keeps its default
		// display.
		if (HRStringUtils.equals(fieldKey,"expirediffernow")){
			String expirationDate = e.getRowData().getString("hers_percre.expirationdate");
			if (HRStringUtils.isEmpty(expirationDate)){
				return;
			}
			long betweenDays = getDayDiffer(expirationDate);
			StringBuffer sb = new StringBuffer();
			sb.append(String.format("%s",betweenDays));
			e.setFormatValue(sb);
		}
	}

	private  long getDayDiffer(String expirationDate) {
		// Keeps the leading yyyy-MM-dd part, dropping any time suffix; a string shorter than ten
		// characters makes substring throw.
		expirationDate = expirationDate.substring(0,10);
		LocalDate expirationLocalDate = LocalDate.parse(expirationDate,DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		LocalDate currentLocalDate = LocalDate.now();
		// Counts from today to the expiry date: an expiry ten days ahead gives 10, one three days
		// past gives -3, and today gives 0; today comes from the system default time zone.
		long betweenDays = ChronoUnit.DAYS.between(currentLocalDate,expirationLocalDate);
		return betweenDays;
	}
}
