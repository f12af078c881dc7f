/*
 * Shows a person's performance history list and fills two of its columns with fallback text.
 * setFilter limits the list to the person id passed in the form's currentObjectPKId custom
 * parameter and sorts it by assessdate, newest first. beforeBindData reads postype and assessmode
 * for the same person from hers_emppfmfilehis into a map keyed by row id. packageData then looks
 * up each row in that map as cells are formatted, so the map must be loaded before cells are
 * packaged.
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
 * @Description 绩效信息历史记录
 */
public class DepPerformanceFileRpHisList extends HRDataBaseList {

    /**
     * Only these two fields are queried, and the postype.name and assessmode.name columns read
     * from rows loaded with them.
     */
    private static final String fields = "postype,assessmode";

    /**
     * Per-instance cache whose entries are only ever added, so a second beforeBindData call
     * overwrites rows with the same id rather than clearing the old ones.
     */
    private Map<Long, DynamicObject> performancefileData = new HashMap<>();

    /**
     * 数据绑定前加载当前人员的绩效历史数据
     * 
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_emppfmfilehis");
        // The custom parameter is cast to String, so it must be passed as a string, and setFilter
        // reads the same value again.
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,
            new QFilter[] {new QFilter("person", QCP.equals, personId)});
        for (DynamicObject result : results) {
            performancefileData.put(result.getLong("id"), result);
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
        DynamicObject dynamicObject = this.performancefileData.get(rowId);
        // With an empty cache, or a row missing from it, every cell keeps its default formatting.
        if (!this.performancefileData.isEmpty() && dynamicObject != null) {
            switch (fieldKey) {
                case "postype.name":
                    // 任职类型
                    StringBuffer sb = new StringBuffer();
                    // String.format turns a null value into the text "null", which is why the next
                    // check tests for that word as well as for an empty string.
                    sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("任职类型:未知", "DepPerformanceFileRpHisList_0",
                            "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "assessmode.name":
                    // 考核模式
                    StringBuffer ssb = new StringBuffer();
                    ssb.append(String.format("%s", dynamicObject.get(fieldKey)));
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("考核模式:未知", "DepPerformanceFileRpHisList_1",
                            "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 按当前人员过滤并排序
     * 
     */
    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person", QCP.equals, personId));
        setfilterevent.setOrderBy("assessdate desc");
    }
}
