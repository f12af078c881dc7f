/*
 * Shows a person's job relation history as a list and replaces cell text with names, dates and the
 * leader of each row's administrative organization. beforeBindData caches hers_empjobrelhis
 * records for the person in the currentObjectPKId parameter, limited to islastversion 1 and
 * datastatus 0 or 1, and setFilter applies the same conditions to the list query. packageData
 * looks up each row by primary key. For the orgcharge column it also calls the haos service for
 * the organization leader and resolves a name through hers_person and hers_employee.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpjobrelRpHisList extends HRDataBaseList {

    /**
     * Fields cached per record; orgcharge reads adminorg.id, and the enddate column reads enddate,
     * from records loaded with this set.
     */
    private static final String fields = "variationtreason,endvariationtreason,company,position,adminorg,enddate";
    /**
     * Maps record id to the cached record for the current person; it is filled in beforeBindData.
     */
    private Map<Long, DynamicObject> empjobrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empjobrelhis");
        QFilter scheStatusFilter = new QFilter("datastatus",QCP.equals,"0");
        QFilter effectStatusFilter = new QFilter("datastatus",QCP.equals,"1");
        QFilter isLastFilter = new QFilter("islastversion","=","1");

        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter personFilter = new QFilter("person", QCP.equals, personId);

        DynamicObject[] results = helper.query(fields,new QFilter[]{
                personFilter,isLastFilter,statusFilter
        });

        for(DynamicObject result:results){
            empjobrelData.put(result.getLong("id"),result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = empjobrelData.get(rowId);
        // The switch runs only when the person has at least one cached record; the row's own
        // record is looked up just above.
        if(!empjobrelData.isEmpty()){
            switch (fieldKey){
                case "variationtreason.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "endvariationtreason.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "orgcharge":
                    // An organization id of 0 shows the EmpjobrelRpHisList_0 label and skips the
                    // remote call.
                    long adminorgId = dynamicObject.getLong("adminorg.id");
                    if(adminorgId == 0){
                        e.setFormatValue(ResManager.loadKDString("无",
                                "EmpjobrelRpHisList_0", "hr-hers-formplugin",
                                new Object[0]));
                        break;
                    }
                    // The haos service receives the organization id as a String, and its result is
                    // cast to Long and used as the primary key in both lookups below.
                    Long leader = (Long)HRMServiceHelper.invokeBizService("hrmp","haos",
                            "IHAOSService","getAdminOrgLeaderInfo",
                            new Object[]{String.valueOf(adminorgId)});
                    HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
                    HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");
                    //先根据id去person中找，如果没有，去employee中找
                    DynamicObject personDy = personHelper.queryOne("name", leader);
                    // Reads the person reference from the hers_employee record whose primary key
                    // equals leader.
                    DynamicObject employeeDy = employeeHelper.queryOne("person", leader);
                    // A name is shown when either lookup finds a record, the person record taking
                    // precedence. No match shows the EmpjobrelRpHisList_0 label.
                    if(personDy == null && employeeDy != null){
                        // Resolves the employee's person reference to a name with a second
                        // hers_person lookup.
                        long personId = employeeDy.getLong("person");
                        DynamicObject person = personHelper.queryOne("name", personId);
                        String leaderName = person.getString("name");
                        e.setFormatValue(leaderName); break;
                    }else if(personDy != null){
                        String leaderName = personDy.getString("name");
                        e.setFormatValue(leaderName); break;
                    }else {
                        e.setFormatValue(ResManager.loadKDString("无","EmpjobrelRpHisList_0",
                                "hr-hers-formplugin",new Object[0]));
                        break;
                    }
                case "company.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "adminorg.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "position.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "enddate":
                    Date enddate = dynamicObject.getDate("enddate");
                    if (enddate == null){
                        e.setFormatValue("");
                       break;
                    }
                    LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // An end date that formats to 2199-12-31 shows the EmpjobrelRpHisList_1 label,
                    // any other date shows as yyyy-MM-dd in the default time zone, and a null date
                    // (checked above) shows an empty cell.
                    if("2199-12-31".equals(endDateString)){
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今",
                                "EmpjobrelRpHisList_1", "hr-hers-formplugin",
                                new Object[0])));
                        break;
                    }
                    e.setFormatValue(endDateString);
                    break;
                default:break;
            }
        }
    }
    /**
     * Writes the field's text for the name columns; an empty field, or a null one that
     * String.format turns into "null", shows the EmpjobrelRpHisList_2 placeholder.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s",result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写",
                    "EmpjobrelRpHisList_2", "hr-hers-formplugin",
                    new Object[0]));
        }
        e.setFormatValue(sb);
    }
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Same person, last-version and status conditions as beforeBindData, so the listed rows
        // are the ones that were cached.
        setFilterEvent.getQFilters().add(new QFilter("person",QCP.equals,personId));

        QFilter scheStatusFilter = new QFilter("datastatus",QCP.equals,"0");
        QFilter effectStatusFilter = new QFilter("datastatus",QCP.equals,"1");
        QFilter isLastFilter = new QFilter("islastversion","=","1");

        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        setFilterEvent.getQFilters().add(isLastFilter);
        setFilterEvent.getQFilters().add(statusFilter);

        // Newest start date first, with end date descending for ties.
        setFilterEvent.setOrderBy("startdate desc, enddate desc");
    }

}
