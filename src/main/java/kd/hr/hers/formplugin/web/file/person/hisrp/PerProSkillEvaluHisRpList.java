/*
 * Formats the cells of a person's professional skill evaluation history list. beforeBindData first
 * loads every hers_perproskivalhis record of the person given by the currentObjectPKId show
 * parameter into proskillevaluData. packageData is then called for each cell. It picks the row's
 * cached record by primary key and, by the column's field key, replaces the displayed text with a
 * formatted value from that record. setFilter restricts the list to the same person and orders it.
 * beforeBindData must run before packageData, because packageData reads only the map.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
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

public class PerProSkillEvaluHisRpList extends HRDataBaseList {
    /**
     * Comma-separated properties loaded by the cache query; the engagement length column is
     * derived from startdate and enddate loaded here.
     */
    private static final String  fields="gainqualdate,examineunit,adminorg,initengagedate,approvdoc,engagelength,startdate,enddate";
    /**
     * Cache keyed by each record's id as a Long and filled only in beforeBindData; a row whose
     * primary key is not a Long equal to a stored id finds no record.
     */
    private Map<Long, DynamicObject> proskillevaluData = new HashMap<Long, DynamicObject>();//存放proskillevalu查询结果

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Reads the history entity directly with only a person condition, independent of the
        // list's own query and ordering.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perproskivalhis");
        // The person id is taken from the custom show parameter and cast to String; setFilter
        // reads the same parameter, so cache and list concern one person.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,  new QFilter[]{new QFilter("person", "=", personId)});// 查询员工对应fields的值
        for (DynamicObject result : results) {
            proskillevaluData.put(result.getLong("id"), result);// 将所有查询到的结果放入map中 后续进行单个列字段赋值
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();// 拿到column list
        String fieldKey = columnDesc.getFieldKey();// 拿到列的fieldkey值
        Object rowId = e.getRowData().getPkValue();// 拿到当前行的id值
        DynamicObject dynamicObject = proskillevaluData.get(rowId);
        // With an empty cache no column is reformatted and every cell keeps the text the base
        // class produced.
        if(!proskillevaluData.isEmpty()) {
            switch (fieldKey) {
                case "gainqualdate":// 取得资格日期
                    StringBuffer sb = new StringBuffer();
                    // A null qualification date leaves the cell as it was rather than showing the
                    // not-filled text, unlike initengagedate below.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        break;
                    }
                    // The java.util.Date becomes a calendar date in the JVM default time zone and
                    // is then formatted as yyyy-MM-dd, e.g. 2021-07-05.
                    LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluHisRpList_0", "hr-hers-formplugin",
                                new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "examineunit":// 考核单位
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                // setFieldValue reads the dotted key adminorg.name from the cached record and
                // shows its text form.
                case "adminorg.name":// 行政组织
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "initengagedate":
                    StringBuffer stringBuffer = new StringBuffer();
                    // A missing initial engagement date shows the localized not-filled text from
                    // resource PerProSkillEvaluHisRpList_0.
                    if(dynamicObject.getDate(fieldKey)==null){
                        stringBuffer=new StringBuffer(ResManager.loadKDString( "未填写",  "PerProSkillEvaluHisRpList_0",
                                "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate initEngageLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(initEngageLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer=new StringBuffer(ResManager.loadKDString( "未填写",  "PerProSkillEvaluHisRpList_0",
                                "hr-hers-formplugin",  new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                case "approvdoc":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "engagelength":// 聘任时间
                    // Without an end date the length column is set to an empty string.
                    if (dynamicObject.getDate("enddate") == null) {
                        e.setFormatValue("");
                        break;
                    }
                    StringBuffer ssb = new StringBuffer();
                    LocalDate startLocalDate = dynamicObject.getDate("startdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();// 将起始时间转为LocalDate格式
                    LocalDate endLocalDate = dynamicObject.getDate("enddate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();// 将结束时间转为LocalDate格式
                    // Both counts include only complete units. Example: start 2019-03-15 and end
                    // 2021-01-10 give 1 whole year and 21 whole months.
                    Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);// 计算起始时间到结束时间经历了几年
                    Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);// 计算起始时间到结束时间经历了几个月
                    // Spans under one whole year show only months, e.g. 2020-01-31 to 2020-06-15
                    // gives 4 months.
                    if (yearOffset == 0) {// 两个时间之间未经历过一年
                        ssb.append(monthOffset);
                        ssb.append(ResManager.loadKDString("个月","PerProSkillEvaluHisRpList_1","hr-hers-formplugin",new Object[0]));
                        e.setFormatValue(ssb);
                        break;
                    }
                    // MONTHS.between counts across the whole span, so removing twelve per year
                    // leaves the months past the last full year: in the example, 21 - 12 = 9,
                    // shown as 1 year 9 months.
                    Long monthSplit = monthOffset - yearOffset * 12;// 除去整年后剩余的月份
                    ssb.append(yearOffset);
                    ssb.append(ResManager.loadKDString("年","PerProSkillEvaluHisRpList_2","hr-hers-formplugin",new Object[0]));
                    ssb.append(monthSplit);
                    ssb.append(ResManager.loadKDString("个月","PerProSkillEvaluHisRpList_1","hr-hers-formplugin",new Object[0]));
                    e.setFormatValue(ssb);
                    break;
                case "enddate":
                    // An open-ended record with no end date shows the localized ongoing label from
                    // resource PerProSkillEvaluHisRpList_3 instead of a date.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        e.setFormatValue(ResManager.loadKDString("至今",  "PerProSkillEvaluHisRpList_3",
                                "hr-hers-formplugin", new Object[0]));
                        break;
                    }
                    LocalDate endDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    e.setFormatValue(endDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows a cached value as text, falling back to the not-filled resource
     * PerProSkillEvaluHisRpList_0.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey,DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // %s formats a null value as the text null, which is why the next check compares against
        // that word as well as the empty string.
        sb.append(String.format("%s", result.get(fieldKey)));
        if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb =new StringBuffer(ResManager.loadKDString( "未填写",  "PerProSkillEvaluHisRpList_0",
                    "hr-hers-formplugin",  new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        // Uses the same currentObjectPKId parameter as beforeBindData, so listed rows and cached
        // records belong to one person.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        // Latest start date first; rows with equal start dates show the later end date first.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

}
