/*
 * Shows a person's education records in a list and fills some of its cells with readable text.
 * beforeBindData reads the person id from the form's custom parameter "currentObjectPKId". It
 * loads that person's education rows into personEduData, keyed by record id. packageData then
 * looks each list row up by primary key and formats the schooltype, degree, diploma, school-system
 * and full-time cells from the cached row. setFilter uses the same parameter to limit the list
 * rows, so the map must be filled before packageData runs.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 人员学历信息列表展示插件
 */
public class PersonEduInfoPlugin extends HRDataBaseList {
	/**
	 * Columns fetched per education record; the switch cases in packageData read these same keys.
	 */
	private static final String fields = "schooltype,degreenumber,diplomanumber,isfulltime,schoolsystem";
	/**
	 * Record id to loaded row; filled in beforeBindData and read only in packageData.
	 */
	private Map<Long, DynamicObject> personEduData = new HashMap();

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pereduexp");
		// The parameter must be a numeric string, because Long.valueOf parses it for the person
		// filter below.
		String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		 DynamicObject[] results = helper.query( fields, new QFilter[] {
				new QFilter("person", "=",Long.valueOf(personId)) });
		for (DynamicObject result : results) {
			personEduData.put(result.getLong("id"), result);
		}

	}

	@Override
	public void packageData(final PackageDataEvent e) {
		super.packageData(e);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
		String fieldKey = columnDesc.getFieldKey();
		Object rowId = e.getRowData().getPkValue();
		DynamicObject dynamicObject = personEduData.get(rowId);
		// With no loaded records, no cell is reformatted and every column keeps its default
		// display value.
		if (!personEduData.isEmpty()) {
			switch (fieldKey) {
				case "schooltype.name":
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%s", dynamicObject.get(fieldKey)));
					// String.format turns a null value into the text "null", so both that and an
					// empty string fall back to the localized "ordinary school" label.
					if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
						sb = new StringBuffer(ResManager.loadKDString("普通学校", "PersonEduInfoPlugin_0", "hr-hers-formplugin", new Object[0]));
					}
					e.setFormatValue(sb);

					break;
				case "degreenumber":
					setFieldValue(e, fieldKey, dynamicObject);
					break;
				case "diplomanumber":
					setFieldValue(e, fieldKey, dynamicObject);
					break;
				case "schoolsystem":
					setSchoolsystemValue(e, fieldKey, dynamicObject);
					break;
				// A true flag shows the localized full-time label and false shows the part-time
				// label.
				case "isfulltime":
					StringBuffer ssb = new StringBuffer();
					boolean isfulltime = dynamicObject.getBoolean("isfulltime");
					if (isfulltime) {
						ssb.append(ResManager.loadKDString("全日制", "PersonEduInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
						e.setFormatValue(ssb);
					} else {
						ssb.append(ResManager.loadKDString("非全日制", "PersonEduInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
						e.setFormatValue(ssb);
					}
					break;
				default:
					break;
			}
		}
	}

	private void setFieldValue(final PackageDataEvent e, String fieldKey, final DynamicObject result) {
		StringBuffer sb;
		sb = new StringBuffer();
		// A null field formats as "null", so both checks below are needed to substitute the
		// localized "not filled" placeholder.
		sb.append(String.format("%s", result.get(fieldKey)));
		if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
			sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
		}
		e.setFormatValue(sb);
	}

	private void setSchoolsystemValue(final PackageDataEvent e, String fieldKey, final DynamicObject result) {
		StringBuffer sb;
		sb = new StringBuffer();
		Object obj = result.get(fieldKey);
		if (null != obj) {
			// Trailing zeros are dropped without scientific notation: 4.00 shows "4", 3.50 shows
			// "3.5", and 10 becomes 1E+1 then "10".
			BigDecimal decimal = new BigDecimal(obj.toString());
			String systemLength = decimal.stripTrailingZeros().toPlainString();
			sb.append(systemLength);
		} else {
			// Here obj is null, so the formatted text is "null" and the placeholder is always
			// used.
			sb.append(String.format("%s", result.get(fieldKey)));
			if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
				sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
			}
		}
		e.setFormatValue(sb);
	}


	/**
	 * Restricts the list to the current person's highest degree records.
	 */
	@Override
	public void setFilter(final SetFilterEvent e) {
		super.setFilter(e);
		String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		if (!HRStringUtils.isEmpty(currentId)) {
			Long personId = Long.parseLong(currentId);
			QFilter personFilter = new QFilter("person.id", "=", personId);
			// The highest-degree condition is joined to the person condition, so only rows meeting
			// both are listed; an empty id adds no filter at all.
			QFilter isHighestDegreeFilter = new QFilter("ishighestdegree", "=", "1");
			personFilter.and(isHighestDegreeFilter);
			e.getQFilters().add(personFilter);
		}
	}


}
