/*
 * Shows a person's employment relation history as a list and formats its cells for display.
 * beforeBindData queries hers_empentrelhis for the person in the currentObjectPKId custom
 * parameter, keeps only rows with islastversion 1 and datastatus 0 or 1, and caches them by id.
 * setFilter adds the same three conditions to the list query, so the displayed rows and the cache
 * agree. packageData reads each row's cached record and replaces the text of the date, number and
 * reference-name columns; rows with no cached record keep the base text.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpentrelRpHisList extends HRDataBaseList {

    /**
     * Fields loaded into the cache; every column key in the switch below is read from records
     * loaded with these fields.
     */
    private static final String fields = "adjustlength,startdate,onboardsource,laborreltype,laborrelstatus,probation,regulardate,enddate,lastservicedate";
    /**
     * Maps record id to the cached record; it is written only in beforeBindData and read in
     * packageData.
     */
    private Map<Long, DynamicObject> empentrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empentrelhis");
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter scheStatusFilter = new QFilter("datastatus",QCP.equals,"0");
        QFilter effectStatusFilter = new QFilter("datastatus",QCP.equals,"1");
        QFilter isLastFilter = new QFilter("islastversion","=","1");
        // The OR of the two datastatus values is passed as one filter, alongside the person filter
        // and the last-version filter.
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        QFilter personFilter = new QFilter("person", QCP.equals, personId);

        DynamicObject[] results = helper.query(fields, new QFilter[]{
                personFilter,isLastFilter,statusFilter
        });

        for (DynamicObject result : results) {
            empentrelData.put(result.getLong("id"), result);
        }

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();

        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = empentrelData.get(rowId);

        // A row whose id is missing from the cache keeps the text the base class produced.
        if(dynamicObject != null){
            switch (fieldKey) {
                case "adjustlength":
                    if (dynamicObject.getBigDecimal("adjustlength") == null) {
                        break;
                    }
                    // A null value is skipped above and leaves the base text; otherwise the value
                    // is rounded half-up to one decimal, so 2.35 shows as 2.4 and 2.34 as 2.3.
                    BigDecimal adjustLength = dynamicObject.getBigDecimal("adjustlength").setScale(1, RoundingMode.HALF_UP);
                    if (adjustLength == null) {
                        setFieldValue(e, fieldKey, dynamicObject);
                    }
                    e.setFormatValue(String.valueOf(adjustLength));
                    break;
                case "startdate":
                    StringBuffer startDateBuffer = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        break;
                    }
                    // The stored Date is converted in the server's default time zone before it is
                    // formatted as yyyy-MM-dd, so the day shown follows that zone; a null start
                    // date returns early and leaves the base text, unlike the later date columns.
                    LocalDate startLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    startDateBuffer.append(startLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(startDateBuffer.toString()) || "null".equals(startDateBuffer.toString())) {
                        startDateBuffer = new StringBuffer(ResManager.loadKDString("未填写", "EmpentrelRpHisList_0",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(startDateBuffer);
                    break;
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
                    // A missing regular date shows the EmpentrelRpHisList_1 label, not the
                    // EmpentrelRpHisList_0 placeholder that unset text fields get.
                    if (dynamicObject.getDate(fieldKey) == null) {
                       sb = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpHisList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(sb);
                        break;
                    }
                    LocalDate regularLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(regularLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb=new StringBuffer(ResManager.loadKDString("未填写",
                                "EmpentrelRpHisList_0", "hr-hers-formplugin",
                                new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "enddate":
                    StringBuffer stringBuffer = new StringBuffer();
                    // As with regulardate, a null end date shows the EmpentrelRpHisList_1 label;
                    // otherwise the date is shown as yyyy-MM-dd in the default zone.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpHisList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate endLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpHisList_1",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                case "lastservicedate":
                    StringBuffer lastServiceDateBuffer = new StringBuffer();
                    // The last service date follows the same rule: a null value shows the
                    // EmpentrelRpHisList_1 label, and any other value shows its formatted day.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        lastServiceDateBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpHisList_1",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(lastServiceDateBuffer);
                        break;
                    }
                    LocalDate lastserviceLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    lastServiceDateBuffer.append(lastserviceLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(lastServiceDateBuffer.toString()) || "null".equals(lastServiceDateBuffer.toString())) {
                        lastServiceDateBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpentrelRpHisList_1",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(lastServiceDateBuffer);
                    break;
                default:
                    break;
            }
        }
    }

        /**
         * Shared by the reference-name and probation columns. It writes the field's text, or the
         * EmpentrelRpHisList_0 placeholder when the record is null or the field is empty or null.
         */
        private void setFieldValue (PackageDataEvent e, String fieldKey, DynamicObject result){
            StringBuffer sb = new StringBuffer();
            if (result == null){
                e.setFormatValue(ResManager.loadKDString("未填写", "EmpentrelRpHisList_0", "hr-hers-formplugin",
                        new Object[0]));
            } else {
                // For an unset laborreltype name, result.get returns null, String.format gives
                // "null", and the check below swaps in the placeholder.
                sb.append(String.format("%s",result.get(fieldKey)));
                if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                    sb=new StringBuffer(ResManager.loadKDString("未填写",
                            "EmpentrelRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                }
                e.setFormatValue(sb);
            }
        }


        @Override
        public void setFilter (SetFilterEvent setFilterEvent){
        super.setFilter(setFilterEvent);
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Restricts the list to the person whose id was passed in the custom parameter, the same
        // person that beforeBindData caches.
        setFilterEvent.getQFilters().add(new QFilter("person", QCP.equals, personId));

        QFilter scheStatusFilter = new QFilter("datastatus",QCP.equals,"0");
        QFilter effectStatusFilter = new QFilter("datastatus",QCP.equals,"1");
        // Same status and last-version conditions as the cache query; if the two differed, listed
        // rows could be missing from the cache and keep their unformatted text.
        QFilter isLastFilter = new QFilter("islastversion","=","1");

        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        setFilterEvent.getQFilters().add(isLastFilter);
        setFilterEvent.getQFilters().add(statusFilter);

        // Latest start date first, with end date descending as the tie-breaker.
        setFilterEvent.setOrderBy("startdate desc, enddate desc");
        }

}
