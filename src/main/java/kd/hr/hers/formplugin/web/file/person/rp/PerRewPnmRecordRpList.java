/*
 * Shows one person's reward and punishment records as a list and fills its display columns.
 * setFilter limits rows to the person given by the custom param currentObjectPKId and, when the
 * custom param record is present, to that flag value. beforeBindData queries the same person's
 * records into rewPnmRecordData, which packageData then reads by row id to format amounts,
 * captions and attachment counts. Clicking the attachment panel opens the attachments of the
 * focused selected row, a double click opens the record in a modal form, and every operation first
 * needs the view permission.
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
 * 奖惩记录列表插件
 */
public class PerRewPnmRecordRpList extends HRDataBaseList {

    /**
     * Custom param key that carries the flag filter; PerRewPnmRecordRpViewPlugin writes "0" or "1"
     * under it or removes it.
     */
    private static final String CLASS_IDENTIFIER = "record";
    /**
     * Comma-separated property list queried in beforeBindData; packageData reads the cached
     * records' fields from this list.
     */
    private static final String fields = "witness,revocationnumber,revocationdate,matchstage,money,cutpayment,"
            + "revocation,revocationnumchar,revocationdatechar,reasonrevocatechar,periodchar,flag,comment,unit";
    /**
     * Maps a record id to its queried record; filled in beforeBindData and read once per cell in
     * packageData.
     */
    private Map<Long, DynamicObject> rewPnmRecordData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the attachment panel for clicks, which click handles.
        this.addClickListeners("attachflexpanelap");
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        String record = (String) this.getView().getFormShowParameter().getCustomParam(CLASS_IDENTIFIER);
        // When record is empty or absent, no flag filter is added and both rewards and punishments
        // are listed.
        if (!HRStringUtils.isEmpty(record)) {
            evt.getQFilters().add(new QFilter("flag", "=", record));
        }

        // currentObjectPKId must hold a numeric string, since Long.valueOf throws on null or
        // non-numeric text.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        evt.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));

        // Newest reward date first.
        evt.setOrderBy("rewarddate desc");
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perrprecord");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Loads all of the person's records regardless of the flag filter, so the map covers every
        // row the list can show.
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        for (DynamicObject result : results) {
            rewPnmRecordData.put(result.getLong("id"), result);
        }

        this.getView().setVisible(false, new String[]{"testlbl"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (selectedRows.size() > 0) {
                // The attachment view opens for the focused row, but only if that row is also
                // selected; otherwise nothing opens.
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
                // Opens the attachment detail under hers_perrewpnmrecord_rp, the same entity
                // packageData uses for attachment counts.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId,
                        "hers_perrewpnmrecord_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // 解析添加填充数据
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = rewPnmRecordData.get(rowId);
        // The attachment count is fetched for every cell, whichever column is being formatted.
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perrewpnmrecord_rp");
        // With no cached records every column keeps its default value; otherwise the cases read
        // fields from the row's cached record.
        if (!rewPnmRecordData.isEmpty()) {
            switch (fieldKey) {
                case "witness":
                case "comment":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "money":
                    // Only an amount equal to zero shows blank; for example 0.5 is still shown.
                    if (dynamicObject.getBigDecimal(fieldKey).signum() == 0) {
                        StringBuffer sb = new StringBuffer(" ");
                        e.setFormatValue(sb);
                    } else {
                        // Nonzero amounts show two decimals, for example 12.5 becomes "12.50".
                        BigDecimal money = dynamicObject.getBigDecimal(fieldKey).setScale(2);
                        e.setFormatValue(String.valueOf(money));
                    }
                    break;
                // The revocation caption columns are filled only for revoked records and otherwise
                // keep their default value.
                case "revocationnumchar":
                    if (dynamicObject.getBoolean("revocation")) {
                        e.setFormatValue(ResManager.loadKDString("撤销文号：", "PerRewPnmRecordRpList_0",
                                "hr-hers-formplugin"));
                    }
                    break;
                case "revocationdatechar":
                    if (dynamicObject.getBoolean("revocation")) {
                        e.setFormatValue(ResManager.loadKDString("撤销日期：", "PerRewPnmRecordRpList_1", "hr-hers-formplugin"));
                    }
                    break;
                case "reasonrevocatechar":
                    if (dynamicObject.getBoolean("revocation")) {
                        e.setFormatValue(ResManager.loadKDString("撤销原因：", "PerRewPnmRecordRpList_2", "hr-hers-formplugin"));
                    }
                    break;
                case "cutpaymentfield":
                    //扣薪发放 奖励标识为：0，惩罚标识为：1
                    String flag = dynamicObject.getString("flag");
                    boolean cutPayment = dynamicObject.getBoolean("cutpayment");
                    // Flag "1" with cutpayment gives the deduction caption, flag "0" with
                    // cutpayment gives the payment caption, and without cutpayment the caption is
                    // an empty string.
                    if (cutPayment && "1".equals(flag)) {
                        e.setFormatValue(ResManager.loadKDString("薪资扣款：", "PerRewPnmRecordRpList_3", "hr-hers-formplugin"));
                    } else if (cutPayment && "0".equals(flag)) {
                        e.setFormatValue(ResManager.loadKDString("薪资发放：", "PerRewPnmRecordRpList_4", "hr-hers-formplugin"));
                    } else {
                        e.setFormatValue("");
                    }
                    break;
                case "periodchar":
                    boolean cutPayFlag = dynamicObject.getBoolean("cutpayment");
                    if (cutPayFlag) {
                        e.setFormatValue(ResManager.loadKDString("对应期次：", "PerRewPnmRecordRpList_5", "hr-hers-formplugin"));
                    }
                    break;
                case "unit":
                    this.setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "visible":
                    // visible becomes false for a row with no attachments and true otherwise.
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // For example 3 attachments give the loaded caption followed by "(3)"; with
                    // none the label keeps its default value.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ", "PerRewPnmRecordRpList_10", "hr-hers-formplugin") + "(" + attachSize + ")");
                    }
                    break;
            }
        }
    }

    /**
     * 取值,放值
     * @param e
     * @param fieldKey
     * @param result
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // Formatting with %s turns a null value into the text "null", so the check below replaces
        // both null and empty values with the localized not-filled text.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerRewPnmRecordRpList_6", "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        //双击打开当前选中的某条记录
        long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        //查看权限控制
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_rewpnmrecord_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
