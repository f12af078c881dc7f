/*
 * Builds the list of one person's external certificate records, showing formatted dates, issuing
 * authority and attachment counts. beforeBindData loads that person's hers_perextcer records into
 * a map keyed by id, using the currentObjectPKId custom parameter to pick the person. packageData
 * then reads the map to set each cell's display text. Clicking the attachment panel opens the
 * focused row's detail view, and double-clicking a row opens its record in a modal form. Each
 * operation first passes a view-permission check.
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
 * 外部证书监控历史列表
 */
public class PerPerextcertifyRpList extends HRDataBaseList {

    /**
     * Columns loaded per record. packageData shows obtaintime, validitytime and issueauth, and
     * uses isnofixedterm to decide how a missing validity date reads.
     */
    private static final String fields = "obtaintime,validitytime,issueauth,isnofixedterm";

    /**
     * The current person's records, keyed by primary key. beforeBindData fills this map so
     * packageData can look up each row without a query per cell. While the map is empty,
     * packageData sets no values at all.
     */
    private Map<Long, DynamicObject> perextcertifyData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the attachment panel so that its clicks reach click below.
        this.addClickListeners("attachflexpanelap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查询外部证书信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perextcer");
        // The person id arrives as a string custom parameter and must parse as a long, or
        // Long.valueOf throws NumberFormatException.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results =
            helper.query(fields, new QFilter[] {new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            // Each key is a record's primary key, which is the same value packageData gets from a
            // list row.
            perextcertifyData.put(result.getLong("id"), result);
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // With no selected row there is no id to open, so the click does nothing.
            if (selectedRows.size() > 0) {
                // The focused row index is matched against each selected row's key. The last match
                // supplies the id, and if none matches, nothing opens.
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
                // Passes the clicked control key, the row id and this list's form key
                // hers_perextcertify_rp to the helper's detail view.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long)rowId, "hers_perextcertify_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // The row's primary key serves as both the map key and the attachment owner id. The casts
        // below require it to be a Long.
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = perextcertifyData.get(rowId);
        //判断是否有附件
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long)rowId, "hers_perextcertify_rp");

        // 对获取日期/有效日期进行格式判断
        if (!perextcertifyData.isEmpty()) {
            // fieldKey names the column being formatted and picks the case below. Columns that
            // match no case keep their default value.
            switch (fieldKey) {
                case "obtaintime":
                    StringBuffer sb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) != null) {
                        // The java.util.Date is turned into a LocalDate in the system default time
                        // zone and printed as yyyy-MM-dd, so 10 May 2021 becomes 2021-05-10. The
                        // zone decides which calendar day an instant falls on.
                        LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    // An empty buffer means the date was null, so the cell falls back to the
                    // localized 未填写 (not filled in).
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(sb);
                    break;
                case "validitytime":
                    StringBuffer stringBuffer = new StringBuffer();
                    // A missing validity date reads 长期有效 (valid long term) when isnofixedterm is
                    // true, and 未填写 otherwise.
                    boolean isnofixedterm = dynamicObject.getBoolean("isnofixedterm");
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer =
                            new StringBuffer(isnofixedterm ? ResManager.loadKDString("长期有效", "PerPerextcertifyRpList_1", "hr-hers-formplugin")
                                : ResManager.loadKDString("未填写", "PerPerextcertifyRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    e.setFormatValue(stringBuffer);
                    break;
                case "issueauth":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "visible":
                    // The visible column gets a boolean: false for a row with no attachments, true
                    // for one or more.
                    if (attachSize == 0) {
                        e.setFormatValue(false);
                    } else {
                        e.setFormatValue(true);
                    }
                    break;
                case "attachlabelap":
                    // With three attachments the label reads 附件(3). With none, no value is set and
                    // the label keeps its default.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件", "PerPerextcertifyRpList_10", "hr-hers-formplugin") + "(" + attachSize + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 字段值为空时显示“未填写”
     * 
     * @param e
     * @param fieldKey
     * @param result
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // String.format renders a null field as the text null. The check below turns that, or an
        // empty value, into 未填写, and any other value is shown through its toString.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpList_0", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    /**
     * 结果列表按照获取日期和有效日期降序排列
     * 
     * @param e the SetFilterEvent event.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Only the sort order is set: obtain date first, then validity date, both newest first.
        // The event's filters are left as they are.
        e.setOrderBy("obtaintime desc, validitytime desc");
    }

    /**
     * 双击打开记录，并弹出一个modal窗口
     *
     * @param evt 列表行单击事件
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter)this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The primary key must be a Long, which is unboxed here to open that record.
        long selectedFid = (Long)listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // The record opens in the bill form this list was shown for, as a modal dialog.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    /**
     * 操作前操作
     * 调用EmpFilePermissionServiceHelper的hasOpPerm方法判断是否具备查看权限
     * @param args 操作数据包
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // view权限判断
        FormOperate formOperate = (FormOperate)args.getSource();
        // 没有查看权限，提示并终止
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perextcertify_rpview");
        // Without the hers_perextcertify_rpview permission, the user sees the standard
        // no-permission message and the operation is cancelled.
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
