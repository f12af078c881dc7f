/*
 * Shows one person's employment relation records as a list and rewrites how their cells are
 * displayed. beforeBindData loads every hers_empentrel record of the person whose id comes in the
 * currentObjectPKId custom parameter into a map keyed by record id. packageData then looks up each
 * row's record in that map and replaces the text of the known columns with formatted dates,
 * trimmed numbers or localized placeholder labels. setFilter limits the list to the same person
 * and sorts it, and beforeDoOperation checks a permission before any list operation runs.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

public class EmpentrelRpList extends HRDataBaseList {

    /**
     * Properties selected from hers_empentrel for the cached records that packageData formats.
     */
    private static final String fields = "adjustlength,startdate,onboardsource,laborreltype,laborrelstatus,probation,regulardate,enddate,lastservicedate";

    /**
     * Cache of the person's records keyed by primary key, filled in beforeBindData and read for
     * each cell in packageData; while it is empty, packageData formats nothing.
     */
    private Map<Long, DynamicObject> empentrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empentrel");
        // The custom parameter must hold the person's numeric id as text, because Long.valueOf
        // throws NumberFormatException otherwise.
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        DynamicObject[] results = helper.query(fields, new QFilter[] { new QFilter("person", "=", Long.valueOf(personId)) });
        for (DynamicObject result : results) {
            empentrelData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // Each call concerns one cell: the event source is the column, and its field key chooses
        // the formatting branch below.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();

        Object rowId = e.getRowData().getPkValue();

        DynamicObject dynamicObject = empentrelData.get(rowId);

        if (!empentrelData.isEmpty()) {
            switch (fieldKey) {
                case "adjustlength":
                    BigDecimal adjustLength = dynamicObject.getBigDecimal("adjustlength");
                    // The scale is raised to at least 1 before comparing. A stored 2 (scale 0)
                    // becomes 2.0, whose int value compares equal, so the cell shows "2". A stored
                    // 1.5 compares unequal, so no format value is set and the default display
                    // stays.
                    adjustLength = adjustLength.setScale(Math.max(1, adjustLength.scale()));
                    if (adjustLength != null) {
                        // 整数值不显示小数位
                        if (new BigDecimal(adjustLength.intValue()).compareTo(adjustLength) == 0) {
                            adjustLength = new BigDecimal(adjustLength.intValue());
                            String adjust = String.valueOf(adjustLength);
                            e.setFormatValue(adjust);
                        }
                        break;
                    } else {
                        setFieldValue(e, fieldKey, dynamicObject);
                        break;
                    }
                case "startdate":
                    StringBuffer ssb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) != null) {
                        // Dates are converted in the server's default time zone and printed as
                        // year-month-day. A missing start date shows the 'not filled' label, while
                        // the later date columns show the 'none' label.
                        LocalDate registrateLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        ssb.append(registrateLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "EmpentrelRpList_0",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;

                // Base data columns arrive with a .name suffix and are printed through
                // setFieldValue, which puts in the 'not filled' label when the value is absent.
                case "onboardsource.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;

                case "laborreltype.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;

                case "laborrelstatus.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;

                case "probation":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;

                case "regulardate":
                    StringBuffer sb = new StringBuffer();
                    // A missing regularization date gets the 'none' label and leaves the switch,
                    // so the formatting below runs only for a real date.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        sb = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(sb);
                        break;
                    }
                    LocalDate regularLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(regularLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpentrelRpList_0",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;

                case "enddate":
                    StringBuffer stringBuffer = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate endLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpList_1",
                                "hr-hers-formplugin", new Object[0]));

                    } else if (HRStringUtils.equals(stringBuffer.toString(), "2199-12-31")) {
                        // The fixed far-future end date is shown with the 'up to now' label
                        // instead of the date itself.
                        stringBuffer = new StringBuffer(ResManager.loadKDString("至今", "EmpentrelRpList_2",
                                "hr-hers-formplugin", new Object[0]));

                    }
                    e.setFormatValue(stringBuffer);
                    break;

                case "lastservicedate":
                    StringBuffer sssb = new StringBuffer();
                    // The last service date follows the end date rules, except that no date is
                    // replaced by the 'up to now' label.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        sssb = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(sssb);
                        break;
                    }
                    LocalDate lastserviceLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId
                            .systemDefault()).toLocalDate();
                    sssb.append(lastserviceLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sssb.toString()) || "null".equals(sssb.toString())) {
                        sssb = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpList_1",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sssb);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * String.format with %s turns a null value into the text "null", which is why that text is
     * treated like an empty value and replaced by the 'not filled' label.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpentrelRpList_0",
                    "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);

        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        // Restricts the list query to the same person whose records beforeBindData cached, so the
        // listed rows match the cached records.
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));

        // The newest start date comes first; rows with the same start date put the later end date
        // first.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // Every list operation, whatever its key, is checked against the hers_empentrel_rpview
        // permission. Without it an error is shown and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empentrel_rpview");
        if(!hasPerm){
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
