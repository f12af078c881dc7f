/*
 * Shows a person's employment relation history list and turns cached row values into display text.
 * setFilter restricts the list to the person in the currentObjectPKId custom parameter with
 * datastatus 0 or 1 and islastversion 1, newest startdate first. beforeBindData queries
 * hers_emporgrelallhis with the same conditions into a map keyed by id and also loads the person's
 * charge records. packageData then formats each cell from the cached row and makes extra lookups
 * for the orgcharge column. The cache has to be filled before cells are packaged, so the two sets
 * of query conditions must stay in step.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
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
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * @Description 聘用关系信息历史记录
 */
public class DepposorgrelRpHisList extends HRDataBaseList {

    /** 聘用信息 */
    private static final String fields =
        "variationtype,variationreason,orgcharge,isexistprobation,startprobation,endprobation,company,adminorg,enddate";

    /**
     * Rows keyed by id and only ever added to, so a repeated beforeBindData overwrites matching
     * ids without removing the others.
     */
    private Map<Long, DynamicObject> posorgrelData = new HashMap<>();

    /** 当前员工的负责人信息 */
    private List<Map<String, Object>> chargePersonList = new ArrayList<>();

    /**
     * 数据绑定前加载当前人员的聘用关系历史数据
     * 
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // hers_emporgrelallhis supplies the cached rows, and only the fields listed above are
        // read, so packageData can use only those properties.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emporgrelallhis");
        // Long.parseLong is applied to this value below, so a missing or non-numeric parameter
        // throws before any query runs.
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 取部门负责人人员信息
        this.chargePersonList =
            HersDataFactory.getPersonDataInstance().queryPersonInChargeInfo(Long.parseLong(personId));
        // 只有一条负责人记录且其信息全部为空时, 清空该集合
        if (this.chargePersonList.size() == 1) {
            // The clear is followed straight away by break, so the for-each never advances over
            // the list it has just modified.
            for (Map<String, Object> map : this.chargePersonList) {
                if (map.get("CHARGENAME") == null && map.get("CHARGEHEADIMAGE") == null
                    && map.get("CHARGEADMINORGNAME") == null && map.get("CHARGEJOBNAME") == null) {
                    this.chargePersonList.clear();
                    break;
                }
            }
        }
        // setFilter uses the same person value and status conditions, so listed rows and cached
        // rows are selected by matching rules.
        QFilter personFilter = new QFilter("person", QCP.equals, personId);
        // 数据状态
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", QCP.equals, "1");
        // Person, status and version conditions are ANDed, while the status pair itself is an OR,
        // so rows with datastatus 0 and 1 are both kept.
        QFilter[] filters = new QFilter[] {personFilter, scheStatusFilter.or(effectStatusFilter), isLastFilter};
        DynamicObject[] results = helper.query(fields, filters);
        for (DynamicObject result : results) {
            this.posorgrelData.put(result.getLong("id"), result);
        }
    }

    /**
     * 重写packageData方法
     * 
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // The superclass packs the default value first, and the switch then overrides it through
        // setFormatValue for the columns it handles.
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.posorgrelData.get(rowId);
        // When nothing was cached, no column is reformatted and every cell keeps its default
        // display.
        if (!this.posorgrelData.isEmpty()) {
            switch (fieldKey) {
                // Columns with no special rule go to setFieldValue, which supplies the 未填写
                // fallback.
                case "variationtype":
                    // 变动类型
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "variationreason":
                    // 变动原因
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "orgcharge":
                    // 直接上级
                    String adminorg = dynamicObject.getString("adminorg");
                    HRBaseServiceHelper adminHelper = new HRBaseServiceHelper("haos_adminorg");
                    DynamicObject adminDy = adminHelper.queryOne("id", new QFilter[] {new QFilter("name", "=", adminorg)});
                    // Without a matching org no leader can be looked up, so the cell shows 无 and
                    // the remaining lookups are skipped.
                    if (adminDy == null) {
                        e.setFormatValue(ResManager.loadKDString("无", "DepposorgrelRpHisList_1",
                            "hr-hers-formplugin", new Object[0]));
                        break;
                    }
                    String adminorgId = adminDy.getString("id");
                    // The service result is cast to Long and passed as the key to both the
                    // hers_person and hers_employee lookups below.
                    Long leader = (Long)HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService",
                        "getAdminOrgLeaderInfo", new Object[] {adminorgId});// 管理部门负责人信息
                    HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
                    HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");
                    // Both lookups pass the same leader id as their key value.
                    DynamicObject personDy = personHelper.queryOne("name", leader);
                    DynamicObject employeeDy = employeeHelper.queryOne("person", leader);
                    // A name is shown when either lookup finds a row, the person row taking
                    // precedence. In the employee case, that row's person id is used to read the
                    // name. If neither is found, the cell shows 无.
                    if (personDy == null && employeeDy != null) {
                        long personId = employeeDy.getLong("person");
                        DynamicObject person = personHelper.queryOne("name", personId);
                        String leaderName = person.getString("name");
                        e.setFormatValue(leaderName);
                        break;
                    } else if (personDy != null) {
                        String leaderName = personDy.getString("name");
                        e.setFormatValue(leaderName);
                        break;
                    } else {
                        e.setFormatValue(ResManager.loadKDString("无", "DepposorgrelRpHisList_1",
                            "hr-hers-formplugin", new Object[0]));
                        break;
                    }
                case "isexistprobation":
                    // 是否存在试用期
                    boolean isexistprobation = dynamicObject.getBoolean("isexistprobation");
                    StringBuffer probationSB = new StringBuffer();
                    if (isexistprobation) {
                        probationSB.append(
                            ResManager.loadKDString("有", "DepposorgrelRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(probationSB);
                        break;
                    } else {
                        probationSB.append(
                            ResManager.loadKDString("无", "DepposorgrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(probationSB);
                        break;
                    }
                case "startprobation":
                    // 试用期开始日期
                    StringBuffer ssb = new StringBuffer();
                    // A null date returns early with 无. Otherwise the date is converted in the JVM
                    // default time zone and printed as yyyy-MM-dd.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        ssb = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(ssb);
                        break;
                    } else {
                        LocalDate startProbationLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                        ssb.append(startProbationLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                case "endprobation":
                    // 试用期结束日期
                    StringBuffer stringBuffer = new StringBuffer();
                    // Same handling as startprobation: 无 for a null date, otherwise yyyy-MM-dd in
                    // the JVM default zone.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    } else {
                        LocalDate endProbationLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                        stringBuffer.append(endProbationLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "DepposorgrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                case "company":
                    // 公司
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "adminorg":
                    // 管理部门
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "enddate":
                    // A null end date is replaced with the current time, so it prints as today's
                    // date rather than as 无.
                    Date enddate = dynamicObject.getDate("enddate");
                    if (enddate == null) {
                        enddate = new Date();
                    }
                    // The JVM default time zone decides the calendar day, so the same stored
                    // instant can print as a different day on servers in other zones.
                    LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // Only an end date that formats exactly to 2199-12-31 is shown as 至今. Every
                    // other date, including today's date substituted for a null, is shown as
                    // yyyy-MM-dd.
                    if ("2199-12-31".equals(endDateString)) {
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("至今", "DepposorgrelRpHisList_2", "hr-hers-formplugin", new Object[0])));
                    } else {
                        e.setFormatValue(endDateString);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 字段值格式化, 为空时显示未填写
     *
     * @param e 数据包事件
     * @param fieldKey 基础列
     * @param result 动态对象
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // Used for the variationtype, variationreason, company and adminorg columns. String.format
        // turns a null value into the text "null", and that text or an empty string is replaced
        // with 未填写.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "DepposorgrelRpHisList_3", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    /**
     * 按当前人员及数据状态过滤并排序
     * 
     */
    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The raw parameter string is used here, as in the cached query; only the charge lookup
        // parses it as a long.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));

        // 数据状态
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", QCP.equals, "1");

        // Either status value passes, and the version filter is added as a separate condition that
        // is ANDed with it and the person filter.
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        setfilterevent.getQFilters().add(isLastFilter);
        setfilterevent.getQFilters().add(statusFilter);

        // Rows are sorted by startdate, with ties broken by enddate, both newest first.
        setfilterevent.setOrderBy("startdate desc,enddate desc");
    }
}
