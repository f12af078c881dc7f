/*
 * Shows a person's contracts as a list. setFilter limits the rows to the person in the
 * currentObjectPKId parameter and orders them by start date, then end date, both descending.
 * beforeBindData loads those contracts into a map keyed by id, and packageData looks each row up
 * there to replace the cell text of the sign date, early termination date, month and probation end
 * date columns. Dates are formatted as yyyy-MM-dd in the system time zone, and empty values show a
 * resource text, a blank or nothing depending on the column.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpContractRpList extends HRDataBaseList {

    /**
     * Filled by beforeBindData and read by packageData; entries are only added, keyed by contract
     * id.
     */
    private Map<Long, DynamicObject> contractData = new HashMap<>();
    /**
     * These fields cover the id plus every column that packageData rewrites.
     */
    private final static String fields = "id,signdate,probationenddate,month,preterminationdate";

    /**
     * 按员工缓存合同数据，供列表字段展示使用
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empcontract");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObjectCollection results=
                helper.queryOriginalCollection(fields,  new QFilter[]{new QFilter("person", "=", personId)});
        for (DynamicObject result : results) {
            contractData.put(result.getLong("id"),result);
        }
    }

    /**
     * 调整列表字段展示
     *
     * @param e the event of {@link PackageDataEvent}
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = contractData.get(rowId);
        // Cells are rewritten only when the cache holds at least one contract; otherwise every
        // column keeps its default text.
        if (!contractData.isEmpty()){
            switch (fieldKey){
                case "signdate":
                    StringBuffer sb = new StringBuffer();
                    // A missing sign date shows the resource text for none instead of a date.
                    if(dynamicObject.getDate(fieldKey)==null){
                        sb = new StringBuffer(ResManager.loadKDString("无", "EmpContractRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(sb);
                        break;
                    }
                    // The date goes through the system default zone to a LocalDate before
                    // formatting as yyyy-MM-dd.
                    LocalDate  signLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(signLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpList_1", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(sb);
                    break;
                case "preterminationdate":
                    StringBuffer sop = new StringBuffer();
                    if(dynamicObject.getDate(fieldKey) ==null){
                        // A missing early termination date shows a single space, leaving the cell
                        // blank.
                        sop = new StringBuffer(" ");
                        e.setFormatValue(sop);
                        break;
                    }
                    LocalDate signLocal = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sop.append(signLocal.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sop.toString()) || "null".equals(sop.toString())) {
                        sop = new StringBuffer(" ");
                    }
                    e.setFormatValue(sop);
                    break;
                case "month":
                    int month = dynamicObject.getInt("month");
                    // Zero or a negative value shows an empty cell; otherwise the number is
                    // followed by the months resource text, so 12 shows as 12 with that suffix.
                    if(month <1 ){
                        e.setFormatValue("");
                        break;
                    }
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(month);
                    buffer.append(ResManager.loadKDString( "个月", "EmpContractRpList_2", "hr-hers-formplugin"));
                    e.setFormatValue(buffer);
                    break;
                case "probationenddate":
                    StringBuffer stringBuffer = new StringBuffer();
                    // Same handling as the sign date: a missing value shows the none text,
                    // otherwise yyyy-MM-dd.
                    if(dynamicObject.getDate(fieldKey) == null){
                        stringBuffer = new StringBuffer( ResManager.loadKDString("无", "EmpContractRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("无", "EmpContractRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 功能描述: 对日期和其他数据 校验不为空的处理
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // String.format turns a null field into the text null, which is then replaced by the
        // not-filled resource text; any other value is shown through its string form.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpContractRpList_1", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Adds a person condition to the filters set by the base class, so the grid shows only
        // rows of the person passed in the show parameter.
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

}
