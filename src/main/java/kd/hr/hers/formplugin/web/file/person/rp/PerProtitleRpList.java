/*
 * List plugin showing one person's professional-title records with their attachments.
 * beforeBindData loads every hers_perprotitle row for the person id passed in the custom parameter
 * currentObjectPKId into protitleData, keyed by record id. packageData then formats each cell from
 * that cache rather than from the row data: dates as yyyy-MM-dd, text fields through
 * setFieldValue, empty values as a localized "not filled" text, and attachment visibility and
 * count from EmpAttachServiceHelper. Clicking the attachment panel opens the attachment view for
 * the focused selected row, and double-clicking a row opens its bill form modally. Every operation
 * is first checked against the hers_perprotitle_rpview permission.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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

public class PerProtitleRpList extends HRDataBaseList {
    /**
     * Columns loaded into the cache; packageData formats only these plus the attachment cells, so
     * a new formatted column needs an entry here and a case there.
     */
    private static final String fields = "awardtime,unit,approvnum,office,firsttime,secondtime";

    /**
     * Map from record id to loaded fields, filled in beforeBindData and read for every cell in
     * packageData.
     */
    private Map<Long, DynamicObject> protitleData = new HashMap<>();

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the panel key is what routes its clicks to click below.
        this.addClickListeners(new String[]{"attachflexpanelap"});
    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perprotitle");
        // The parameter must be a numeric string, because Long.valueOf parses it to filter on
        // person.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] resultSets = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});

        for (DynamicObject result : resultSets) {
            this.protitleData.put(result.getLong("id"), result);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (selectedRows.size() > 0) {
                // The focus row index is matched against the row keys of the selected rows, so the
                // view opens for the focused row rather than the first selected one; if no
                // selected row has focus, rowId stays null and nothing opens.
                int index = listView.getFocusRow();
                Object rowId = null;

                for (ListSelectedRow listSelectedRow : selectedRows) {
                    int rowKey = listSelectedRow.getRowKey();
                    if (index == rowKey) {
                        rowId = listSelectedRow.getPrimaryKeyValue();
                    }
                }
                if (rowId == null) {
                    return;
                }

                // The same form id is passed to getAttachNum in packageData, so counts and the
                // detail view refer to the same attachments.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId, "hers_perprotitle_rp");
            }
        }

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // The row's primary key is the key into protitleData.
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.protitleData.get(rowId);
        // The attachment count is fetched for this row's record; only the visible and
        // attachlabelap cases use it.
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perprotitle_rp");
        // With an empty cache no cell is reformatted, and the cells keep the values the base class
        // packaged.
        if (!this.protitleData.isEmpty()) {
            StringBuffer sb;
            LocalDate dateTime;
            switch (fieldKey) {
                case "awardtime":
                    sb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey)==null) {
                        e.setFormatValue(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                    } else {
                        // The stored Date is converted to a calendar day in the system default
                        // time zone before being formatted as yyyy-MM-dd.
                        dateTime = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        sb.append(dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                        }

                        e.setFormatValue(sb);
                    }
                    break;
                case "approvnum":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "unit":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "office":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "firsttime":
                    sb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey)==null) {
                        e.setFormatValue(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                    } else {
                        dateTime = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        sb.append(dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                        }

                        e.setFormatValue(sb);
                    }
                    break;
                case "secondtime":
                    sb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey)==null) {
                        e.setFormatValue(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                    } else {
                        dateTime = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        sb.append(dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
                        }

                        e.setFormatValue(sb);
                    }
                    break;
                case "visible":
                    // 0 attachments gives FALSE and any other count gives TRUE, which the visible
                    // cell takes as its value.
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    if (attachSize > 0) {
                        // For example, 3 attachments gives the localized label followed by "(3)";
                        // with none, the cell keeps its default value.
                        e.setFormatValue(ResManager.loadKDString("附件 ", "PerProtitleRpList_10", "hr-hers-formplugin") + "(" + attachSize + ")");
                    }
            }
        }

    }

    /**
     * String.format("%s") turns a null field into the text "null", which the check below replaces
     * with the localized not-filled text, as it does an empty string.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProtitleRpList_0", "hr-hers-formplugin"));
        }

        e.setFormatValue(sb);
    }

    public void setFilter(SetFilterEvent e) {
        // Sets only the order, newest award time first; no filter is added.
        e.setOrderBy("awardtime desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The primary key is unboxed as a Long to open the record.
        long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the bill form this list is bound to, for the clicked record, as a modal dialog.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // Applies to every operation on the list; without permission the operation is cancelled
        // with the standard no-permission message.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perprotitle_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }

    }
}
