/*
 * List plugin that shows a single highest-degree education record for the person in
 * currentObjectPKId. setFilter narrows the list to the most recent such record, ordered by bsed,
 * excluding datastatus -1 and -2. beforeBindData caches the person's latest-version highest-degree
 * records by primary key. packageData looks each displayed row up in that cache and rewrites the
 * text of four columns. A row missing from the cache keeps its default formatting.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 个人档案-个人档案预览-经历信息面板-教育经历列表
 */
public class PerEduPreviewList extends HRDataBaseList {
    /**
     * Fields loaded into the cache; packageData rewrites the display text of exactly these
     * columns.
     */
    private static final String fields = "schooltype,degreenumber,diplomanumber,isfulltime";
    /**
     * Filled in beforeBindData and read by packageData for every cell; a primary key maps to its
     * record.
     */
    private Map<Long, DynamicObject> personEduData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pereduexphis");
        //个人id
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        QFilter personFilter = new QFilter("person.id", "=", personId);
        // The cache holds only rows whose islastversion and ishighestdegree are both "1".
        QFilter lastVersionFilter = new QFilter("islastversion", "=", "1");
        //最高学位
        QFilter isHighestDegreeFilter = new QFilter("ishighestdegree", "=", "1");
        DynamicObject[] results = helper.query(fields, new QFilter[]{personFilter, lastVersionFilter, isHighestDegreeFilter});
        for (DynamicObject result : results) {

            // 教育经历历史数据对象的主键id
            personEduData.put(result.getLong("id"), result);
        }
    }

    /**
     * 打包事件可改写单元格的值和文本颜色
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // The event source is the column being rendered, so its field key picks which branch
        // rewrites the cell.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // 获取当前列的字段名
        String fieldKey = columnDesc.getFieldKey();
        // 获得当前行数据的主键id值
        Object rowId = e.getRowData().getPkValue();
        // 根据当前行的主键id值从缓存中获取数据
        DynamicObject dynamicObject = personEduData.get(rowId);
        // Rows not found in the cache fall through untouched, keeping the list's own formatting.
        if (dynamicObject != null) {
            //数据存在时，获取当前列的字段值
            switch (fieldKey) {
                case "schooltype.name":
                    StringBuffer sb = new StringBuffer();
                    // String.format("%s", null) produces the text "null", which is why the check
                    // compares against that literal. A missing school type is then replaced by the
                    // localized text PerEduPreviewList_0.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(sb.toString())||"null".equals(sb.toString())) {
                        //如果学校类型为空，则显示：普通学校
                        sb= new StringBuffer(ResManager.loadKDString("\u666e\u901a\u5b66\u6821", "PerEduPreviewList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    //将当前列的格式化值设置
                    e.setFormatValue(sb);
                    break;
                // degreenumber and diplomanumber share the same blank-to-placeholder handling.
                case "degreenumber":
                    // 对于未填写字段， 调用格式化值接口直接显示值
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "diplomanumber":
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "isfulltime":
                    StringBuffer ssb = new StringBuffer();
                    // true maps to the localized text PerEduPreviewList_1 and false to
                    // PerEduPreviewList_2, so the cell always gets one of the two.
                    boolean isfulltime = dynamicObject.getBoolean("isfulltime");
                    if (isfulltime) {
                        ssb.append(ResManager.loadKDString("\u5168\u65e5\u5236", "PerEduPreviewList_1", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(ssb);
                    } else {
                        ssb.append(ResManager.loadKDString("\u975e\u5168\u65e5\u5236", "PerEduPreviewList_2", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(ssb);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置字段值，如为空，则显示：未填写
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // As with the school type, a null field formats to "null" and is replaced, together with
        // empty text, by PerEduPreviewList_3.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString())||"null".equals(sb.toString())) {
            sb= new StringBuffer(ResManager.loadKDString("\u672a\u586b\u5199", "PerEduPreviewList_3", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    /**
     * 设置过滤条件
     * 最高学位只取最近一条数据
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Descending bsed puts the latest start first, so the one key fetched below is the most
        // recent record.
        String orders = "bsed desc";
        //个人id
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        QFilter personFilter = new QFilter("person", "=", personId);
        //数据状态
        String[] status = new String[]{"-1", "-2"};
        // Records with datastatus -1 or -2 are excluded before picking the latest one.
        QFilter statusFilter = new QFilter("datastatus", "not in", status);
        personFilter.and(statusFilter);
        QFilter isHighestDegreeFilter = new QFilter("ishighestdegree", "=", "1");
        personFilter.and(isHighestDegreeFilter);
        //倒排序取出第一条id
        List<Object> list = QueryServiceHelper.queryPrimaryKeys("hers_pereduexphis", new QFilter[]{personFilter}, orders, 1);
        // With no match, pkId stays 0, and the id filter is still added as id = 0 rather than left
        // out.
        long pkId = 0l;
        if (list != null && list.size() > 0) {
            pkId = (Long) list.get(0);
        }
        QFilter idFilter = new QFilter("id", "=", pkId);
        // Added after the base filters, so the list shows only rows that also match this single
        // id.
        e.getQFilters().add(idFilter);
    }
}
