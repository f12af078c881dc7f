/*
 * Shows one person's position history as a list, filtered to the person passed in the
 * "currentObjectPKId" custom parameter. Before binding, it loads that person's hers_emporgrelall
 * records into a map keyed by record id. packageData then looks up each row's record in that map
 * to replace the displayed text of the company, department, department leader, HR business partner
 * and end-date columns. setFilter applies the same person filter to the list rows, so the rows and
 * the cached records belong to the same person. beforeBindData must fill the map before
 * packageData runs, or every cell keeps its default text.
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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 离职档案详情-任职经历列表
 */
public class QuitFilePosOrgRelList extends HRDataBaseList {

    /**
     * Columns loaded into the cache; packageData reads back only company, adminorg and enddate.
     */
    private static final String fields = "variationtype,variationreason,startprobation,endprobation,company,adminorg,enddate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelall");
        Object personId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The parameter must be present, because toString on a missing value throws before any
        // query runs.
        QFilter assignId = new QFilter("person", "=", personId.toString());
        DynamicObject[] results = helper.query(fields, new QFilter[]{assignId});
        for (DynamicObject result : results) {
            // Keys are record ids, the same value packageData takes from each row's primary key,
            // so a row finds its own cached record.
            posorgrelData.put(result.getLong("id"), result);
        }

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        /*
            取到任职经历id
         */
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = posorgrelData.get(rowId);
        // If the person has no records, the method returns here and all columns keep their default
        // values.
        if (this.posorgrelData.isEmpty()) {
            return;
        }
        // Column keys not named below reach default and keep their unchanged format.
        switch (fieldKey) {
            case "company"://公司
            case "adminorg"://部门
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "adminorgleader"://部门负责人
                /*
                    获取列表中部门字段的值
                 */
                String adminorg = dynamicObject.getString("adminorg");
                HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorg");
                // 过滤条件
                QFilter nameFilter = new QFilter("name", "=", adminorg);
                DynamicObject adminDy = adminHelper.queryOne("id", new QFilter[]{nameFilter});
                if (adminDy == null) {
                    e.setFormatValue(ResManager.loadKDString("无", "QuitFilePosOrgRelList_0", "hr-hers-formplugin"));
                } else {
                    String adminorgId = adminDy.getString("id");
                    // The haos service returns the department leader as a Long, which is used as
                    // the key for both lookups below.
                    Long leader = (Long) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService", "getAdminOrgLeaderInfo", new Object[]{adminorgId});
                    HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
                    HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");
                    DynamicObject personDy = personHelper.queryOne("name", leader);
                    DynamicObject employeeDy = employeeHelper.queryOne("person", leader);
                    // A hit of either lookup gives the name, the person lookup first. If neither
                    // hits, the cell shows 无.
                    if (personDy == null && employeeDy != null) {
                        long personId = employeeDy.getLong("person");
                        DynamicObject person = personHelper.queryOne("name", personId);
                        String leaderName = person.getString("name");
                        e.setFormatValue(leaderName);
                    } else if (personDy != null) {
                        String leaderName = personDy.getString("name");
                        e.setFormatValue(leaderName);
                    } else {
                        e.setFormatValue(ResManager.loadKDString("无", "QuitFilePosOrgRelList_0", "hr-hers-formplugin"));
                    }

                }
                break;
            case "hrbp"://人力业务伙伴
                e.setFormatValue(ResManager.loadKDString("无", "QuitFilePosOrgRelList_0", "hr-hers-formplugin"));
                break;
            case "enddate"://任职结束
                // 获取结束日期值
                Date enddate = dynamicObject.getDate("enddate");
                // 如果结束日期值为空，则设置显示值为 "至今"
                if (enddate == null) {
                    // An empty end date means the post is still held, so the cell shows 至今.
                    e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "QuitFilePosOrgRelList_1", "hr-hers-formplugin")));
                } else {
                    // 将java.util.Date对象转换为java.time.LocalDate对象
                    LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    // 将结束日期值以 "yyyy-MM-dd" 的格式输出
                    String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // Only the far-future sentinel date is replaced with 至今; any other real end
                    // date is not set here and keeps the column's default display.
                    if ("2199-12-31".equals(endDateString)) {
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "QuitFilePosOrgRelList_1", "hr-hers-formplugin")));
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Filled by beforeBindData and never cleared, so a later bind overwrites entries with the same
     * id and keeps the others.
     */
    private Map<Long, DynamicObject> posorgrelData = new HashMap<>();

    /**
     * Formats the raw field value with %s. A null value becomes the text "null", which is treated
     * like an empty string and shown as 未填写. A reference value shows its string form.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "QuitFilePosOrgRelList_2", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Object personId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The same person filter as the cached query, so list rows and map entries match.
        e.getQFilters().add(new QFilter("person", "=", personId));
    }

}
