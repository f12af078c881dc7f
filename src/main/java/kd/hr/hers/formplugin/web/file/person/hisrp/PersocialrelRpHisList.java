/*
 * Shows one person's social relation history as a list whose cells are rewritten for display.
 * beforeBindData loads hers_persocialrelhis rows for the person named by the "currentObjectPKId"
 * parameter and caches them by id. The query keeps only rows with islastversion 1 and datastatus 0
 * or 1. packageData then rewrites the phone, workunit and empnumber cells with their value or a
 * "未填写" placeholder, and the isworkingroup cell with a localized yes or no.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PersocialrelRpHisList extends HRDataBaseList {
    private final static String fields = "phone,workunit,isworkingroup,empnumber";
    /**
     * Filled once in beforeBindData and read for each cell in packageData; keyed by the row id as
     * Long.
     */
    private Map<Long,DynamicObject> persocialrelData = new HashMap<>();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hers_persocialrelhis");
        final String currentObjId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", "=", "1");
        // Matches datastatus 0 or 1. Together with the person and isLastFilter conditions, a row
        // must be the person's latest version in one of those two states.
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        QFilter personFilter = new QFilter("person", "=", currentObjId);
        final DynamicObject[] results = hisServiceHelper.query(fields, new QFilter[]{personFilter, isLastFilter, statusFilter});
        for (DynamicObject result : results) {
            persocialrelData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        final Object rowId = e.getRowData().getPkValue();
        final DynamicObject dynamicObject = persocialrelData.get(rowId);
        // A list row with no cached match is skipped, so its cells keep the base class's packaged
        // value.
        if(!persocialrelData.isEmpty() && dynamicObject != null) {
            switch (fieldKey) {
                case "phone": //联系电话
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "workunit": //工作单位
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                // The flag is shown as the localized 是 or 否 text, each with its own resource key,
                // and the case ends with the break inside each branch.
                case "isworkingroup":
                    StringBuffer sb = new StringBuffer();
                    final boolean isworkingroup = dynamicObject.getBoolean("isworkingroup");
                    if (isworkingroup) {
                        sb.append(ResManager.loadKDString("是", "PersocialrelRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(sb);
                        break;
                    } else {
                        sb.append(ResManager.loadKDString("否", "PersocialrelRpHisList_1", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(sb);
                        break;
                    }
                case "empnumber": //职工编号
                    setFieldValue(e, fieldKey, dynamicObject);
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
            // Uses this class's own resource key, PersocialrelRpHisList_2, for the placeholder
            // text.
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersocialrelRpHisList_2", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
}
