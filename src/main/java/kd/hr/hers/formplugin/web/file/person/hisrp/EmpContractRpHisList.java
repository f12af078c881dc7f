/*
 * Formats the columns of a list of one person's contract history records. beforeBindData queries
 * the hers_empcontracthis entity for the person whose id arrives as the currentObjectPKId custom
 * parameter, and caches each record by id in contractData. packageData then finds each displayed
 * row in that cache by its primary key and replaces the cell text of selected columns with
 * formatted dates, localized labels or placeholders. setFilter limits the list itself to the same
 * person and sorts it newest first, so the rows and the cache come from the same records.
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

/**
 * 历史人员档案集成报表-员工劳动合同历史子集列表插件
 */
public class EmpContractRpHisList extends HRDataBaseList {
    /**
     * Comma-separated property list passed to the query in beforeBindData; a column can be
     * reformatted in packageData only from values fetched here.
     */
    private static final String fields = "isprobation,signdate,probationenddate,registrationunit,registratedate,eleccontractstatus";
    /**
     * 存储获取到的单据体数据
     */
    private Map<Long, DynamicObject> contractData = new HashMap<Long, DynamicObject>();
    @Override
    public void beforeBindData(EventObject e) {
        // The base list setup runs first, then the cache is filled before any row is packaged.
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empcontracthis");
        // The person id must be passed as a String custom parameter for this cast to succeed.
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // One query loads every contract record of the person, so formatting a cell later costs a
        // map lookup instead of a query.
        DynamicObject[] results =  helper.query(fields, new QFilter[]{new QFilter("person", "=", personId)});
        for(DynamicObject result : results) {
            // If two results carry the same id, the later one replaces the earlier in the map.
            contractData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // The event source is the column being packaged, and its field key selects the branch
        // below.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // HashMap.get matches only an equal key, so the row's primary key must be a Long equal to
        // the record id to find the cached record.
        Object rowId = evt.getRowData().getPkValue();
        DynamicObject dynamicObject = contractData.get(rowId);
        // With an empty cache no column is reformatted, and cells keep whatever super.packageData
        // produced.
        if(!contractData.isEmpty()){
            switch (fieldKey){
                case "isprobation":
                    // True shows the EmpContractRpHisList_0 label and false shows
                    // EmpContractRpHisList_1.
                    boolean isprobation = dynamicObject.getBoolean("isprobation");
                    StringBuffer probationSB = new StringBuffer();
                    if(isprobation){
                        probationSB.append(ResManager.loadKDString("有", "EmpContractRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(probationSB);
                    }else{
                        probationSB.append(ResManager.loadKDString("无", "EmpContractRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(probationSB);
                    }
                    break;
                case "signdate":
                    StringBuffer sb = new StringBuffer();
                    // A missing sign date shows the EmpContractRpHisList_1 label, and the break
                    // leaves the switch before any date conversion.
                    if(dynamicObject.getDate(fieldKey) == null){
                        sb = new StringBuffer(ResManager.loadKDString("无", "EmpContractRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(sb);
                        break;
                    }
                    // The java.util.Date becomes a calendar date in the server's default time
                    // zone, then yyyy-MM-dd text; for example an instant of 2021-03-05T23:30Z on a
                    // UTC+8 server shows 2021-03-06.
                    LocalDate signLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(signLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpHisList_2", "hr-hers-formplugin", new Object[0]));
                    }
                    evt.setFormatValue(sb);
                    break;
                // The registration unit goes through setFieldValue, so a null or empty value shows
                // EmpContractRpHisList_2.
                case "registrationunit":
                    setFieldValue(evt, fieldKey, dynamicObject);
                    break;
                case "registratedate":
                    StringBuffer ssb = new StringBuffer();
                    // Unlike the sign date, a missing registration date shows the
                    // EmpContractRpHisList_2 label rather than EmpContractRpHisList_1.
                    if(dynamicObject.getDate(fieldKey) == null){
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpHisList_2", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(ssb);
                        break;
                    }
                    LocalDate registrateLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    ssb.append(registrateLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if(HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())){
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpHisList_2", "hr-hers-formplugin", new Object[0]));
                    }
                    evt.setFormatValue(ssb);
                    break;
                case "probationenddate":
                    StringBuffer stringBuffer = new StringBuffer();
                    // A missing probation end date shows the EmpContractRpHisList_1 label, as the
                    // sign date does.
                    if(dynamicObject.getDate(fieldKey) == null){
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpContractRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        evt.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate probationEndLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(probationEndLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if(HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())){
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpContractRpHisList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    evt.setFormatValue(stringBuffer);
                    break;
                case "eleccontractstatus":
                    // True shows the EmpContractRpHisList_3 label and false shows
                    // EmpContractRpHisList_4.
                    if(dynamicObject.getBoolean(fieldKey)){
                        evt.setFormatValue(ResManager.loadKDString("正在执行", "EmpContractRpHisList_3", "hr-hers-formplugin", new Object[0]));
                    }else{
                        evt.setFormatValue(ResManager.loadKDString("已经终止", "EmpContractRpHisList_4", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
            }
        }
    }

    /**
     * String.format("%s", value) gives the value's toString text and turns null into the four
     * letters "null", so a null or an empty value both end up as the EmpContractRpHisList_2
     * placeholder; for example null gives "null", which is then replaced.
     */
    private void setFieldValue(PackageDataEvent evt, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpHisList_2", "hr-hers-formplugin", new Object[0]));
        }
        evt.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Restricts the list query to the same person used for the cache, so the rows shown are
        // the ones packageData can find.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        // Latest start date first; rows with the same start date show the later end date first.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }
}
