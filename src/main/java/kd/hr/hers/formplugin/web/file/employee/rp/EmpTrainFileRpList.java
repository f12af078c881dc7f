/*
 * Shows one person's training records as a list and rewrites some cells for display. The person id
 * arrives as the "currentObjectPKId" custom show parameter. setFilter uses it to limit the list
 * rows, and beforeBindData uses it to load the same person's hers_emptrainfile records into a map
 * keyed by record id. packageData looks each row up in that map by primary key, so the map must be
 * filled before cells are packaged. Double-clicking a row opens its record modally, and every
 * operation is checked for permission first.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 培训画像的列表界面
 */
public class EmpTrainFileRpList extends HRDataBaseList {

    private static final String fields = "traintype,trainmode,organizer,score,agreement";

    /**
     * Maps record id to queried record. beforeBindData writes it and packageData reads it; entries
     * are only added or replaced, never removed.
     */
    private Map<Long,DynamicObject> trainfileData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 通过FormShowParameter获取父单据编辑页面传过来的人员标识id
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emptrainfile");
        // Long.valueOf below needs a numeric string here; a missing or non-numeric value throws
        // NumberFormatException and binding fails.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,
            new QFilter[] {new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            trainfileData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = ((AbstractColumnDesc)e.getSource());
        // 获取列表字段key
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // The key type is Long, so the lookup only finds a record when the row's primary key value
        // is a Long equal to a cached id.
        DynamicObject dynamicObject = trainfileData.get(rowId);
        // With no cached row for this key, the cell keeps the framework's own formatting.
        if (trainfileData.isEmpty() || dynamicObject == null) {
            return;
        }
        // Only the five listed column keys are rewritten; every other column keeps what
        // super.packageData produced.
        switch (fieldKey) {
            case "traintype.name":
                StringBuffer sb = new StringBuffer();
                // String.format writes a null value as the text "null", which is why the check
                // below tests for "null" as well as empty.
                sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                    // Localized fallback under resource key EmpTrainFileRpList_0; trainmode uses
                    // EmpTrainFileRpList_1, and organizer, agreement and a null score share
                    // EmpTrainFileRpList_2.
                    sb = new StringBuffer(
                        ResManager.loadKDString("\u57f9\u8bad\u7c7b\u522b:\u672a\u77e5", "EmpTrainFileRpList_0", "hr-hers-formplugin", new Object[0]));
                }
                e.setFormatValue(sb);
                break;
            case "trainmode.name":
                StringBuffer ssb = new StringBuffer();
                ssb.append(String.format("%s", dynamicObject.get(fieldKey)));
                if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                    ssb = new StringBuffer(
                        ResManager.loadKDString("\u57f9\u8bad\u65b9\u5f0f:\u672a\u77e5", "EmpTrainFileRpList_1", "hr-hers-formplugin", new Object[0]));
                }
                e.setFormatValue(ssb);
                break;
            case "organizer":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            case "score":
                BigDecimal scoreBd = dynamicObject.getBigDecimal(fieldKey);
                if (scoreBd == null) {
                    e.setFormatValue(
                        ResManager.loadKDString("\u672a\u586b\u5199", "EmpTrainFileRpList_2", "hr-hers-formplugin", new Object[0]));
                    return;
                }
                // Rounds half-up to two decimals, so 87.456 shows as "87.46" and 90 as "90.00";
                // toPlainString keeps the value out of exponent notation.
                e.setFormatValue(scoreBd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                break;
            case "agreement":
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            default:
                break;
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(
                ResManager.loadKDString("\u672a\u586b\u5199", "EmpTrainFileRpList_2", "hr-hers-formplugin", new Object[0]));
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
        // Added to the filters the base class already set, so this person's restriction applies on
        // top of them.
        qFilters.add(new QFilter("person", "=", Long.valueOf(personId)));
        // Newest start date first; rows with equal start dates are ordered by newest end date.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter)getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // Assumes the selected row's primary key is a non-null Long; anything else throws on the
        // cast or unboxing.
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
        // Checked against permission item hers_trainfile_rpview; without it the notice is shown
        // and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_trainfile_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }

}
