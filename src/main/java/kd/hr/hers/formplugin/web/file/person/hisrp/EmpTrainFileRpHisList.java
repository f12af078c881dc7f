/*
 * Formats the columns of a list of one person's training history records. beforeBindData queries
 * hers_emptrainfilehis for the person given by the currentObjectPKId parameter and caches each
 * record by id. packageData looks each row up by primary key: training type and mode get their own
 * fallback labels when blank, and three text columns share the general placeholder from
 * setFieldValue. setFilter limits the list to the same person, newest first.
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
 * 历史人员档案集成报表-员工培训历史子集列表插件
 */
public class EmpTrainFileRpHisList extends HRDataBaseList {
    /**
     * Properties loaded into the cache and read back in packageData.
     */
    private static final String fields = "traintype,trainmode,organizer,score,agreement";
    /**
     * 存储获取到的单据体数据
     */
    private Map<Long, DynamicObject> trainfileData = new HashMap<Long, DynamicObject>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The history entity whose records fill the cache, queried by person.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emptrainfilehis");
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results =  helper.query(fields, new QFilter[]{new QFilter("person", "=", personId)});
        for(DynamicObject result : results) {
            // Keyed by record id so rows can be matched by primary key.
            trainfileData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        Object rowId = evt.getRowData().getPkValue();
        // A cache hit needs the row's primary key to be a Long equal to the record id.
        DynamicObject dynamicObject = trainfileData.get(rowId);
        // With an empty cache the cells keep the text from super.packageData.
        if(!trainfileData.isEmpty()){
            switch (fieldKey){
                // A null or empty training type shows the EmpTrainFileRpHisList_0 label instead of
                // the general placeholder; a null value first becomes the text "null" and is
                // caught by the same check.
                case "traintype.name":
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("%s",dynamicObject.get(fieldKey)));
                    if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
                        sb = new StringBuffer(ResManager.loadKDString("培训类别:未知", "EmpTrainFileRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    evt.setFormatValue(sb);
                    break;
                // A null or empty training mode shows its own EmpTrainFileRpHisList_1 label.
                case "trainmode.name":
                    StringBuffer ssb = new StringBuffer();
                    ssb.append(String.format("%s",dynamicObject.get(fieldKey)));
                    if(HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())){
                        ssb = new StringBuffer(ResManager.loadKDString("培训方式:未知", "EmpTrainFileRpHisList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    evt.setFormatValue(ssb);
                    break;
                // The organizer, score and agreement columns share setFieldValue, so a blank value
                // in any of them shows EmpTrainFileRpHisList_2.
                case "organizer":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                // Whatever type the score property has, the cell shows its toString text.
                case "score":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "agreement":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;

            }
        }
    }

    /**
     * String.format("%s", value) gives the value's toString text and "null" for null; both "null"
     * and an empty string are replaced by the EmpTrainFileRpHisList_2 placeholder.
     */
    private void setFieldValue(PackageDataEvent evt, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpTrainFileRpHisList_2", "hr-hers-formplugin", new Object[0]));
        }
        evt.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Restricts the rows to the person whose records were cached, latest start date first and
        // then latest end date.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }
}
