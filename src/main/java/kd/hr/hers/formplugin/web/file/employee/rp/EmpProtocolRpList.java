/*
 * Runs the labour-protocol list inside a person's file, limited to the person whose id arrives in
 * the "currentObjectPKId" custom parameter. beforeBindData loads that person's protocol records
 * into protocolData. packageData then fills the first-party name, name and description cells from
 * that map, showing a localized not-filled text for empty values. It also sets the attachment
 * label and its visibility from a per-row attachment count. Clicking the attachment panel opens
 * the attachments of the focused selected row, and a double click opens the row's record read-only
 * in a modal. Any operation is cancelled unless the permission check for the protocol view passes.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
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
 * @Description 我的档案-经历信息-劳动协议-列表
 **/
public class EmpProtocolRpList extends HRDataBaseList {

    // 标准字段名
    private static final String fields = "firstpartyid,name,iscompensation,description";
    /**
     * Cache keyed by record id, filled in beforeBindData and read in packageData. The shown code
     * only adds to it, so a later bind overwrites entries that have the same ids.
     */
    private Map<Long, DynamicObject> protocolData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the attachment panel so that click() receives its events.
        this.addClickListeners("attachflexpanelap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The query uses the fields constant above and filters on the person taken from the custom
        // parameter, so Long.valueOf needs a numeric string there.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empprotocol");
        // 获取档案pkid
        String personId =(String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 根据标准字段名和个人ID获取数据
        DynamicObject[] results = helper.query(fields,new QFilter[]{new QFilter("person","=",Long.valueOf(personId))});

        // 数据放进map
        for (DynamicObject result : results) {
            // Keyed by the record id, which packageData looks up with each row's primary key.
            protocolData.put(result.getLong("id"), result);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the attachment panel is handled here; other clicks get only the base-class
        // behaviour.
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // 判断选中行大于0,否则不执行操作
            if (selectedRows.size() > 0) {
                // The focused row decides which record's attachments are shown, and it must also
                // be one of the selected rows. For example, with rows 0 and 2 selected and the
                // focus on 2, row 2's record is used. If the focus is on an unselected row, rowId
                // stays null and nothing opens.
                int index = listView.getFocusRow();
                Object rowId = null;
                // 循环选中的数据
                for (ListSelectedRow listSelectedRow : selectedRows) {
                    int rowKey = listSelectedRow.getRowKey();
                    // 比较所选行
                    if (index == rowKey) {
                        rowId = listSelectedRow.getPrimaryKeyValue();
                    }
                }
                if (rowId == null) {
                    return;
                }
                // Opens the attachments under the "hers_protocol_rp" key, the same key packageData
                // uses to count them.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long)rowId, "hers_protocol_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // 行id
        Object rowId = e.getRowData().getPkValue();
        // 根据行id在map中获取对应数据
        DynamicObject dynamicObject = protocolData.get(rowId);
        // 获取附件数
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId,"hers_protocol_rp");
        // 当map数据不为空的时候
        if (!protocolData.isEmpty()){
            // 根据标准字段名设定相应字段的值
            switch (fieldKey) {
                // The first-party name, name and description cells all go through setFieldValue,
                // which reads the same field path from the cached record.
                case "firstpartyid.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "description":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                // The visibility cell is false when the row has no attachments and true otherwise.
                case "visible":
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // The label is set only when there is at least one attachment; three
                    // attachments give the localized attachment word followed by "(3)". With none,
                    // the cell keeps its default.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ", "EmpProtocolRpList_10", "hr-hers-formplugin", new Object[0]) + "(" + attachSize + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // String.format with "%s" turns a null field into the text "null", which is why that
        // literal is tested next along with the empty string.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        // 判断为空时列表字段填写未填写
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            // Empty or missing values are replaced by the localized not-filled text.
            sb = new StringBuffer(ResManager.loadKDString("未填写", "EmpProtocolRpList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        // Restricts rows to the current person's records. They are sorted by start date, newest
        // first, and by end date, newest first, when start dates are equal.
        super.setFilter(setfilterevent);
        // 获取个人id
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 设置查询字段和排序字段
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The form id comes from this list's own show parameters, so the detail opens the form
        // behind this list.
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        // VIEW status opens the clicked row's record read-only in a modal window. The record is
        // picked by the clicked row's primary key, not by the current selection.
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // Every operation on this list goes through this permission check, and this override does
        // not call the base-class handler.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_protocol_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
