/*
 * Lists the records of one person, whose id comes from the currentObjectPKId custom parameter,
 * with the newest dates first. beforeBindData caches the receive date, send date, address and
 * description of that person's records by primary key. packageData writes those four columns from
 * the cache as text, with a placeholder for blank values and the date columns cut at the first
 * space. Double-clicking a row opens the record read-only in a modal form, and each operation goes
 * through a permission check on hers_personalfiles_rpview.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

public class PersonalFilesRpList extends HRDataBaseList {
    // 获取当前页面展示的列
    private static final String fields = "receivedate,senddate,fileaddress,description";

    /**
     * Records of the current person keyed by their id; filled in beforeBindData and read for each
     * cell in packageData.
     */
    private Map<Long, DynamicObject> fileData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 查询档案列表中的数据
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_personalfile");
        // The parameter must be a numeric string, since Long.valueOf rejects anything else.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))});
        // 将数据按主键存放在map中，供列表取值使用
        for(DynamicObject result : results) {
            fileData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // Rows are looked up by primary key; setFilter limits the list to the same person as the
        // cached query, so listed rows are among the cached records.
        DynamicObject dynamicObject = this.fileData.get(rowId);
        if (!this.fileData.isEmpty()) {
            switch (fieldKey) {
                case "receivedate":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "senddate":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "fileaddress":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "description":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                default:
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // A null value formats as the text null, which the next check turns into the placeholder
        // along with empty text.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb=new StringBuffer(ResManager.loadKDString("未填写", "PersonalFilesRpList_0", "hr-hers-formplugin", new Object[0]));
        } else if (fieldKey.contains("date")) {
            sb = new StringBuffer(sb.toString().split(" ")[0]);
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 查询列表中个人相匹配的数据
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        // 按日期倒序
        setfilterevent.setOrderBy("receivedate desc, senddate desc");

    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter)this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        long selectedFid = (Long)listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Opens the list's bill form for the clicked record in view status, so it cannot be edited
        // there.
        showParameter.setPkId(selectedFid);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        // A denied operation is cancelled with the standard no-permission message.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_personalfiles_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
