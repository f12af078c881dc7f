/*
 * Shows the project-experience records of one person, whose id comes from the "currentObjectPKId"
 * custom parameter as a numeric string. beforeBindData queries that person's hers_empproexp
 * records into a map keyed by primary key. packageData then reads the map for each list cell, so
 * it depends on beforeBindData having filled it first. setFilter limits the list rows to the same
 * person and sorts them by date. Double-clicking a row opens its bill form in a modal window, and
 * beforeDoOperation cancels any operation the user lacks permission for.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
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

public class DepprojectexpRpList extends HRDataBaseList {

    /**
     * These are the field keys queried per record. The role, duty, certifier, witnessphone and
     * description cases in packageData read these same keys back from the cached record.
     */
    private static final String  fields = "projecttype,area,role,duty,certifier,description,witnessphone";

    /**
     * 项目经验信息
     */
    private Map<Long,DynamicObject> projectexpData = new HashMap<Long,DynamicObject>();

    /**
     * 加载当前人员的项目经验数据
     */
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empproexp");
        // 获取人员ID
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Long.valueOf needs a numeric string, so a missing or non-numeric parameter throws before
        // any record is cached.
        DynamicObject[] results = helper.query(fields,new QFilter[]{new QFilter("person","=",Long.valueOf(personId))});
        for(DynamicObject result: results){
            // A later record with the same id replaces the earlier one in the map.
            projectexpData.put(result.getLong("id"),result);
        }
    }

    /**
     * 描述:列表加载数据的时候补全列的值
     *
     * @param e
     */
    public void packageData(PackageDataEvent e){
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // HashMap lookup uses equals and the map's keys are Long, so a record is found only when
        // the row's primary key is also a Long with the same value.
        DynamicObject dynamicObject = projectexpData.get(rowId);
        // With no cached record for the row, no cell is reformatted and the list shows its own values.
        if(!projectexpData.isEmpty() && dynamicObject != null){
            switch (fieldKey){
                case "projecttype.name":
                    StringBuffer sb = new StringBuffer();
                    // String.format("%s", null) produces the text "null". For example, a record
                    // with no project type gives "null" here, and the check below swaps it for the
                    // "项目类型:未知" placeholder.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if(HRStringUtils.isEmpty(sb.toString())|| "null".equals(sb.toString())){
                        sb = new StringBuffer(ResManager.loadKDString("项目类型:未知","DepprojectexpRpList_0","hr-hers-formplugin",new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "area.name":
                    StringBuffer ssb = new StringBuffer();
                    ssb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if(HRStringUtils.isEmpty(ssb.toString())|| "null".equals(ssb.toString())){
                        ssb = new StringBuffer(ResManager.loadKDString("项目地区:未知","DepprojectexpRpList_1","hr-hers-formplugin",new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                // The five plain text columns share one rule in setFieldValue: show the record's
                // value, or "未填写" when it is empty.
                case "role":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "duty":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "certifier":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "witnessphone":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
                case "description":
                    setFieldValue(e, fieldKey,dynamicObject);
                    break;
            }
        }
    }

    /**
     * 描述:设置字段值
     *
     * @param e
     * @param fieldKey 字段key
     * @param result 结果结合
     */
    private void setFieldValue(PackageDataEvent e,String fieldKey,DynamicObject result){
        StringBuffer sb = new StringBuffer();
        // An empty value and a null value (formatted as "null") both end up as the placeholder
        // text.
        sb.append(String.format("%s", result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString())|| "null".equals(sb.toString())){
            sb = new StringBuffer(ResManager.loadKDString("未填写","DepprojectexpRpList_2","hr-hers-formplugin",new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // This uses the same parameter and field as beforeBindData, so the listed rows and the
        // cached records cover one person.
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        // 排序
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The cast assumes this plugin runs on a list view. The bill form bound to that list is
        // the form that gets opened.
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The cast assumes the row's primary key is a Long.
        long selectedFid = (Long)listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);
        getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate =  (FormOperate) args.getSource();
        // Every operation on this list is checked against the "hers_empprojectexp_rpview"
        // permission.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empprojectexp_rpview");
        // 没有权限，toast提示
        if(!hasPerm){
            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            // Cancelling stops the operation after the error notification has been shown.
            args.setCancel(true);
        }
    }
}
