/*
 * Lists one person's appraisal records and puts fallback text into some cells. The person id from
 * the "currentObjectPKId" custom parameter limits the rows in setFilter. In beforeBindData, the
 * same id selects that person's hers_empappraise records into a map keyed by record id.
 * packageData looks each row up there by primary key to format the appraisal type, award and year
 * columns, so the map has to be loaded before cells are packaged. Double-clicking opens a record
 * modally, and every operation first needs the hers_empappraise_rpview permission.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 人员画像列表界面
 */
public class EmpappraiseRpList extends HRDataBaseList {

    /**
     * Columns cached by beforeBindData; year feeds the derived "yeartext" column.
     */
    private static final String fields = "pappraisetype,awardname,award,awardorg,year";
    /**
     * Maps record id to record; filled in beforeBindData and read per cell in packageData.
     */
    private Map<Long,DynamicObject> appraiseData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 通过FormShowParameter获取父单据编辑页面传过来的人员标识id
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empappraise");
        // Must be a numeric string, since Long.valueOf throws NumberFormatException otherwise.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,
            new QFilter[] {new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            appraiseData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = ((AbstractColumnDesc)e.getSource());
        // 获取列表字段key
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = appraiseData.get(rowId);
        // When the person has no cached records, every cell keeps the base formatting.
        if (appraiseData.isEmpty()) {
            return;
        }
        // Both "award" and "award.name" are handled, so either column key gets the same fallback
        // treatment.
        switch (fieldKey) {
            case "pappraisetype.name":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "awardname":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "award.name":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "awardorg":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "award":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "yeartext":
                setYearTextValue(e, dynamicObject);
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to resource EmpappraiseRpList_0. The "null" comparison is needed because
     * String.format writes a null value as that text.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(
                ResManager.loadKDString("\u672a\u586b\u5199", "EmpappraiseRpList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    /**
     * A record with no year shows the current year at the moment the cell is packaged, so the same
     * record can display different years as time passes.
     */
    private void setYearTextValue(PackageDataEvent e, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get("year")));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            // 年份为空时显示当前年份
            sb = new StringBuffer(String.valueOf(HRDateTimeUtils.getYear(new Date())));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // 通过FormShowParameter获取父单据编辑页面传过来的人员标识id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 过滤条件 = 人员标识=Id
        List<QFilter> qFilters = setfilterevent.getQFilters();
        // Added to the base-class filters, narrowing the rows to this person.
        qFilters.add(new QFilter("person", "=", Long.valueOf(personId)));
        // Newest start date first, with ties broken by newest end date.
        setfilterevent.setOrderBy("startdate desc,enddate desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter)getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // Assumes a non-null Long primary key; anything else throws on the cast or unboxing.
        long selectedFid = (Long)listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置PK
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = ((FormOperate)args.getSource());
        // Without this permission the error notice is shown and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empappraise_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }

}
