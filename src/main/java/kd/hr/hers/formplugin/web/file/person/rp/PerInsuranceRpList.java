/*
 * Shows one person's commercial insurance records as a list and formats its columns from a
 * per-person cache. setFilter and beforeBindData both read the person id from the form's custom
 * parameter "currentObjectPKId". beforeBindData fills insuranceData with insurancefee,
 * validitytime and policystatus, keyed by record id, and packageData reads that map for every
 * cell. Clicking the attachment panel opens the focused row's attachments, and a double click
 * opens the record modally. beforeDoOperation cancels any operation the user lacks permission for
 * on the view form.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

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
 * @Description： 人员附加-商业保险列表
 */
public class PerInsuranceRpList extends HRDataBaseList {
    /*字段名*/
    private static final String POLICYSTATUSLABEL = "policystatuslabel";
    // 这里减少缓存数据不用entity的字段
    private static final String fields = "insurancefee,validitytime,policystatus";
    //数据缓存
    private Map<Long, DynamicObject> insuranceData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the attachment panel is registered here, so it is the one control key that click()
        // reacts to.
        addClickListeners(new String[]{"attachflexpanelap"});
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // The custom parameter must hold a numeric string, since Long.valueOf throws on null or
        // non-numeric text; the list then shows only this person's rows, newest start date first
        // and, for equal start dates, latest end date first.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 过滤条件
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        // 排序条件
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // This runs before rows are packaged, so the cache is already filled when packageData
        // reads it.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perinsurance_rp");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 只查询需要展示的字段
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        // 按主键缓存查询结果
        for (DynamicObject result : results) {
            // Entries are keyed by record id so packageData can find a row by its primary key; a
            // repeated id would overwrite the earlier entry.
            this.insuranceData.put(result.getLong("id"), result);
        }
    }

    /**
     * 打开附件面板
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // Any other clickable key falls through with no action here.
        if (StringUtils.equals("attachflexpanelap", key)) {

            IListView listView = (IListView) getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();

            // The row id comes only from the selected row whose row key equals the focus row. If
            // none matches, nothing opens.
            if (selectedRows.size() > 0) {
                // Example: if rows with keys 1 and 4 are selected and the focus row is 4, only the
                // row with key 4 supplies the primary key.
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

                // 根据pk查询出该行数据的附件，并弹窗显示出来
                EmpAttachServiceHelper.showDetailView(getView(), key, (Long) rowId, "hers_perinsurance_rp");
            }

        }
    }

    /**
     * 列表栏位格式化
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // getAttachNum below is called for every packaged cell, whatever its column, since
        // packageData runs once per cell.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // 得到栏位的key
        String fieldKey = columnDesc.getFieldKey();
        // 得到主键对应的id和value
        Object rowId = e.getRowData().getPkValue();
        // The cached record is found only when getPkValue returns a Long equal to one of the keys
        // stored in beforeBindData.
        DynamicObject dynamicObject = this.insuranceData.get(rowId);
        //获取附件数量
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perinsurance_rp");

        // When the cache is empty, no column is reformatted and every cell keeps its default
        // value.
        if (!this.insuranceData.isEmpty()) {
            switch (fieldKey) {
                // Fee and validity period show their raw cached value, or a placeholder when it is
                // unset.
                case "insurancefee":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "validitytime":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                // The label column takes its text from the cached policystatus field, not from its
                // own key.
                case POLICYSTATUSLABEL:
                    setPolicystatusValue(e, dynamicObject);
                    break;
                // The visible column carries a Boolean: false with no attachments, true with one
                // or more.
                case "visible":
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // With 3 attachments, the label becomes the localized attachment text followed
                    // by "(3)"; with none, the cell keeps its default value.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ", "PerInsuranceRpList_10", "hr-hers-formplugin", new Object[0]) + "(" + attachSize + ")");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 获取原值显示
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        // 返回正常数据
        StringBuffer sb = new StringBuffer();
        // String.format("%s", null) yields the text "null", so the check below treats both an
        // empty value and a null field as unset.
        sb.append(String.format("%s", result.get(fieldKey)));
        // 判断是否为空
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            // An unset value is replaced by the localized "not filled in" text.
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerInsuranceRpList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }


    /**
     * 设置保单状态标签显示值
     */
    private void setPolicystatusValue(PackageDataEvent e, DynamicObject result) {
        // 返回正常数据
        StringBuffer sb = new StringBuffer();
        // policystatus is compared as text: "0" maps to the localized "expired" label, "1" to "in
        // effect" and "2" to "not yet effective"; any other value, including a null field rendered
        // as "null", shows as its raw text.
        sb.append(String.format("%s", result.get("policystatus")));

        // 按状态值转换显示文本
        if (HRStringUtils.equals("0", sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("已失效", "PerInsuranceRpList_1", "hr-hers-formplugin", new Object[0]));
        } else if (HRStringUtils.equals("1", sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("生效中", "PerInsuranceRpList_2", "hr-hers-formplugin", new Object[0]));
        } else if (HRStringUtils.equals("2", sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未生效", "PerInsuranceRpList_3", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    /**
     * 双击打开单据
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {

        // The list parameter supplies the bill form id, so the double click opens the record's own
        // form rather than another list.
        ListShowParameter parameter = ((ListShowParameter) getView().getFormShowParameter());
        //获取当前列表选择
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The row's primary key is unboxed to long, so it has to be a Long.
        long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();
        // 获取列表单据attr
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        //打开表单启动模式
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Setting the pk makes the modal form load the existing record for the double-clicked row.
        showParameter.setPkId(selectedFid);
        this.getView().showForm(showParameter);

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every operation on this list is checked against the view form
        // "hers_perinsurance_rpview".
        FormOperate formOperate = (FormOperate) args.getSource();
        // 操作权限控制
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perinsurance_rpview");
        if (!hasPerm) {
            // Cancelling stops the operation after the no-permission message is shown.
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }

}
