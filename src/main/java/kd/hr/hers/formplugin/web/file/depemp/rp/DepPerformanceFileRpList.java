/*
 * Shows one person's performance results. In beforeBindData, the person's hers_emppfmfile records
 * (position type and assessment mode) are cached by id. packageData then rewrites the postype.name
 * and assessmode.name cells from that cache, falling back to a localized "unknown" text when the
 * value is empty. setFilter limits the rows to the same person, newest assessment first. A cell is
 * rewritten only when the row's primary key equals the id of a cached record.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description:绩效成绩的展示
 */
public class DepPerformanceFileRpList extends HRDataBaseList {

    private static final String fields = "postype,assessmode";

    /**
     * Maps record id to record; it is filled in beforeBindData and read for every cell in
     * packageData.
     */
    private Map<Long, DynamicObject> performancefileData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 绩效考核进行关联
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emppfmfile");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Only postype and assessmode are selected, but the id is still read below as the map key.
        DynamicObject[] results = helper.query(fields, new QFilter[] {new QFilter("person", "=", personId)});
        for (DynamicObject result : results) {
            performancefileData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey(); // 列的字段key，如postype.name
        // 取行的主键对应的数据
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = performancefileData.get(rowId);
        // With no record loaded for the row, the cell keeps its default text.
        if (dynamicObject != null) {
            // 根据需要处理的列key来做对应操作
            switch (fieldKey) {
                case "postype.name":
                    // 字段值组装
                    StringBuilder sb = new StringBuilder();
                    // String.format turns a null value into the text "null", which is why the
                    // check below tests for it as well as for empty.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    // 空值处理
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb =
                            new StringBuilder(ResManager.loadKDString("任职类型:未知", "DepPerformanceFileRpList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "assessmode.name":
                    StringBuilder ssb = new StringBuilder();
                    // This follows the same null-to-"null" handling as the position type column.
                    ssb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    // 空值处理
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb =
                            new StringBuilder(ResManager.loadKDString("考核模式:未知", "DepPerformanceFileRpList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId =  (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The person condition is added alongside the base filters, so the rows match the records
        // cached in beforeBindData.
        setfilterevent.getQFilters().add(new QFilter("person","=",personId));
        setfilterevent.setOrderBy("assessdate desc");
    }
}
