/*
 * Formats a person's work experience history list. setFilter and beforeBindData select the same
 * rows: those of the person in the currentObjectPKId show parameter that are the last version with
 * data status 0 or 1. This keeps perworkexpData in step with the listed rows. packageData looks up
 * each row's cached record by primary key and, per column field key, shows the business type name
 * with an unknown-type fallback. It shows text fields with a not-filled fallback and the tenure as
 * whole years and months.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.time.LocalDate;
import java.time.ZoneId;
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

public class PerWorkExpRpHisList extends HRDataBaseList {
  private static final String  fields="businesstypeid,reportposition,witness,witnessphone,tenuretime,startdate,enddate";
  /**
   * Keyed by record id as a Long and filled only in beforeBindData, which must precede
   * packageData.
   */
  private Map<Long, DynamicObject> perworkexpData = new HashMap<Long, DynamicObject>();//存放perworkexp查询结果

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perworkexphis");
    String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
    QFilter scheStatusFilter=new QFilter("datastatus","=","0");
    QFilter effectStatusFilter=new QFilter("datastatus","=","1");
    QFilter isLastFilter=new QFilter("islastversion","=","1");
    // Data status 0 or 1 forms one OR condition; the filter array combines it with the person and
    // last-version conditions.
    QFilter statusFilter=scheStatusFilter.or(effectStatusFilter);
    QFilter personFilter=new QFilter("person", "=", personId);
    DynamicObject[] results = helper.query(fields,  new QFilter[]{personFilter,isLastFilter,statusFilter});// 查询员工对应fields的值
    for (DynamicObject result : results) {
      perworkexpData.put(result.getLong("id"), result);// 将所有查询到的结果放入map中 后续进行单个列字段赋值
    }
  }

  @Override
  public void packageData(PackageDataEvent e) {
    super.packageData(e);
    AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();// 拿到column list
    String fieldKey = columnDesc.getFieldKey();// 拿到列的fieldkey值
    Object rowId = e.getRowData().getPkValue();// 拿到当前行的id值
    DynamicObject dynamicObject = perworkexpData.get(rowId);
    // An empty cache leaves all cells with the base class text.
    if(!perworkexpData.isEmpty()) {
    switch (fieldKey) {
      case "businesstypeid.name"://企业性质
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", dynamicObject.get(fieldKey)));
        // A missing business type name, written by %s as the text null, shows the localized
        // unknown-type label PerWorkExpRpHisList_0 instead of the generic not-filled one.
        if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
          sb =new StringBuffer(ResManager.loadKDString( "企业性质:未知",  "PerWorkExpRpHisList_0",
              "hr-hers-formplugin",  new Object[0]));
        }
        e.setFormatValue(sb);
        break;
      case "reportposition"://工作岗位或工种
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "witness":
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "witnessphone"://证明人电话
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "tenuretime":// 任职时间
        StringBuffer ssb = new StringBuffer();
        // When either date is missing, no tenure text is set and the cell keeps its default.
        if(dynamicObject.getDate("startdate")==null||dynamicObject.getDate("enddate")==null ){
          break;
        }
        LocalDate startLocalDate = dynamicObject.getDate("startdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();// 将起始时间转为LocalDate格式
        LocalDate endLocalDate = dynamicObject.getDate("enddate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();// 将结束时间转为LocalDate格式
        // Both counts include only complete units; e.g. 2018-06-01 to 2021-08-31 gives 3 years and
        // 38 months.
        Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);// 计算起始时间到结束时间经历了几年
        Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);// 计算起始时间到结束时间经历了几个月
        // Under one whole year only months are shown, e.g. 2021-01-01 to 2021-11-30 gives 10
        // months.
        if (yearOffset == 0) {// 两个时间之间未经历过一年
          ssb.append(monthOffset);
          ssb.append(ResManager.loadKDString("个月","PerWorkExpRpHisList_1","hr-hers-formplugin",new Object[0]));
          e.setFormatValue(ssb);
          break;
        }
        // In the example above, 38 minus 3 times 12 leaves 2, shown as 3 years 2 months.
        Long monthSplit = monthOffset - yearOffset * 12;// 除去整年后剩余的月份
        ssb.append(yearOffset);
        ssb.append(ResManager.loadKDString("年","PerWorkExpRpHisList_2","hr-hers-formplugin",new Object[0]));
        ssb.append(monthSplit);
        ssb.append(ResManager.loadKDString("个月","PerWorkExpRpHisList_1","hr-hers-formplugin",new Object[0]));
        e.setFormatValue(ssb);
        break;
      default:
        break;
    }
  }}
  private void setFieldValue(PackageDataEvent e, String fieldKey,DynamicObject result) {
    StringBuffer sb = new StringBuffer();
    sb.append(String.format("%s", result.get(fieldKey)));
    // Null values, which %s writes as null, and empty values show resource PerWorkExpRpHisList_3.
    if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
      sb =new StringBuffer(ResManager.loadKDString( "未填写",  "PerWorkExpRpHisList_3",
          "hr-hers-formplugin",  new Object[0]));
    }
    e.setFormatValue(sb);
  }

  @Override
  public void setFilter(SetFilterEvent setfilterevent) {
    super.setFilter(setfilterevent);
    String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
    setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
    QFilter scheStatusFilter=new QFilter("datastatus","=","0");
    QFilter effectStatusFilter=new QFilter("datastatus","=","1");
    QFilter isLastFilter=new QFilter("islastversion","=","1");
    QFilter statusFilter=scheStatusFilter.or(effectStatusFilter);
    // These conditions repeat those of the cache query in beforeBindData; changing them on one
    // side only would list rows with no cached record.
    setfilterevent.getQFilters().add(isLastFilter);
    setfilterevent.getQFilters().add(statusFilter);
    // Latest start date first, then the later end date first among equal starts.
    setfilterevent.setOrderBy("startdate desc, enddate desc");
  }
}
