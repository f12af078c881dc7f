/*
 * Shows one person's education history list. setFilter narrows the list to that person's
 * latest-version rows with datastatus 0 or 1, newest admission date first. beforeBindData loads
 * the same rows from hers_pereduexphis into a cache keyed by id. packageData reads the cached row
 * for each cell and rewrites the school type, the certificate numbers, the approval fields and the
 * full-time status, with placeholders for empty values.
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

public class PersonEduRpHisList extends HRDataBaseList {
    /**
     * schooltype and edunature are loaded as references, so packageData can read their name and
     * number subproperties.
     */
    private final static String fields = "schooltype,degreenumber,edunature,diplomanumber,diplomanapprove,degreeapprove";
    /**
     * Filled in beforeBindData and read in packageData, so the list must be bound before cells are
     * packaged.
     */
    private Map<Long,DynamicObject> personEduData = new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // When the parameter is missing or empty, no person filter, status filters or ordering are
        // added.
        final String currentId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            // Long.parseLong throws NumberFormatException if the parameter is not a number.
            Long personId = Long.parseLong(currentId);
            setfilterevent.getQFilters().add(new QFilter("person","=",personId));
            QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
            QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
            QFilter isLastFilter = new QFilter("islastversion", "=", "1");
            QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
            setfilterevent.getQFilters().add(isLastFilter);
            setfilterevent.getQFilters().add(statusFilter);
            // Sorts the list so the latest admission date comes first.
            setfilterevent.setOrderBy("admissiondate desc");
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hers_pereduexphis");
        // Here the id is passed as the raw String, while setFilter parses it to a Long first.
        final String currentObjId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", "=", "1");
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        QFilter personFilter = new QFilter("person", "=", currentObjId);
        final DynamicObject[] results = hisServiceHelper.query(fields, new QFilter[]{personFilter, isLastFilter, statusFilter});
        for (DynamicObject result : results) {
            personEduData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        final Object rowId = e.getRowData().getPkValue();
        final DynamicObject dynamicObject = personEduData.get(rowId);
        // Only emptiness of the whole cache is checked before reading fields from the row fetched
        // for this cell.
        if(!personEduData.isEmpty()) {
            switch (fieldKey) {
                // Reference columns arrive with their subproperty in the key, which is why these
                // cases match "schooltype.name" and "edunature.name".
                case "schooltype.name": //学校类型
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        // An empty school type falls back to the 普通学校 text rather than the "未填写"
                        // placeholder.
                        sb = new StringBuffer(ResManager.loadKDString("普通学校", "PersonEduRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "degreenumber": //学位证号
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "diplomanumber": //文凭证号
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "diplomanapprove":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "degreeapprove":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "edunature.name": //是否全日制
                    // The cell text comes from the reference's number, not from the name the
                    // column shows.
                    setIsFullDate(e, dynamicObject);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 设置字段显示值，为空时显示未填写
     * @param e 打包事件
     * @param fieldKey 字段
     * @param result dyn对象
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result){
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduRpHisList_1", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
    /**
     * 是否全日制
     * @param e 打包事件
     * @param result dyn对象
     */
    private void setIsFullDate(PackageDataEvent e, DynamicObject result){
        StringBuffer sb = new StringBuffer();
        // If edunature is not set, the formatted text is "null" and falls through to the
        // placeholder branch.
        sb.append(String.format("%s", result.get("edunature.number")));
        if (!HRStringUtils.isEmpty(sb.toString()) && !"null".equals(sb.toString())) {
            // Only the exact number "1010_S" shows 全日制; any other non-empty number shows 非全日制, and
            // a missing one shows 未填写.
            if (HRStringUtils.equals("1010_S",sb.toString())) {
                sb = new StringBuffer(ResManager.loadKDString("全日制", "PersonEduRpHisList_2", "hr-hers-formplugin", new Object[0]));
            }else{
                sb = new StringBuffer(ResManager.loadKDString("非全日制", "PersonEduRpHisList_3", "hr-hers-formplugin", new Object[0]));
            }
        } else {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduRpHisList_1", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
}
