/*
 * Shows a person's project experience history list and replaces empty cells with placeholder text.
 * setFilter limits the list to the person in the currentObjectPKId custom parameter, keeps
 * datastatus 0 or 1 with islastversion 1, and sorts by startdate then enddate, both descending.
 * beforeBindData queries hers_empproexphis with the same three conditions and caches the rows by
 * id. packageData looks each row up in that cache as cells are formatted, so both sets of
 * conditions must match for every listed row to be found.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 项目经历历史
 */
public class DepprojectexpRpHisList extends HRDataBaseList {


    /** 项目信息 */
    private static final String fields =
        "projecttype,area,role,duty,certifier,description,witnessphone";

    /**
     * Rows keyed by id, loaded with only the seven listed fields and never cleared. packageData
     * reads just those properties, so a newly formatted column needs its field added to that list.
     */
    private Map<Long, DynamicObject> projectexpData = new HashMap<>();

    /**
     * 数据绑定前加载当前人员的项目经历历史数据
     * 
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empproexphis");
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        //数据状态
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", QCP.equals, "1");
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        QFilter personFilter = new QFilter("person", QCP.equals, personId);
        // All three filters are ANDed, and the status pair was already ORed into one filter, so a
        // row with datastatus 0 or 1 passes only when it is also the latest version.
        DynamicObject[] results = helper.query(fields, new QFilter[] {isLastFilter, statusFilter, personFilter});
        for (DynamicObject result : results) {
            this.projectexpData.put(result.getLong("id"), result);
        }
    }

    /**
     * 重写packageData方法
     * 
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        // The lookup happens per cell, because packageData runs for each column of each row and
        // the switch below decides which columns get reformatted.
        DynamicObject dynamicObject = this.projectexpData.get(rowId);
        // The whole switch is skipped when the cache is empty, which leaves default formatting for
        // every column.
        if (!this.projectexpData.isEmpty()) {
            switch (fieldKey) {
                case "projecttype.name":
                    // 项目类型
                    StringBuffer sb = new StringBuffer();
                    // A null value formats as the text "null", so that word is treated like an
                    // empty string and replaced by the labelled unknown text.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("项目类型:未知", "DepprojectexpRpHisList_0",
                                "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "area.name":
                    // 项目地区
                    StringBuffer ssb = new StringBuffer();
                    ssb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(
                                ResManager.loadKDString("项目地区:未知", "DepprojectexpRpHisList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                // These five columns share one helper whose fallback is 未填写 rather than a
                // column-specific label.
                case "role":
                    // 担任角色
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "duty":
                    // 工作内容
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "certifier":
                    // 证明人
                    setFieldValue(e, fieldKey, dynamicObject); 
                    break;
                case "witnessphone":
                    // 证明人电话
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "description":
                    // 描述
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 字段值格式化, 为空时显示未填写
     *
     * @param e           数据包事件
     * @param fieldKey    基础列
     * @param dynamicObject  当前行数据
     */
    private void setFieldValue(PackageDataEvent e,String fieldKey, DynamicObject dynamicObject) {
        StringBuffer sb = new StringBuffer();
        // Example: a null certifier formats to "null" and fails the check, so the cell shows 未填写;
        // an empty string gets the same result.
        sb.append(String.format("%s", dynamicObject.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(
                    ResManager.loadKDString("未填写", "DepprojectexpRpHisList_2", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    /**
     * 按当前人员及数据状态过滤并排序
     * 
     */
    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));

        //数据状态, 排期和生效两个状态的历史记录都可以看到
        QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter isLastFilter = new QFilter("islastversion", "=", "1");
        //求并集
        QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
        // The version and status filters join the person filter already in the list, and all
        // entries are ANDed.
        setfilterevent.getQFilters().add(isLastFilter);
        setfilterevent.getQFilters().add(statusFilter);

        // 按开始日期、结束日期倒序排序
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }
}
