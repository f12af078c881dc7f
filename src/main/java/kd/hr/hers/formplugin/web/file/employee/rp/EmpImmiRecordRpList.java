/*
 * Lists the records of one person, whose id comes from the custom parameter currentObjectPKId, and
 * fills five text columns and two attachment columns for each row. beforeBindData queries
 * hers_empimmrec for that person and caches the rows by id in immirecordData. packageData then
 * reads that cache for each cell, so the cache must be filled before cells are packaged.
 * Attachment counts come from EmpAttachServiceHelper. Clicking the attachment panel opens
 * attachment details, and double-clicking a row opens its form modally. Every operation first
 * passes a permission check.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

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
 * 境外人员引进备案卡列表插件
 * <p>EmpImmiRecordRpList</p>
 **/
public class EmpImmiRecordRpList  extends HRDataBaseList {

    /**
     * These are the columns read from hers_empimmrec; each one is also a packageData case that is
     * filled through setFieldValue.
     */
    private static final String fields = "examineorg,examnumber,trustorg,maincontent,timelength";
    /**
     * Held per plugin instance, so each opened list keeps its own map. Entries are keyed by record id
     * and added on each bind.
     */
    private Map<Long, DynamicObject> immirecordData = new HashMap<>();//备案卡信息

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click never receives events from the attachment panel.
        addClickListeners("attachflexpanelap");
    }

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empimmrec");
        // The parameter is cast to String and parsed with Long.valueOf, so a null or non-numeric
        // value throws NumberFormatException here.
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result: results) {
            // put replaces any earlier entry that has the same id, so the cache holds one record
            // per id.
            immirecordData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // With no selected rows the click does nothing.
            if (selectedRows.size() > 0) {
                int index = listView.getFocusRow();
                Object rowId = null;
                // Finds the selected row whose row key equals the focused row and takes its
                // primary key; if several match, the last one wins.
                for (ListSelectedRow listSelectedRow : selectedRows) {
                    int rowKey = listSelectedRow.getRowKey();
                    if (index == rowKey) {
                        rowId = listSelectedRow.getPrimaryKeyValue();
                    }
                }
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId, "hers_immirecord_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // The cache is keyed by Long, so this lookup matches only when the row's primary key value
        // is a Long.
        DynamicObject dynamicObject = immirecordData.get(rowId);
        // This runs before the switch, so the count is fetched for every packaged cell, whichever
        // column it belongs to.
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long)rowId, "hers_immirecord_rp");

        // While the cache is empty no column is formatted, and the cells keep their default
        // values.
        if (!immirecordData.isEmpty()) {
            switch(fieldKey) {
                case "examineorg":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "examnumber":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "trustorg":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "maincontent":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "timelength":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "visible":
                    // The visible column is FALSE when there are no attachments and TRUE
                    // otherwise.
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // Set only when there is at least one attachment; for example, 3 attachments
                    // give the localized label followed by "(3)".
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ", "EmpImmiRecordRpList_10", "hr-hers-formplugin", new Object[0])
                                + "(" + attachSize + ")");
                    }
                    break;
                default:

            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // This uses the same person filter as beforeBindData, so the listed rows and the cached
        // records refer to the same person.
        event.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));

        // The newest start date comes first, and rows with equal start dates are ordered by end
        // date, newest first.
        event.setOrderBy("startdate desc, enddate desc");
    }

    //根据表头标识，取出对应的字段值
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // String.format renders a null value as the text "null", which is why the check below also
        // compares against "null"; for example, a null trustorg shows the localized placeholder.
        sb.append(String.format("%s",result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpImmiRecordRpList_0", "hr-hers-formplugin", new Object[0]));
        }

        e.setFormatValue(sb);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter)this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The cast unboxes the primary key, so it must be a non-null Long.
        long selectedFid = (long)listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the list's own bill form for the double-clicked record, as a modal window.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        // If the user lacks the hers_imirecord_rpview permission for this operation, an error
        // notification is shown and the operation is cancelled before it runs.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_imirecord_rpview");
        if (!hasPerm) {
            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
