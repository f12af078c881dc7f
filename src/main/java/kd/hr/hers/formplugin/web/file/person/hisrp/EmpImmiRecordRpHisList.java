/*
 * Shows one person's immigration records with placeholders in place of blank values.
 * beforeBindData queries hers_empimmrechis for the person given by the currentObjectPKId parameter
 * and caches each record by id. packageData looks each row up by primary key and rewrites the five
 * listed columns through setFieldValue. setFilter applies the same person filter and a
 * newest-first order to the list.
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
 * 历史人员档案集成报表-员工出入境记录历史子集列表插件
 */
public class EmpImmiRecordRpHisList extends HRDataBaseList {
    /**
     * Properties fetched for the cache; each one is also a case in packageData's switch.
     */
    private static final String fields = "examineorg,examnumber,trustorg,maincontent,timelength";
    /**
     * Per instance, so each view of this plugin reads and fills its own map.
     */
    private Map<Long, DynamicObject> immirecordData = new HashMap<Long, DynamicObject>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empimmrechis");
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // All immigration records of the person are read in one query before binding.
        DynamicObject[] results =  helper.query(fields, new QFilter[]{new QFilter("person", "=", personId)});
        for(DynamicObject result : results) {
            // Keyed by record id so packageData can match rows by primary key.
            immirecordData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // The row's primary key is used as the map key; a hit needs a Long equal to the record id.
        Object rowId = evt.getRowData().getPkValue();
        DynamicObject dynamicObject = immirecordData.get(rowId);
        // With an empty cache the cells keep the text from super.packageData.
        if(!immirecordData.isEmpty()){
            // Columns whose key has no case here keep their default text.
            switch (fieldKey){
                case "examineorg":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "examnumber":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "trustorg":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "maincontent":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "timelength":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Keeps the list rows to the person whose records were cached, newest start and end dates
        // first.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    private void setFieldValue(PackageDataEvent evt, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // A null value becomes the text "null" here, which the check below treats the same as an
        // empty value and replaces with the EmpImmiRecordRpHisList_0 label.
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpImmiRecordRpHisList_0", "hr-hers-formplugin", new Object[0]));
        }
        evt.setFormatValue(sb);
    }
}
