/*
 * Shows one person's practice-qualification records as a list and formats their columns for
 * display. beforeBindData loads that person's records into a map keyed by record id, using the
 * person id passed in the form's custom parameter. packageData then looks up each row in that map
 * to render dates as yyyy-MM-dd, text fields, or a "not filled in" placeholder, and adds
 * attachment-count text and visibility. Clicking the attachment panel opens the attachment detail
 * for the focused selected row, and double-clicking a row opens its bill form as a modal. Rows are
 * sorted newest acquisition first, and beforeDoOperation cancels any operation the user has no
 * permission for.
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
 * 从业资质(report)列表插件
 *
 */
public class PerpractqualRpList extends HRDataBaseList {

    /**
     * Every column that packageData reads from the cached records is named here, so a new
     * formatted column must be added to this list as well.
     */
    private static final String fields = "gettime,grantunit,registrationunit,registratedate,enddate";
    // 从业资质信息hers_perpractqual
    private Map<Long, DynamicObject> perpractqualData = new HashMap<>();

    /**
     * Registers the attachment panel so that clicks on it reach click below.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 附件面板点击监听
        this.addClickListeners(new String[]{"attachflexpanelap"});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查询当前人员的从业资质信息
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_perpractqual");
        // The opener passes the person's id as a string. Long.valueOf throws NumberFormatException
        // if the parameter is absent or not numeric.
        String objectPKId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] dobj = baseServiceHelper.query(fields,
                new QFilter[]{new QFilter("person", "=", Long.valueOf(objectPKId))});
        // Keying by record id lets packageData match each list row's primary key to its record. A
        // repeated id keeps the last record read.
        for (DynamicObject record : dobj) {
            perpractqualData.put(record.getLong("id"), record);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the attachment panel is handled here; any other control key falls through without
        // action.
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // If no row is selected, the click does nothing.
            if (selectedRows.size() > 0) {
                // 取焦点行对应的业务对象PKID
                int focusRow = listView.getFocusRow();
                Object rowId = null;
                // The loop picks the selected row whose row key equals the focused row index. For
                // example, with selected rows 0 and 2 and focus on 2, it takes row 2's primary
                // key. If the focused row is not among the selected rows, rowId stays null and the
                // method returns.
                for (ListSelectedRow listSelectedRow : selectedRows) {
                    int rowKey = listSelectedRow.getRowKey();
                    if (focusRow == rowKey) {
                        rowId = listSelectedRow.getPrimaryKeyValue();
                    }
                }
                if (rowId == null) {
                    return;
                }
                // The cast requires the list's primary key to be a Long, which is the same key
                // type getAttachNum and the data map use.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId, "hers_perpractqual_rp");
            }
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
        // The map is keyed by Long, so this lookup finds a record only when the row's primary key
        // value is a Long.
        Object rowId = e.getRowData().getPkValue(); // 获取当前行的id
        DynamicObject result = perpractqualData.get(rowId);
        // 附件数量
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perpractqual_rp");

        // While no records are cached, no cell is reformatted and every column keeps its default
        // value.
        if (!perpractqualData.isEmpty()) {
            switch (fieldKey) {
                // A null acquisition date shows the localized placeholder. Otherwise the Date is
                // moved to the server's default time zone, and only the calendar day is kept.
                case "gettime":
                    StringBuffer sb = new StringBuffer();
                    if (result.getDate(fieldKey) == null) {
                        sb = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(sb);
                        break;
                    }
                    // For example, an instant that falls on 5 March 2021 in the system zone is
                    // shown as 2021-03-05, and any time of day is dropped.
                    LocalDate obtainLocalDate = result.getDate(fieldKey).toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate
                            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(sb);
                    break;
                // Text columns go through setFieldValue, which turns null or empty into the
                // placeholder.
                case "grantunit":// 发证机构
                    setFieldValue(e, fieldKey, result);
                    break;
                case "registrationunit":// 注册机构
                    setFieldValue(e, fieldKey, result);
                    break;
                // The registration date follows the same steps as gettime: a null date gives the
                // placeholder, otherwise it is shown as a yyyy-MM-dd day in the system zone.
                case "registratedate": // 注册日期
                    StringBuffer sbd = new StringBuffer();
                    if (result.getDate(fieldKey) == null) {
                        sbd = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(sbd);
                        break;
                    } else {
                        LocalDate registrateLocalDate = result.getDate(fieldKey).toInstant()
                                .atZone(ZoneId.systemDefault()).toLocalDate();
                        sbd.append(registrateLocalDate
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    if (HRStringUtils.isEmpty(sbd.toString()) || "null".equals(sbd.toString())) {
                        sbd = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(sbd);
                    break;
                // The registration end date is formatted the same way as the two date columns
                // above.
                case "enddate": // 注册有效期至
                    StringBuffer ssb = new StringBuffer();
                    if (result.getDate(fieldKey) == null) {
                        ssb = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(ssb);
                        break;
                    } else {
                        LocalDate validityLocalDate = result.getDate(fieldKey).toInstant()
                                .atZone(ZoneId.systemDefault()).toLocalDate();
                        ssb.append(validityLocalDate
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    }
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(
                                ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(ssb);
                    break;
                // This column takes a boolean instead of text: false hides it when the record has
                // no attachments, and true shows it otherwise.
                case "visible": // 附件数量=0
                    if (attachSize == 0) {
                        e.setFormatValue(false);
                    } else {
                        e.setFormatValue(true);
                    }
                    break;
                // With 3 attachments the label reads the localized "附件 " prefix followed by "(3)".
                // With 0, no value is set and the column keeps its default text.
                case "attachlabelap": // 附件
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ",
                                "PerpractqualRpList_1",
                                "hr-hers-formplugin") + "(" + attachSize + ")");
                    }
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
        // String.format("%s", null) yields the text "null", which is why the check below compares
        // against "null" as well as empty.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(
                    ResManager.loadKDString("未填写", "PerpractqualRpList_0", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    /**
     * 在单据列表数据提取之前设置排序。
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The order is by acquisition time, descending, so the most recently obtained
        // qualification comes first.
        e.setOrderBy("gettime desc");// 按照取得时间，倒序排列
    }

    /**
     * 行双击事件
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent args) {
        // 获取当前页面的参数
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // 当前行业务对象PKID
        ListSelectedRow listSelectedRow = args.getCurrentListSelectedRow();
        // Casting the Object to long unboxes a Long primary key. A key of any other type throws
        // ClassCastException.
        long selectedFid = (long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // The bill form id comes from this list's own show parameter, and the selected record is
        // opened in it as a modal dialog.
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
        // Permission is checked against the operation's own key, under the permission entity
        // hers_perpractqual_rpview. On failure the user sees the standard no-permission message
        // and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate,
                "hers_perpractqual_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
