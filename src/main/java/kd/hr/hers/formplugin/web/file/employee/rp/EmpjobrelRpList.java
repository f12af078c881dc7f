/*
 * Lists one person's job-relation rows and rewrites most display cells from a map of those rows
 * loaded up front. beforeBindData queries the person's hers_empjobrel rows into empjobrelData
 * keyed by id. packageData then looks each list row up by its primary key, so the map must be
 * filled before cells are packaged. setFilter limits the list itself to the same person, taken
 * from the currentObjectPKId show parameter, and beforeDoOperation stops any operation that fails
 * the permission check.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 人员附表-职位信息-报表页面插件类。
 */
public class EmpjobrelRpList extends HRDataBaseList {
    /**
     * Query fields for the lookup map. adminorg and enddate are read directly by the orgcharge and
     * enddate cells; the reference fields are read through their ".name" keys by setFieldValue.
     */
    private static final String fields = "variationtreason,endvariationtreason,company,position,job,jobgrade,joblevel,jobclass,adminorg,enddate";
    /**
     * Maps row id to its job-relation row. beforeBindData fills it and packageData reads it; put
     * replaces an earlier row that has the same id.
     */
    private Map<Long, DynamicObject> empjobrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empjobrel");
        // The person id arrives as a string parameter, and Long.valueOf throws
        // NumberFormatException if it is missing or not a decimal number.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields, new QFilter[] { new QFilter("person", "=", Long.valueOf(personId)) });
        for (DynamicObject result : results) {
            empjobrelData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        // packageData runs once per cell. The column's field key picks the formatting rule, and
        // the row's primary key selects the preloaded row.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.empjobrelData.get(rowId);
        // When the map is empty, no cell is reformatted and the list keeps its own values.
        if (!this.empjobrelData.isEmpty()) {
            switch (fieldKey) {
                case "variationtreason.name": // 调动原因
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "endvariationtreason.name": // 结束调动原因
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "orgcharge": // 直接上级
                    // An admin org id of 0 means the row has no admin org, so no leader lookup is
                    // made and the cell shows 无.
                    long adminorgId = dynamicObject.getLong("adminorg.id");
                    if (adminorgId == 0) {
                        e.setFormatValue(ResManager.loadKDString("无", "EmpjobrelRpList_0", "hr-hers-formplugin", new Object[0]));
                    }else{
                        // 获取管理组织的负责人
                        Long leader = (Long)HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService", "getAdminOrgLeaderInfo", new Object[] { String.valueOf(adminorgId) });
                        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
                        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");

                        // The leader service may return a person id or an employee id, so both
                        // tables are looked up with the same id. A match in either table yields a
                        // name, the person table first; a match in neither shows 无.
                        DynamicObject personDy = personHelper.queryOne("name", leader);
                        // 兼容返回的是员工id的情况，通过员工找到人员
                        DynamicObject employeeDy = employeeHelper.queryOne("person",leader);

                        // The employee match is used only when no person was found; its person
                        // field gives the id whose name is shown.
                        if(personDy == null && employeeDy != null){
                            long personId = employeeDy.getLong("person");
                            DynamicObject person = personHelper.queryOne("name",personId);
                            String leaderName = person.getString("name");
                            e.setFormatValue(leaderName);
                        }else if(personDy != null){
                            String leaderName = personDy.getString("name");
                            e.setFormatValue(leaderName);
                        }else{
                            e.setFormatValue(ResManager.loadKDString("无", "EmpjobrelRpList_0", "hr-hers-formplugin", new Object[0]));
                        }
                    }
                    break;
                case "company.name": // 所属公司
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "adminorg.name": // 所属部门
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "position.name": // 岗位
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "job.name": // 职位
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "jobgrade.name": // 职等
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "joblevel.name": // 职级
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "jobclass.name": // 职类
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "enddate": // 任职结束日期
                    // The date is turned into a calendar date in the server's default time zone,
                    // so the text compared below is in yyyy-MM-dd form.
                    Date enddate = dynamicObject.getDate("enddate");
                    LocalDate endLocalDate =  enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // The end date 2199-12-31 is shown as 至今 instead of a date.
                    if ("2199-12-31".equals(endDateString)) {
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "EmpjobrelRpList_1", "hr-hers-formplugin", new Object[0])));
                    }else {
                        e.setFormatValue(endDateString);
                    }
                    break;
			default:
				break;
            }
        }
    }

    /**
     * Writes the row's value at fieldKey as the cell text, or 未填写 when there is none.
     * String.format renders a null value as the text "null", so that string is checked alongside
     * the empty string; for example, a row without a job gives "null" and the cell shows 未填写.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", new Object[] {result.get(fieldKey) }));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpjobrelRpList_2", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // Uses the same person parameter as beforeBindData, so the list rows and the lookup map
        // cover one person.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 要匹配人员ID
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        // 按生效日期倒序来排序
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        // Checks the operation against hers_empjobrel_rpview; without that permission an error
        // notice is shown and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empjobrel_rpview");
        if (!hasPerm) {
            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
            return;
        }
    }
}
