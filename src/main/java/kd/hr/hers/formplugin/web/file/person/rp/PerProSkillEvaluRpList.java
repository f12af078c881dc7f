/*
 * Builds the list of one person's professional skill evaluation records. setFilter restricts the
 * list to that person and sorts it by start and end date. beforeBindData loads the person's
 * hers_perproskival records into a map keyed by id, and packageData formats each cell from it.
 * Dates show as yyyy-MM-dd, empty text as 未填写, a missing end date as 至今 (to date), and the
 * engagement length as years and months. Clicking the attachment panel opens the focused row's
 * detail view, double-clicking opens the record in a modal form, and each operation first passes a
 * view-permission check.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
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
 * 专业技能评价列表页
 */
public class PerProSkillEvaluRpList extends HRDataBaseList {

    /**
     * Columns loaded per record. startdate and enddate are displayed and are also read to build
     * the engagement length text.
     */
    private static final String fields =
        "gainqualdate,examineunit,adminorg,initengagedate,approvdoc,engagelength,startdate,enddate";

    /**
     * The current person's records, keyed by primary key. beforeBindData fills this map and
     * packageData reads it. While the map is empty, packageData sets no values.
     */
    private Map<Long, DynamicObject> proskillevaluData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the attachment panel so that its clicks reach click below.
        this.addClickListeners("attachflexpanelap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查询专业技能评价信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perproskival");
        // The person id must be a numeric string, or Long.valueOf throws NumberFormatException.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results =
            helper.query(fields, new QFilter[] {new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            // Each key is a record's primary key, the same value packageData gets from a list row.
            proskillevaluData.put(result.getLong("id"), result);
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
                // Passes the control key, the row id and this list's form key
                // hers_proskillevaluate_rp to the helper's detail view.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long)rowId, "hers_proskillevaluate_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // The row's primary key is both the map key and the attachment owner id. The casts require
        // it to be a Long.
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = proskillevaluData.get(rowId);
        //判断是否有附件
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long)rowId, "hers_proskillevaluate_rp");
        // 对获取日期/初始聘用日期进行格式判断
        if (!proskillevaluData.isEmpty()) {
            // fieldKey picks the column. adminorg.name is the column key used for the
            // administrative organization. Unmatched columns keep their default value.
            switch (fieldKey) {
                case "gainqualdate":
                    StringBuffer sb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(sb);
                        break;
                    }
                    // Converted in the system default time zone and printed as yyyy-MM-dd, so 10
                    // May 2021 becomes 2021-05-10.
                    LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(sb);
                    break;
                case "examineunit":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "adminorg.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "initengagedate":
                    StringBuffer stringBuffer = new StringBuffer();
                    // A missing initial engagement date reads 未填写.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer =
                            new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluRpList_0", "hr-hers-formplugin"));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate initEngageLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(initEngageLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluRpList_0", "hr-hers-formplugin"));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                case "approvdoc":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "engagelength":
                    // 聘用年限显示为××年××个月
                    if (dynamicObject.getDate("enddate") == null) {
                        // With no end date the length cell is blank, just as the edit form
                        // computes a length only when an end date exists.
                        e.setFormatValue("");
                        break;
                    }
                    StringBuffer ssb = new StringBuffer();
                    // The length text is derived from the two dates each time it is shown, not
                    // read from the stored engagelength value.
                    LocalDate startLocalDate =
                        dynamicObject.getDate("startdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    LocalDate endLocalDate =
                        dynamicObject.getDate("enddate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    // ChronoUnit counts only whole units. From 2019-03-15 to 2021-05-10 this gives
                    // 2 years and 25 months, because 2021-05-15 has not been reached.
                    Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);
                    Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);
                    // Under one full year only months are shown: 2021-01-10 to 2021-08-05 gives 6
                    // months, shown as 6个月.
                    if (yearOffset == 0) {
                        ssb.append(monthOffset);
                        ssb.append(ResManager.loadKDString("个月", "PerProSkillEvaluRpList_1", "hr-hers-formplugin"));
                        e.setFormatValue(ssb);
                        break;
                    }
                    // Months left over after the whole years: 25 - 2*12 = 1, so the example above
                    // reads 2年1个月.
                    Long monthSplit = monthOffset - yearOffset * 12;
                    ssb.append(yearOffset);
                    ssb.append(ResManager.loadKDString("年", "PerProSkillEvaluRpList_2", "hr-hers-formplugin"));
                    ssb.append(monthSplit);
                    ssb.append(ResManager.loadKDString("个月", "PerProSkillEvaluRpList_1", "hr-hers-formplugin"));
                    e.setFormatValue(ssb);
                    break;
                case "enddate":
                    // A missing end date reads 至今 (to date) rather than 未填写.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        e.setFormatValue(ResManager.loadKDString("至今", "PerProSkillEvaluRpList_3", "hr-hers-formplugin"));
                        break;
                    }
                    LocalDate endDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    e.setFormatValue(endDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    break;
                case "visible":
                    // The visible column gets a boolean: false for no attachments, true for one or
                    // more.
                    if (attachSize == 0) {
                        e.setFormatValue(false);
                    } else {
                        e.setFormatValue(true);
                    }
                    break;
                case "attachlabelap":
                    if (attachSize > 0) {
                        // Three attachments give 附件 (3), with the space coming from the localized
                        // text. With none, no value is set.
                        e.setFormatValue(ResManager.loadKDString("附件 ", "PerProSkillEvaluRpList_10", "hr-hers-formplugin") + "(" + attachSize + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // A null field formats as the text null, which the check below replaces with 未填写, as it
        // does an empty value.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerProSkillEvaluRpList_0", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    /**
     * 按当前人员过滤，结果列表按照开始日期和结束日期降序排列
     *
     * @param e the SetFilterEvent event.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Restricts rows to the person in currentObjectPKId and sorts by start date, then end
        // date, both newest first.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        e.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        e.setOrderBy("startdate desc, enddate desc");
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
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perskillevalu_rpview");
        // Without the hers_perskillevalu_rpview permission, the standard no-permission message is
        // shown and the operation is cancelled.
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }

}
