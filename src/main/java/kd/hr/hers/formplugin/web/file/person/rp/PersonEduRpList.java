/*
 * Lists the education records of one person and formats their cells for display. setFilter limits
 * the rows to the person passed in the custom parameter currentObjectPKId and sorts them by
 * admission date, newest first. beforeBindData loads that same person's records into
 * personEduData, keyed by id, and packageData reads this cache to fill each cell: a default label
 * for empty values, trimmed school-system numbers, and attachment visibility and count labels.
 * Clicking the attachment panel opens the attachments of the focused row, and double-clicking a
 * row opens its bill form modally. Each operation is checked against a view permission before it
 * runs.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpAttachServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * hr-hers-formplugin
 * 教育经历-查看列表视图
 */
public class PersonEduRpList extends HRDataBaseList {

    /**
     * Columns that beforeBindData reads into the cache. packageData looks each cell up in the
     * cached record by its column key, so a formatted column needs its field listed here.
     */
    private static final String fields = "schooltype,degreenumber,edunature,diplomanumber,diplomanapprove,degreeapprove,schoolsystem,isfulltime";
    /**
     * Maps each record id to its loaded record. It stays empty when no person id is passed, and
     * packageData then formats nothing.
     */
    private Map<Long, DynamicObject> personEduData = new HashMap<>();


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the attachment panel so that click() receives its events.
        addClickListeners("attachflexpanelap");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The person id arrives as a string. When it is absent or empty, neither the person filter
        // nor the ordering is added.
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            // Long.valueOf throws on a non-numeric id, so the parameter must hold digits only.
            setFilterEvent.getQFilters().add(new QFilter("person.id", "=", Long.valueOf(currentId)));
            setFilterEvent.setOrderBy("admissiondate desc"); //按照入学时间降序排列
        }


    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pereduexp");
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (HRStringUtils.isEmpty(personId)) {
            return;
        }
        // Loads every record of the person the list is filtered to, so each row can be looked up
        // by its id. When present, currentObjectPKId must be a numeric string, since Long.valueOf
        // is applied to it.
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            personEduData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();

        String key = control.getKey();
        if(StringUtils.equals("attachflexpanelap",key)){
            IListView  listView  = (IListView) getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (selectedRows.size() > 0) {
                // The focus row index is matched against each selected row's row key to find the
                // record whose attachments should open.
                int index = listView.getFocusRow();
                Object rowId = null;
                // Takes the primary key of the selected row whose row key equals the focus row. If
                // none matches, nothing opens.
                for(ListSelectedRow listSelectedRow:selectedRows){
                    int rowKey = listSelectedRow.getRowKey();
                    if(index == rowKey){
                        rowId = listSelectedRow.getPrimaryKeyValue();
                    }
                }
                if (rowId == null) {
                    return;
                }
                // The cast to Long assumes the list's primary key is a Long. The entity key names
                // the attachment owner that EmpAttachServiceHelper shows.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId,"hers_pereducationexp_rp");
            }
        }
    }


    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // Finds the cached record for the row being rendered, by its primary key.
        DynamicObject dynamicObject = personEduData.get(rowId);

        // Runs on every call, so the attachment count is fetched once per column for each row.
        int attachsize = EmpAttachServiceHelper.getAttachNum((Long)rowId,"hers_pereducationexp_rp");
        // The cache is non-empty only when a person id was supplied, so without one every cell
        // keeps its default value.
        if (!personEduData.isEmpty()) {
            switch (fieldKey) {
                case "schooltype.name":
                    StringBuffer sb = new StringBuffer();
                    // String.format turns a null value into the text "null". That is why the check
                    // below compares against "null" as well as empty, and then falls back to the
                    // default label PersonEduRpList_0.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("普通高校", "PersonEduRpList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                // The four plain text columns share setFieldValue, which shows PersonEduRpList_1
                // when the value is missing.
                case "degreenumber":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "diplomanumber":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "diplomanapprove":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "degreeapprove":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "schoolsystem":
                    setSchoolsystemValue(e, fieldKey, dynamicObject);
                    break;
                case "visible":
                    // Drives a visibility column: false with no attachments, true with one or
                    // more.
                    if(attachsize == 0){
                        e.setFormatValue(Boolean.FALSE);
                    }else{
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // For example, 3 attachments give the PersonEduRpList_10 text followed by
                    // "(3)". With none, no value is set and the cell keeps its default.
                    if(attachsize > 0){
                        e.setFormatValue(ResManager.loadKDString("附件 ", "PersonEduRpList_10", "hr-hers-formplugin", new Object[0])+"("+attachsize+")");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    //普通字符串类型的校验必填项
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // Any value is shown through its toString. A null value prints as "null" and is replaced
        // by the PersonEduRpList_1 label.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduRpList_1", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    //对学制字段的特殊显示
    private void setSchoolsystemValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        Object obj = result.get(fieldKey);
        if (null != obj) {
            // new BigDecimal needs a numeric string. stripTrailingZeros removes padding, so 4.00
            // becomes "4" and 2.50 becomes "2.5". toPlainString keeps 10.00, which strips to 1E+1,
            // shown as "10".
            BigDecimal decimal = new BigDecimal(obj.toString());
            String systemLength = decimal.stripTrailingZeros().toPlainString();
            sb.append(systemLength);
        } else {
            // This branch is reached only when the value is null, so the result is always the
            // PersonEduRpList_1 label.
            sb.append(String.format("%s", result.get(fieldKey)));
            if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduRpList_1", "hr-hers-formplugin", new Object[0]));
            }
        }
        e.setFormatValue(sb);
    }

    //对是否全日制字段的特殊显示
    private void setIsFullDate(PackageDataEvent e, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get("isfulltime")));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PersonEduRpList_1", "hr-hers-formplugin", new Object[0]));
        } else {
            // Boolean.parseBoolean is true only for "true" in any letter case. Any other non-empty
            // text gives the PersonEduRpList_3 label.
            if (Boolean.parseBoolean(sb.toString())) {
                sb = new StringBuffer(ResManager.loadKDString("全日制", "PersonEduRpList_2", "hr-hers-formplugin", new Object[0]));
            } else {
                sb = new StringBuffer(ResManager.loadKDString("非全日制", "PersonEduRpList_3", "hr-hers-formplugin", new Object[0]));
            }
        }
        e.setFormatValue(sb);
    }


    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // Unboxing to long assumes the primary key is a Long.
        long selectedFid = (long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the bill form this list is bound to, modally, on the double-clicked record.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        getView().showForm(showParameter);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        boolean hasPerm;
        FormOperate formOperate = (FormOperate) args.getSource();
        // The permission is checked against "hers_educationexp_rpview". When it is missing, an
        // error notification is shown and the operation is cancelled.
        hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_educationexp_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }


}
