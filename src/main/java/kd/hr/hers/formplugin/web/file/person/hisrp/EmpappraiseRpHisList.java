/*
 * Shows a person's appraisal and award history as a list and fills in display text for selected
 * columns. beforeBindData loads every hers_empappraisehis record for the person id passed in the
 * currentObjectPKId custom parameter into a map keyed by record id. packageData looks up each
 * row's primary key in that map and rewrites the cell text. setFilter limits the list query to the
 * same person, so the listed rows match the cached records. The cache must be filled before any
 * cells are packaged.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpappraiseRpHisList extends HRDataBaseList {

    /**
     * Fields loaded for the cache; the column keys handled in packageData are read from records
     * loaded with only these fields.
     */
    private static final String fields = "pappraisetype,awardname,award,awardorg,year";
    /**
     * Maps record id to the loaded record for the current person; it is filled in beforeBindData
     * and only read afterwards.
     */
    private Map<Long,DynamicObject> appraiseData = new HashMap<>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empappraisehis");

        // The person id arrives from the caller as a String custom parameter; setFilter reads the
        // same key, so both queries select the same person.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,new QFilter[]{
                new QFilter("person", QCP.equals,personId)
        } );

        for(DynamicObject result:results){
            appraiseData.put(result.getLong("id"),result);
        }

    }
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // The lookup uses the row's primary key, and a row whose id is not in the map yields null
        // here.
        DynamicObject dynamicObject = appraiseData.get(rowId);
        if(!appraiseData.isEmpty()){
            // Only the listed column keys are rewritten; every other column keeps the text set by
            // the base class.
            switch (fieldKey){
                case "pappraisetype.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "awardname":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "award.name":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "awardorg":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "award":
                    setFieldValue(e,fieldKey,dynamicObject); break;
                case "yeartext":
                    setYearTextValue(e, dynamicObject); break;
                default:break;
            }
        }
    }
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // String.format turns a null field into the text "null", which the check below treats like
        // an empty value; for example, an unset awardorg shows the EmpappraiseRpHisList_0
        // placeholder.
        sb.append(String.format("%s",result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpappraiseRpHisList_0",
                    "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
    private void setYearTextValue(PackageDataEvent e, DynamicObject result){
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s",result.get("year")));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            // A missing year falls back to the current year from the system clock, so the year
            // cell is never left blank.
            sb = new StringBuffer(String.valueOf(HRDateTimeUtils.getYear(new Date())));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setFilterEvent.getQFilters().add(new QFilter("person",QCP.equals,personId));

        // Rows sort by start date descending, and ties are broken by end date descending.
        setFilterEvent.setOrderBy("startdate desc,enddate desc");
    }

}
