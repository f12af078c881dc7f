/*
 * Mobile list plugin for a person's position and organisation history rows. setFilter limits the
 * list to the person from the custom parameter with data status "1", sorted newest start and end
 * date first. beforeBindData separately loads the same rows from hers_emporgrelallhis into a map
 * keyed by id. packageData then looks each listed row up in that map to format the date-to-now
 * flag, end date and service-length columns. Row clicks and double clicks are cancelled, and a
 * panel is hidden after binding.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.text.ParseException;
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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class MobEmpPosOrgRelList extends AbstractMobListPlugin implements ListRowClickListener {
    private Log logger = LogFactory.getLog(MobEmpPosOrgRelList.class);

    /**
     * Fields loaded for each cached history row; packageData reads only startdate and enddate from
     * them.
     */
    private static final String fields =
            "variationtype,variationreason,startprobation,endprobation,company,adminorg,position,job,startdate,enddate";

    /**
     * Rows cached by primary key, filled in beforeBindData and read in packageData using the list
     * row's pk value as the lookup key.
     */
    private Map<Long, DynamicObject> posorgrelData = new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);

        Object personId = this.getView().getFormShowParameter().getCustomParam("person");
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.getQFilters().add(new QFilter("datastatus", "=", "1"));
        // Ordering by start date, then end date, both descending puts the latest record first.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelallhis");
        Object personId = this.getView().getFormShowParameter().getCustomParam("person");
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("datastatus", "=", "1");
        // Uses the same person and status conditions as setFilter, so the cache covers the rows
        // the list is filtered to.
        DynamicObject[] results =
                helper.query(fields, new QFilter[]{personFilter, statusFilter});
        for (DynamicObject result : results) {
            // Rows are keyed by id; a repeated id would overwrite the earlier entry.
            this.posorgrelData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        this.getView().setVisible(Boolean.FALSE, "flexpanelap");
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // Cancelling the event gives a tap on a row no default effect.
        evt.setCancel(true);
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // The row's primary key selects the cached record; the switch runs only when the cache
        // holds at least one row.
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.posorgrelData.get(rowId);
        if (!this.posorgrelData.isEmpty()) {
            switch (fieldKey) {
                case "datetonow":
                    // The flag column is set to "1" only for open-ended rows; other rows keep
                    // their unformatted value.
                    if (isDateToNow(dynamicObject)) {
                        e.setFormatValue("1");
                    }
                    break;
                case "enddate":
                    Date enddate = dynamicObject.getDate("enddate");
                    // The end date is converted in the system time zone before formatting, so the
                    // day shown is the local calendar day.
                    LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // An end date of 2199-12-31 is shown as the localised "至今"; any other date is
                    // shown as yyyy-MM-dd, for example 2020-06-30.
                    if ("2199-12-31".equals(endDateString)) {
                        e.setFormatValue(ResManager.loadKDString("至今", "MobEmpPosOrgRelList_0",
                                "hr-hers-formplugin", new Object[0]));
                    } else {
                        e.setFormatValue(endDateString);
                    }
                    break;
                case "servicelen":
                    Date startDate = dynamicObject.getDate("startdate");
                    Date endDate = dynamicObject.getDate("enddate");
                    // If either date is missing, the cell is left empty and no duration is
                    // computed.
                    if (startDate == null || endDate == null) {
                        e.setFormatValue("");
                        break;
                    }
                    String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
                    String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
                    String coarseDuration = null;
                    try {
                        // Formatting to yyyy-MM-dd and parsing back sets both dates to the start
                        // of their day. For an open-ended row the duration runs to the current
                        // time instead of 2199-12-31.
                        if ("2199-12-31".equals(endDateStr)) {
                            coarseDuration = HRDateTimeUtils.getCoarseDuration(
                                    HRDateTimeUtils.parseDate(startDateStr, "yyyy-MM-dd"), new Date());
                        } else {
                            coarseDuration = HRDateTimeUtils.getCoarseDuration(
                                    HRDateTimeUtils.parseDate(startDateStr, "yyyy-MM-dd"), HRDateTimeUtils.parseDate(endDateStr, "yyyy-MM-dd"));
                        }
                    } catch (ParseException e1) {
                        // When parsing fails, the error is logged and coarseDuration is still null
                        // when it is set as the format value.
                        logger.error("date parse error:", e1);
                    }
                    e.setFormatValue(coarseDuration);
                    break;
            }
        }

    }

    /**
     * Converts the end date to a local date in the system zone and compares its yyyy-MM-dd text
     * with 2199-12-31.
     */
    private boolean isDateToNow(DynamicObject dynamicObject) {
        Date enddate = dynamicObject.getDate("enddate");
        LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        return HRStringUtils.equals("2199-12-31", endDateString);
    }

}
