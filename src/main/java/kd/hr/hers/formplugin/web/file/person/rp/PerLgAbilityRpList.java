/*
 * Lists one person's language abilities, formats their columns from a per-person cache and offers
 * an edit-all dialog. setFilter limits the list to the person in "currentObjectPKId".
 * beforeBindData caches listen, speak, read, write and name by record id, and shows the edit-all
 * button only when the person has records. Clicking that button checks modify permission and runs
 * the history check before opening "hers_perlgability_rpedit" modally with the same person id. The
 * attachment panel, row double click and operation permission check work per row, as their
 * handlers show.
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
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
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
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.servicehelper.EmpAttachServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * @Description： 人员附加-语言能力列表,部分编辑。
 */
public class PerLgAbilityRpList extends HRDataBaseList {
    /**
     * This key names both the item handled in itemClick and the control hidden or shown in
     * beforeBindData.
     */
    private static final String BTN_EDITALL = "editbar";
    private static final String EDITALLPAGE = "hers_perlgability_rpedit";
    // 这里减少缓存数据不用entity的字段
    private static final String fields = "listen,speak,read,write,name";
    //数据缓存
    private Map<Long, DynamicObject> lgAbilityData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the attachment panel is registered, so it is the single control key that click()
        // reacts to.
        addClickListeners(new String[]{"attachflexpanelap"});
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // The custom parameter must be a numeric string for Long.valueOf. No sort order is set
        // here, so rows keep the list's default ordering.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 过滤条件
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
    }

    /**
     * 列表展示全量信息控制
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the edit-all item is handled; any other item key does nothing here.
        switch (itemKey) {
            case BTN_EDITALL:
                // Without modify permission on "hers_perlgability_rpview", the user sees the
                // no-permission message and the dialog is not opened.
                boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_perlgability_rpview");
                if (!hasPerm) {
                    this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                // 显示全量信息
                editAllPage();
                break;
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The cache is read from the entity "hers_perlgability", filtered by the same person id as
        // the list.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perlgability");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 只查询需要展示的字段
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        // 按主键缓存查询结果
        for (DynamicObject result : results) {
            // Entries are keyed by record id so that packageData can look up each row by its
            // primary key.
            this.lgAbilityData.put(result.getLong("id"), result);
        }

        // 区分是否显示更新全部形式
        if (results.length == 0) {
            // With no records, the edit-all button is hidden, so the edit dialog can only be
            // reached when there is at least one row to edit.
            this.getView().setVisible(false, new String[]{"editbar"});
        } else {
            this.getView().setVisible(true, new String[]{"editbar"});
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

        if (StringUtils.equals("attachflexpanelap", key)) {

            IListView listView = (IListView) getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();

            // The row id comes only from the selected row whose row key equals the focus row. If
            // none matches, nothing opens.
            if (selectedRows.size() > 0) {
                // Example: if rows with keys 0 and 2 are selected and the focus row is 2, only the
                // row with key 2 supplies the primary key; if no key matches, nothing opens.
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
                EmpAttachServiceHelper.showDetailView(getView(), key, (Long) rowId, "hers_perlgability_rp");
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
        DynamicObject dynamicObject = this.lgAbilityData.get(rowId);
        //获取附件数量
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perlgability_rp");

        // When the cache is empty, no column is reformatted and every cell keeps its default
        // value.
        if (!this.lgAbilityData.isEmpty()) {
            switch (fieldKey) {
                // Each of the four skill columns passes its dotted key unchanged to setFieldValue,
                // which reads that key from the cached record.
                case "listen.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "speak.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "read.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "write.name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "name":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "isworklabel":
                    // The label gets the same localized "work language" text on every row,
                    // whatever the row's iswork value.
                    e.setFormatValue(ResManager.loadKDString("工作语言", "PerLgAbilityRpList_0", "hr-hers-formplugin", new Object[0]));
                    break;
                case "visible":
                    // The visible column carries a Boolean: false with no attachments, true with
                    // one or more.
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;
                case "attachlabelap":
                    // With 2 attachments, the label becomes the localized attachment text followed
                    // by "(2)"; with none, the cell keeps its default value.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件", "PerLgAbilityRpList_10", "hr-hers-formplugin", new Object[0]) + "(" + attachSize + ")");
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
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerLgAbilityRpList_1", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }


    /**
     * 全量更新的点击操作
     */
    private void editAllPage() {
        //获取父页面的人员id
        String personId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 验证存在失效信息
        boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(personId), "hers_perlgability_rp", this.getView());
        // The person id for this check comes from the parent view's parameter and must be numeric
        // for Long.parseLong; if the check reports unchecked values, the dialog is not opened.
        if (hasUncheckedValue) {
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(EDITALLPAGE);
        // The dialog is opened from this view, so the edit plugin's getParentView() refers to this
        // list when it refreshes after saving.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 将主页面 编号放过去
        formShowParameter.setCustomParam("currentObjectPKId", this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        // 打开全部编辑页面
        this.getView().showForm(formShowParameter);
    }

    /**
     * 双击打开单据
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {

        // The list parameter supplies the bill form id, so the double click opens the record's own
        // form.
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
        // "hers_perlgability_rpview".
        FormOperate formOperate = (FormOperate) args.getSource();
        // 操作权限控制
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perlgability_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            // Cancelling stops the operation after the no-permission message is shown.
            args.setCancel(true);
        }
    }
}
