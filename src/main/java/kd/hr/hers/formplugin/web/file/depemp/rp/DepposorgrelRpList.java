/*
 * List plugin that shows one person's department-person relation records, with display text built
 * from a separate query. The person id comes from the custom parameter "currentObjectPKId".
 * setFilter uses it to restrict the list rows, and beforeBindData uses it to load the same
 * person's rows from "hers_emporgrelall" into posorgrelData, keyed by id. packageData then
 * rewrites each cell's display value from that map according to its column key. It uses "未填写" or
 * "无" as placeholders, looks up the leader of the row's administrative org, and shows "至今" for the
 * open-ended end date. beforeDoOperation cancels any operation that the permission check denies.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 描述: 部门人员关系表查看页
 */
public class DepposorgrelRpList extends HRDataBaseList {

	/**
	 * These are the columns read from "hers_emporgrelall". packageData reads each cell's value
	 * from a record holding only these columns.
	 */
	private static final String fields = "startdate,variationtype,variationreason,startprobation,endprobation,company,adminorg,position,job,enddate";

	/**
	 * This map is instance state, filled once per bind and read for every cell in packageData.
	 */
	private Map<Long, DynamicObject> posorgrelData = new HashMap<>();

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelall");
		// The parameter must hold a numeric string, because Long.valueOf parses it.
		String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		DynamicObject[] results = helper.query(fields,
				new QFilter[] { new QFilter("person", QCP.equals, Long.valueOf(personId)) });
		for (DynamicObject result : results) {
			posorgrelData.put(result.getLong("id"), result);
		}
	}

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
		String fieldKey = columnDesc.getFieldKey();

		// Map.get matches only when the row's primary key value is a Long equal to a stored key.
		Object rowId = e.getRowData().getPkValue();
		DynamicObject dynamicObject = posorgrelData.get(rowId);
		// This tests only that the map holds some data, not that this row was found in it. Columns
		// not listed below keep their default display.
		if (!posorgrelData.isEmpty()) {
			switch (fieldKey) {
			case "variationtype":
				setFieldValue(e, fieldKey, dynamicObject);
				break;
			case "variationreason":
				setFieldValue(e, fieldKey, dynamicObject);
				break;
			case "orgcharge":
				// The row's admin org is read as text, and the matching org record is found by
				// comparing that text with the org name.
				String adminorg = dynamicObject.getString("adminorg");
				HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorg");
				DynamicObject adminDy = adminHelper.queryOne("id", new QFilter[] { new QFilter("name", QCP.equals, adminorg) });
				if(adminDy == null) {
					e.setFormatValue(ResManager.loadKDString("无", "DepposorgrelRpList_0",
							"hr-hers-formplugin", new Object[0]));
					break;
				}
				String adminorgId =  adminDy.getString("id");
				// The leader id is fetched from the "haos" service's getAdminOrgLeaderInfo for the
				// org's id.
				Long leader = (Long) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService", 
						"getAdminOrgLeaderInfo", new Object[] {adminorgId});
				HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
				HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");
				DynamicObject personDy = personHelper.queryOne("name", leader);
				DynamicObject employeeDy = employeeHelper.queryOne("person", leader);
				// A leader name is shown when either of the two lookups finds a record;
				// when neither does, "无" is shown.
				if(personDy == null && employeeDy != null) {
					// In this fallback, the person reference held on the employee record is used
					// to load the name from "hers_person".
					long personId = employeeDy.getLong("person");
					DynamicObject person =  personHelper.queryOne("name", personId);
					String leaderName = person.getString("name");
					e.setFormatValue(leaderName);
				}else if(personDy != null) {
					String leaderName = personDy.getString("name");
					e.setFormatValue(leaderName);
				}else {
					e.setFormatValue(ResManager.loadKDString("无", "DepposorgrelRpList_0",
							"hr-hers-formplugin", new Object[0]));
				}
				break;
			case "startprobation":
				StringBuffer ssb = new StringBuffer();
				// An empty probation start shows "无". A set date is shown as yyyy-MM-dd in the
				// system time zone.
				if (dynamicObject.getDate(fieldKey) == null) {
					ssb = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpList_0",
							"hr-hers-formplugin", new Object[0]));
					e.setFormatValue(ssb);
				} else {
					LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant()
							.atZone(ZoneId.systemDefault()).toLocalDate();
					ssb.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
					if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
						ssb = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpList_0",
								"hr-hers-formplugin", new Object[0]));
					}
					e.setFormatValue(ssb);
				}
				break;
			// This column is formatted the same way as startprobation.
			case "endprobation":
				StringBuffer stringBuffer = new StringBuffer();
				if (dynamicObject.getDate(fieldKey) == null) {
					stringBuffer = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpList_0",
							"hr-hers-formplugin", new Object[0]));
					e.setFormatValue(stringBuffer);
				} else {
					LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant()
							.atZone(ZoneId.systemDefault()).toLocalDate();
					stringBuffer.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
					if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
						stringBuffer = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpList_0",
								"hr-hers-formplugin", new Object[0]));
					}
					e.setFormatValue(stringBuffer);
				}
				break;
			case "company":
				setFieldValue(e, fieldKey, dynamicObject);
				break;
			case "adminorg":
				setFieldValue(e, fieldKey, dynamicObject);
				break;
			// These two keys fall through to the same plain text formatting.
			case "position":
			case "job":
				setFieldValue(e, fieldKey, dynamicObject);
				break;
			case "enddate":
				Date enddate = dynamicObject.getDate("enddate");
				LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
				String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				// The edit page stores this far-future date when the end date is left empty, so it
				// is shown as "至今" instead of as a date.
				if ("2199-12-31".equals(endDateString)) {
					e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "DepposorgrelRpList_1",
							"hr-hers-formplugin", new Object[0])));
				} else {
					e.setFormatValue(endDateString);
				}
				break;
			// For an open-ended record, the duration runs from the start date to the current
			// moment. Otherwise it runs to the stored end date. The result is formatted by
			// getCoarseDuration.
			case "empposlength":
				LocalDate endLD = dynamicObject.getDate("enddate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
				Date endDateVar;
				if("2199-12-31".equals(endLD.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))) {
					endDateVar = new Date();
				}else {
					endDateVar = dynamicObject.getDate("enddate");
				}
				Date startDate = dynamicObject.getDate("startdate");
				e.setFormatValue(HRDateTimeUtils.getCoarseDuration(startDate,endDateVar));
				break;
			}
		}
	}
	
	/**
	 * String.format("%s", null) yields the text "null". So a null value, like an empty one, is
	 * displayed as "未填写".
	 */
	private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%s", result.get(fieldKey)));
		if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
			sb = new StringBuffer(ResManager.loadKDString("未填写", "DepposorgrelRpList_2",
					"hr-hers-formplugin", new Object[0]));
		}
		e.setFormatValue(sb);
	}

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		// The person filter is added to the filters already present. Rows are ordered by latest
		// start date first, with ties broken by latest end date.
		setFilterEvent.getQFilters().add(new QFilter("person", QCP.equals, Long.valueOf(personId)));
		setFilterEvent.setOrderBy("startdate desc,enddate desc");
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		// The operation is checked against the "hers_empposorgrel_rpview" permission item. When
		// the check fails, an error is shown and the operation is cancelled.
		boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empposorgrel_rpview");
		if (!hasPerm) {
			this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
			args.setCancel(true);
			return;
		}
	}

}
