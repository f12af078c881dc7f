/*
 * Formats the cells of a person's professional title history list. beforeBindData caches each
 * hers_perprotitlehis record of the person from the currentObjectPKId show parameter in
 * protitleData, keyed by id. packageData then looks up the row's record by primary key and sets
 * cell text per column field key: the award date as yyyy-MM-dd, and text fields with a not-filled
 * fallback. setFilter sets the list order by award time.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerProtitleRpHisList extends HRDataBaseList {

  private static final String fields="awardtime,unit,approvnum,office,firsttime,secondtime";
  /**
   * Filled only in beforeBindData, which must run before packageData; a row whose key is absent
   * gets a null record.
   */
  private Map<Long, DynamicObject> protitleData = new HashMap<Long, DynamicObject>();//存放protitle查询结果

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perprotitlehis");
    String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
    DynamicObject[] results = helper.query(fields,  new QFilter[]{new QFilter("person", "=", personId)});// 查询员工对应fields的值
    for (DynamicObject result : results) {
      protitleData.put(result.getLong("id"), result);// 将所有查询到的结果放入map中 后续进行单个列字段赋值
    }
  }

  @Override
  public void packageData(PackageDataEvent e) {
    super.packageData(e);
    AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();// 拿到column list
    String fieldKey = columnDesc.getFieldKey();// 拿到列的fieldkey值
    Object rowId = e.getRowData().getPkValue();// 拿到当前行的id值
    DynamicObject dynamicObject = protitleData.get(rowId);
    // An empty cache leaves every cell as the base class formatted it.
    if(!protitleData.isEmpty()) {
    switch (fieldKey) {
      case "awardtime":// 获取时间
        StringBuffer sb = new StringBuffer();
        // A null award date shows the localized not-filled text from resource
        // PerProtitleRpHisList_0.
        if(dynamicObject.getDate(fieldKey)==null){
          e.setFormatValue(new StringBuffer(ResManager.loadKDString( "未填写",  "PerProtitleRpHisList_0",
              "hr-hers-formplugin",  new Object[0])));
          break;
        }
        // Converts the Date to a LocalDate in the JVM default time zone, then formats it as
        // yyyy-MM-dd.
        LocalDate localDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        sb.append(localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
          sb =new StringBuffer(ResManager.loadKDString( "未填写",  "PerProtitleRpHisList_0",
              "hr-hers-formplugin",  new Object[0]));
        }
        e.setFormatValue(sb);
        break;
      case "approvnum":// 审批文号
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "unit":// 起草审批单位
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "office":
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      // firsttime and secondtime go through setFieldValue, so they are shown by the %s conversion
      // rather than the yyyy-MM-dd pattern used for awardtime.
      case "firsttime":
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "secondtime":
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      default:
        break;
    }
    }
  }
  private void setFieldValue(PackageDataEvent e, String fieldKey,DynamicObject result) {
    StringBuffer sb = new StringBuffer();
    // %s writes a null value as the text null; the next check turns that word, or an empty string,
    // into the placeholder.
    sb.append(String.format("%s", result.get(fieldKey)));
    if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
      sb =new StringBuffer(ResManager.loadKDString( "未填写",  "PerProtitleRpHisList_0",
          "hr-hers-formplugin",  new Object[0]));
    }
    e.setFormatValue(sb);
  }

  @Override
  public void setFilter(SetFilterEvent e) {
    // Rows are ordered by award time, latest first.
    e.setOrderBy("awardtime desc");
  }


}
