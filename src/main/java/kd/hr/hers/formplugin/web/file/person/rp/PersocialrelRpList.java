/*
 * Shows one person's social-relation records as a list. beforeBindData loads the person's records
 * into a map keyed by record id, using the person id from the form's custom parameter. packageData
 * then renders the phone, work unit and employee-number columns from that map, with a "not filled
 * in" placeholder for empty values. Double-clicking a row opens its bill form modally, and
 * beforeDoOperation cancels operations the user has no permission for.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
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
 * 社会关系(report)列表插件
 *
 */
public class PersocialrelRpList extends HRDataBaseList {

    /**
     * These are the columns loaded for each cached record; packageData reads the text fields it
     * formats from them.
     */
    private static final String fields = "phone,workunit,isworkingroup,empnumber";
    // 社会关系信息hers_persocialrel
    private Map<Long, DynamicObject> persocialrelData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查询当前人员的社会关系信息
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_persocialrel");
        // The person id arrives as a string custom parameter. A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String objectPKId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] dobj = baseServiceHelper.query(fields,
                new QFilter[]{new QFilter("person", "=", Long.valueOf(objectPKId))});
        // Records are keyed by id so that packageData can match them to list rows by primary key.
        // A repeated id keeps the last record read.
        for (DynamicObject record : dobj) {
            persocialrelData.put(record.getLong("id"), record);
        }
    }

    /**
     * 自定义字段包装数据
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue(); // 获取当前行的id
        // The lookup finds a record only when the row's primary key is a Long, matching the map's
        // key type.
        DynamicObject result = persocialrelData.get(rowId);

        // When the person has no records, no column is reformatted.
        if (!persocialrelData.isEmpty()) {
            switch (fieldKey) {
                // Each handled column is rendered by setFieldValue; any other field key keeps its
                // default display.
                case "phone":// 电话
                    setFieldValue(e, fieldKey, result);
                    break;
                case "workunit":// 工作单位
                    setFieldValue(e, fieldKey, result);
                    break;
                case "empnumber":// 服务单位所属企业工号
                    setFieldValue(e, fieldKey, result);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * @param result   数据库查询的结果
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // A null field formats to the text "null", so both "null" and an empty string are replaced
        // by the placeholder.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersocialrelRpList_0", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    /**
     * 行双击事件
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // 获取当前页面的参数
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // 当前行业务对象PKID
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The (long) cast unboxes the primary key, so it must be a Long or a ClassCastException is
        // thrown.
        long selectedFid = (long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the bill form configured for this list as a modal dialog, on the selected record.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    /**
     * 操作前校验权限
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // The operation is checked against permission entity hers_persocialrel_rpview. Without
        // permission the user gets the standard no-permission message and the operation is
        // cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate,
                "hers_persocialrel_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
