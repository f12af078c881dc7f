/*
 * Lists one person's professional and technical qualification records and formats their cells.
 * beforeBindData loads the person's "hers_perocpqual" rows once into a map keyed by id, and
 * packageData reads that map to render each cell. Dates are shown as yyyy-MM-dd, and empty values
 * as a placeholder. The attachment panel appears only for rows that have attachments, and its
 * label shows the count. Clicking the attachment panel opens the attachments of the focused
 * selected row. Double-clicking a row opens its form as a modal. Every operation is checked
 * against a view permission first.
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
 * @Description 专业技术资格列表插件
 */
public class PerocpqualRpList extends HRDataBaseList {

    /**
     * Only these columns are read into the cache; a new formatted column must be added here, or
     * packageData finds no value for it.
     */
    private static final String fields = "gettime,grantunit,registrationunit,registratedate,enddate";
    /**
     * Filled only in beforeBindData and read by packageData; a row whose id is missing from it has
     * no cached data.
     */
    private Map<Long, DynamicObject> perocpqualData = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("attachflexpanelap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perocpqual");
        //获取人员id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The parent passes the person id as a string. The filter keeps only that person's
        // records, so the cache holds this list's rows.
        DynamicObject[] results = helper.query(fields,
                new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))}
        );
        for (DynamicObject result : results) {
            perocpqualData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("attachflexpanelap", key)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // With nothing selected, a click on the panel does nothing.
            if (selectedRows.size() > 0) {
                // Picks the primary key of the selected row that has focus. If the focused row is
                // not among the selected rows, nothing opens.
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
                // Attachments are looked up under the "hers_perocpqual_rp" entity, the same one
                // packageData counts them under.
                EmpAttachServiceHelper.showDetailView(this.getView(), key, (Long) rowId, "hers_perocpqual_rp");
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = perocpqualData.get(rowId);
        // Queried for every cell of every row, including columns that do not use it.
        int attachSize = EmpAttachServiceHelper.getAttachNum((Long) rowId, "hers_perocpqual_rp");
        // When the cache is empty, no cell is formatted here and each keeps the value set by the
        // superclass.
        if (!perocpqualData.isEmpty()) {
            switch (fieldKey) {
                case "gettime": {
                    //处理获得时间字段
                    StringBuffer sb = new StringBuffer();
                    // A missing date shows the placeholder and skips formatting. Otherwise the
                    // stored instant is turned into a local date in the server's default zone, so
                    // a value near midnight can land on a different day than in another zone.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                        e.setFormatValue(sb);
                        break;
                    }
                    LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString())||"null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                    }
                    e.setFormatValue(sb);
                    break;
                }
                case "grantunit":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "registrationunit":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "registratedate": {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate registrateLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(registrateLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString())||"null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                }
                case "enddate": {
                    StringBuffer ssb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                        e.setFormatValue(ssb);
                        break;
                    }
                    LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    ssb.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(ssb.toString())||"null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
                    }
                    e.setFormatValue(ssb);
                    break;
                }
                case "visible":
                    // Hides the attachment panel for rows with no attachments.
                    if (attachSize == 0) {
                        e.setFormatValue(Boolean.FALSE);
                    } else {
                        e.setFormatValue(Boolean.TRUE);
                    }
                    break;

                case "attachlabelap":
                    // With three attachments the label reads "附件 (3)"; with none it keeps its
                    // default text.
                    if (attachSize > 0) {
                        e.setFormatValue(ResManager.loadKDString("附件 ","PerocpqualRpList_10","hr-hers-formplugin") + "(" + attachSize + ")");
                    }
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // String.format turns a null value into the text "null", so the check below is what turns
        // a missing value into the placeholder.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString())||"null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写","PerocpqualRpList_0","hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        //默认根据获得日期倒序排列
        e.setOrderBy("gettime desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The modal form is the list's bill form, opened by the primary key of the double-clicked
        // row.
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();

        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // Any operation without the "hers_perocpqual_rpview" permission shows the standard
        // no-permission message and is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_perocpqual_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
