/*
 * Lists a person's insurance history and rewrites the display text of the fee, validity time and
 * policy status columns. setFilter limits the rows to the person id from "currentObjectPKId" and
 * orders them by newest start date. beforeBindData loads that person's "hers_perinsurancehis_rp"
 * records into a map keyed by id. packageData then looks each list row up in the map by primary
 * key to format its cell: missing fee or validity values show a "not filled" text, and policy
 * status codes 0, 1 and 2 become localized status names.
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

public class PerInsuranceRpHisList extends HRDataBaseList {
    private static final String POLICYSTATUSLABEL = "policystatuslabel";
    /**
     * The fields packageData reads back from each loaded record.
     */
    private static final String fields = "insurancefee,validitytime,policystatus";
    /**
     * Filled in beforeBindData and read for every cell packageData formats; it belongs to this
     * plugin instance.
     */
    private Map<Long, DynamicObject> insuranceData = new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter personFilter = new QFilter("person", "=", personId);
        setfilterevent.getQFilters().add(personFilter);
        // Rows with the same start date are ordered by end date, latest first.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perinsurancehis_rp");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        // Uses the same person filter that setFilter adds to the list.
        DynamicObject[] results = helper.query(fields,
                new QFilter[] { new QFilter("person", "=", personId) });
        for(DynamicObject result : results) {
            insuranceData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.insuranceData.get(rowId);
        // When no records were loaded, cells keep their default formatting.
        if(!insuranceData.isEmpty()){
            switch (fieldKey){
                case "insurancefee":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "validitytime":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                // The status column is keyed by the label field, but its text comes from the
                // record's "policystatus" value.
                case POLICYSTATUSLABEL:
                    setPolicystatusValue(e,dynamicObject);
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e,String fieldKey,DynamicObject result ) {
        StringBuffer sb = new StringBuffer();
        // String.format turns a null value into the text "null", which is why that literal is
        // checked next along with empty; a null fee ends up showing the not-filled text.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb=new StringBuffer(ResManager.loadKDString("未填写", "PerInsuranceRpHisList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }


    private void setPolicystatusValue(PackageDataEvent e,DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get("policystatus")));
        // Example: "1" shows the in-effect text and "2" the not-yet-effective text; any other
        // value, including "null", is shown as it is.
        if (HRStringUtils.equals("0", sb.toString())) {
            sb=new StringBuffer(ResManager.loadKDString("已失效", "PerInsuranceRpHisList_1", "hr-hers-formplugin", new Object[0]));
        } else if (HRStringUtils.equals("1", sb.toString())) {
            sb=new StringBuffer(ResManager.loadKDString("生效中", "PerInsuranceRpHisList_2", "hr-hers-formplugin", new Object[0]));
        } else if (HRStringUtils.equals("2", sb.toString())) {
            sb=new StringBuffer(ResManager.loadKDString("未生效", "PerInsuranceRpHisList_3", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
}
