/*
 * Shows one employee's earlier position and organisation records in a list and rewrites some of
 * its cell text. beforeBindData reads every hers_emporgrelall record for the employee named by the
 * employeeid custom parameter and caches it in posorgrelData, keyed by record id. packageData then
 * runs for each cell, finds the cached record by the row's primary key and replaces or fills the
 * display text for selected columns. The cache must be loaded before rows are packaged, so
 * packageData depends on beforeBindData having run. isMaxDate marks end dates that fall on
 * 2199-12-31.
 */
package kd.hr.hers.formplugin.web.quit.file;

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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

public class QuitBeforeQuitPosOrgRel extends HRDataBaseList {
    /**
     * Selected columns: depemp.id feeds the leader lookup, position the job column, and startdate
     * and enddate the service length and end date columns.
     */
    private static final String fields = "depemp.id,adminorg,position,startprobation,endprobation,startdate,enddate";
    /**
     * Filled once per plugin instance in beforeBindData and only read afterwards.
     */
    private Map<Long, DynamicObject> posorgrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelall");
        // The form must be opened with an employeeid custom parameter, and its string form becomes
        // the filter value.
        String employeeId = this.getView().getFormShowParameter().getCustomParam("employeeid").toString();
        DynamicObject[] results = helper.query(fields,
                new QFilter[]{new QFilter("employee", "=", employeeId)});
        for (DynamicObject result : results) {
            // Records are keyed by id, so a repeated id keeps only the last record returned.
            posorgrelData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = posorgrelData.get(rowId);
        // If the query found no records, every column keeps the list's default text.
        if (!posorgrelData.isEmpty()) {
            switch (fieldKey) {
                case "adminorgleader":
                    // The depemp id is passed to the leader lookup as an organisation id, and the
                    // name it returns replaces the cell text.
                    long orgId = dynamicObject.getLong("depemp.id");
                    String data = HERSQuitCommonUtil.getLeaderName(orgId);
                    e.setFormatValue(data);
                    break;
                case "company":
                    // For company and adminorg, a blank formatted value is replaced by a localized
                    // placeholder, while a non-blank value is left as it is.
                    if (HRStringUtils.isEmpty(e.getFormatValue().toString())) {
                        e.setFormatValue(ResManager.loadKDString("未填写", "QuitBeforeQuitPosOrgRel_0", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                case "adminorg":
                    if (HRStringUtils.isEmpty(e.getFormatValue().toString())) {
                        e.setFormatValue(ResManager.loadKDString("未填写", "QuitBeforeQuitPosOrgRel_0", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                case "job":
                    // The job cell shows the record's position string only when it is not empty;
                    // otherwise the default text stays.
                    String position = dynamicObject.getString("position");
                    if (!HRStringUtils.isEmpty(position))
                        e.setFormatValue(position);
                    break;
                case "hrbp":
                    e.setFormatValue(ResManager.loadKDString("无", "QuitBeforeQuitPosOrgRel_1", "hr-hers-formplugin", new Object[0]));
                    break;
                case "servicelength":
                    Date startDate = dynamicObject.getDate("startdate");
                    Date endDate = dynamicObject.getDate("enddate");
                    // When the end date is 2199-12-31, the current time is used as the end, so the
                    // duration runs from the start date to now. A null start date leaves the cell
                    // unchanged.
                    boolean maxDate = isMaxDate(endDate);
                    if (maxDate)
                        endDate = new Date();
                    if (startDate != null && endDate != null) {
                        String day = HRDateTimeUtils.getCoarseDuration(startDate, endDate);
                        e.setFormatValue(day);
                    }
                    break;
                case "enddate":
                    Date enddate = dynamicObject.getDate("enddate");
                    boolean maxDate1 = isMaxDate(enddate);
                    if (maxDate1) {
                        // An end date of 2199-12-31 is shown as a localized label, and any other
                        // end date keeps its normal formatting.
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "QuitBeforeQuitPosOrgRel_2", "hr-hers-formplugin", new Object[0])));
                    }
                    break;
            }
        }

    }

    private boolean isMaxDate(Date enddate) {
        if (enddate == null) {
            return false;
        }
        // The date is converted in the server's default zone and compared as a yyyy-MM-dd string,
        // so the time of day on 2199-12-31 does not matter.
        LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        return "2199-12-31".equals(endDateString);
    }

}
