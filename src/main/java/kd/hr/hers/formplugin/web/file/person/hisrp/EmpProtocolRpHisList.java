/*
 * Formats the columns of a list of one person's confidentiality agreement history records.
 * beforeBindData queries hers_empprotocolhis for the person given by the currentObjectPKId
 * parameter and caches each record by id in protocolData. packageData looks each row up by primary
 * key, turns the compensation flag into a yes or no label, and gives text columns a placeholder
 * when they are blank. setFilter restricts the list to that person, newest first.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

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

/**
 * 历史人员档案集成报表-员工保密协议历史子集列表插件
 */
public class EmpProtocolRpHisList extends HRDataBaseList {
    /**
     * Properties loaded into the cache; packageData reads only these from the cached records.
     */
    private static final String fields = "firstpartyid,name,iscompensation,description";
    /**
     * Keyed by record id; filled in beforeBindData and read per row in packageData.
     */
    private Map<Long, DynamicObject> protocolData = new HashMap<Long, DynamicObject>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empprotocolhis");
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // One query loads every agreement record of the person before binding.
        DynamicObject[] results =  helper.query(fields, new QFilter[]{new QFilter("person", "=", personId)});
        for(DynamicObject result : results) {
            protocolData.put(result.getLong("id"), result);
        }
    }
    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // A cache hit needs the row's primary key to be a Long equal to the record id.
        Object rowId = evt.getRowData().getPkValue();
        DynamicObject dynamicObject = protocolData.get(rowId);
        // With an empty cache no column is rewritten and the cells keep the text from
        // super.packageData.
        if(!protocolData.isEmpty()){
            switch (fieldKey){
                case "iscompensation":
                    // True shows the EmpProtocolRpHisList_0 label and false shows
                    // EmpProtocolRpHisList_1.
                    boolean iscompensation = dynamicObject.getBoolean("iscompensation");
                    StringBuffer compensationSB = new StringBuffer();
                    if(iscompensation){
                        compensationSB.append(ResManager.loadKDString("是", "EmpProtocolRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(compensationSB);
                    }else{
                        compensationSB.append(ResManager.loadKDString("否", "EmpProtocolRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(compensationSB);
                    }
                    break;
                // The column key is a property path, and setFieldValue passes that same path
                // unchanged to result.get.
                case "firstpartyid.name":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "name":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "description":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;

            }
        }
    }

    /**
     * String.format("%s", value) turns null into "null", so null and empty values both end up as
     * the EmpProtocolRpHisList_2 placeholder, while any other value shows its toString text.
     */
    private void setFieldValue(PackageDataEvent evt, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpProtocolRpHisList_2", "hr-hers-formplugin", new Object[0]));
        }
        evt.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Same person filter as the cache query, latest start date first and then latest end date.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }
}
