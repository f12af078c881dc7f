/*
 * Lists a person's language abilities, fills the listening, speaking, reading, writing and
 * language name columns from a preloaded map, and opens a modal page to edit all entries.
 * setFilter restricts the list to the person from "currentObjectPKId". beforeBindData loads that
 * person's latest-version "hers_perlgabilityhis" records with data status 0 or 1, keyed by id, and
 * hides the edit button when there are none. packageData looks each row up by primary key,
 * replaces empty values with a "not filled" text and gives the work-language label column a fixed
 * text. Clicking the edit button opens "hers_perlgability_rpedit" for the same person.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerLgAbilityRpHisList extends HRDataBaseList {
    private static final String BTN_EDITALL = "editbar";
    private static final String EDITALLPAGE = "hers_perlgability_rpedit";
    /**
     * packageData reads these through column keys such as "listen.name".
     */
    private static final String fields = "listen,speak,read,write,name";
    /**
     * Filled in beforeBindData and read for every cell packageData formats; it belongs to this
     * plugin instance.
     */
    private Map<Long, DynamicObject> lgAbilityData = new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter personFilter = new QFilter("person", "=", personId);
        setfilterevent.getQFilters().add(personFilter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Only the edit-all item is handled; other items are left to the superclass.
        switch (key) {
            case BTN_EDITALL:
                editAllPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perlgabilityhis");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter scheStatusFilter=new QFilter("datastatus","=","0");
        QFilter effectStatusFilter=new QFilter("datastatus","=","1");
        QFilter isLastFilter = new QFilter("islastversion", "=", "1");
        // The status filter means data status 0 or 1. Together with the last-version and person
        // filters in the array, all conditions must hold, so a record with status 2 or an older
        // version is left out.
        QFilter statusFilter=scheStatusFilter.or(effectStatusFilter);
        QFilter personFilter=new QFilter("person", "=", personId);
        DynamicObject[] results = helper.query(fields,
                new QFilter[] { isLastFilter, statusFilter,personFilter});
        for(DynamicObject result : results) {
            lgAbilityData.put(result.getLong("id"), result);
        }
        // With no matching records the edit-all button is hidden.
        if (results.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[] { BTN_EDITALL });
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey= columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.lgAbilityData.get(rowId);
        // When no records were loaded, cells keep their default formatting.
        if(!lgAbilityData.isEmpty()){
            switch (fieldKey){
                // Column keys carry the ".name" suffix, and the same key is passed to
                // setFieldValue to read the record.
                case "listen.name":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "speak.name":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "read.name":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "write.name":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "name":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "isworklabel":
                    // The work-language column gets the same fixed text on every row this switch
                    // formats, whatever the record holds.
                    e.setFormatValue(ResManager.loadKDString("工作语言", "PerLgAbilityRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e,String fieldKey,DynamicObject result ) {
        StringBuffer sb = new StringBuffer();
        // A null value formats as "null", so that literal counts as empty and is replaced by the
        // not-filled text.
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb=new StringBuffer(ResManager.loadKDString("未填写", "PerLgAbilityRpHisList_1", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    private void editAllPage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(EDITALLPAGE);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Passes the person id through so the edit page works on the same person.
        formShowParameter.setCustomParam("currentObjectPKId", this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        this.getView().showForm(formShowParameter);
    }
}
