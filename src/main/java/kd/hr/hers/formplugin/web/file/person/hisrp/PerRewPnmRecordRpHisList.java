/*
 * Formats a person's reward and punishment record history list. setFilter narrows the list to the
 * person in the currentObjectPKId show parameter. When a record custom parameter is given, it also
 * keeps only rows whose flag equals it, ordered newest reward first. beforeBindData caches that
 * person's hers_perrprecordhis records by id, whatever their flag, and hides the testlbl control.
 * packageData uses each row's cached record to format the amount and to show revocation and salary
 * captions when the matching boolean is set. It also fills empty text fields with a not-filled
 * label.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.math.BigDecimal;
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

public class PerRewPnmRecordRpHisList extends HRDataBaseList {
  /**
   * Name of the custom show parameter whose value, when not empty, filters rows by flag.
   */
  private static final String  CLASS_IDENTIFIER="record";
  private static final String  fields="witness,revocationnumber,revocationdate,matchstage,money,cutpayment,revocation,revocationnumchar,revocationdatechar,reasonrevocatechar,periodchar,flag,unit";
  private Map<Long, DynamicObject> rewPnmRecordData = new HashMap<Long, DynamicObject>();//存放rewPnmRecord查询结果

  @Override
  public void setFilter(SetFilterEvent setfilterevent) {
    super.setFilter(setfilterevent);
    String record = (String) getView().getFormShowParameter().getCustomParam(CLASS_IDENTIFIER);
    // A null or empty record parameter adds no flag condition, so rows of every flag value are
    // listed.
    if(!HRStringUtils.isEmpty(record)) {
      setfilterevent.getQFilters().add(new QFilter("flag", "=", record));
    }
    String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
    setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
    setfilterevent.setOrderBy("rewarddate desc");
  }
  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perrprecordhis");
    String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
    // Unlike setFilter, only the person condition applies here, so the cache can hold records of
    // any flag.
    DynamicObject[] results = helper.query(fields,  new QFilter[]{new QFilter("person", "=", personId)});// 查询员工对应fields的值
    for (DynamicObject result : results) {
      rewPnmRecordData.put(result.getLong("id"), result);// 将所有查询到的结果放入map中 后续进行单个列字段赋值
    }
    this.getView().setVisible(Boolean.FALSE, new String[]{"testlbl"});
  }

  @Override
  public void packageData(PackageDataEvent e) {
    super.packageData(e);
    AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();// 拿到column list
    String fieldKey = columnDesc.getFieldKey();// 拿到列的fieldkey值
    Object rowId = e.getRowData().getPkValue();// 拿到当前行的id值
    DynamicObject dynamicObject = rewPnmRecordData.get(rowId);
    if (!rewPnmRecordData.isEmpty()) {
    switch (fieldKey){
      case "witness":
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      case "money":
        // Only a zero amount, such as 0 or 0.00, shows as a single space.
        if(dynamicObject.getBigDecimal(fieldKey).signum()==0){
         StringBuffer sb=new StringBuffer(" ");
          e.setFormatValue(sb);
          break;
        }
        // setScale(2) pads the amount to two decimals, e.g. 12.5 is shown as 12.50.
        BigDecimal money=dynamicObject.getBigDecimal(fieldKey).setScale(2);
        e.setFormatValue(String.valueOf(money));
        break;
      case "revocationnumchar":
        // The caption is set only for revoked records; otherwise no format value is set and the
        // cell keeps its default text, as in the two cases below.
        if(dynamicObject.getBoolean("revocation")) {
          e.setFormatValue(ResManager.loadKDString("撤销文号：", "PerRewPnmRecordRpHisList_0", "hr-hers-formplugin", new Object[0]));
        }
        break;
      case "revocationdatechar":
        if(dynamicObject.getBoolean("revocation")){
          e.setFormatValue(ResManager.loadKDString("撤销日期：","PerRewPnmRecordRpHisList_1","hr-hers-formplugin", new Object[0]));
        }
        break;
      case "reasonrevocatechar":
        if(dynamicObject.getBoolean("revocation")){
          e.setFormatValue(ResManager.loadKDString("撤销原因：","PerRewPnmRecordRpHisList_2","hr-hers-formplugin", new Object[0]));
        }
        break;
      case "cutpaymentfield":
        String flag=dynamicObject.getString("flag");
        boolean cutPayment=dynamicObject.getBoolean("cutpayment");
        // Flag 1 with cutpayment shows the deduction caption and flag 0 with cutpayment the
        // payment caption. Every other combination, including cutpayment false, blanks the cell.
        if(cutPayment&&"1".equals(flag)) {
          e.setFormatValue(ResManager.loadKDString("薪资扣款：", "PerRewPnmRecordRpHisList_3", "hr-hers-formplugin", new Object[0]));
          break;
        }
        if(cutPayment&&"0".equals(flag)) {
          e.setFormatValue(ResManager.loadKDString("薪资发放：", "PerRewPnmRecordRpHisList_4", "hr-hers-formplugin", new Object[0]));
          break;
        }
        e.setFormatValue("");
        break;
      case "periodchar":// 此信息是否发放薪资
        boolean cutPayFlag=dynamicObject.getBoolean("cutpayment");
        // The period caption depends only on cutpayment, not on flag.
        if(cutPayFlag) {
          e.setFormatValue(ResManager.loadKDString("对应期次：", "PerRewPnmRecordRpHisList_5", "hr-hers-formplugin", new Object[0]));
        }
        break;
      case "unit":// 审批单位
        setFieldValue(e, fieldKey,dynamicObject);
        break;
      default:
        break;
    }
    }
  }
  private void setFieldValue(PackageDataEvent e, String fieldKey,DynamicObject result) {
    StringBuffer sb = new StringBuffer();
    sb.append(String.format("%s", result.get(fieldKey)));
    // Null, which %s writes as the text null, and empty values show resource
    // PerRewPnmRecordRpHisList_6.
    if ( HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
      sb =new StringBuffer(ResManager.loadKDString( "未填写",  "PerRewPnmRecordRpHisList_6",
          "hr-hers-formplugin",  new Object[0]));
    }
    e.setFormatValue(sb);
  }

}
