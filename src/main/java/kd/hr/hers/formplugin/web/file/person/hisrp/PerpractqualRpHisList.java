/*
 * Shows one person's practice qualification history as a list whose cells are rewritten for
 * display. beforeBindData loads the person's rows from the hers_perpractqualhis entity and caches
 * them by id. packageData then looks up the cached row for each cell by the list row's primary key
 * and writes the display text. Date columns become yyyy-MM-dd in the JVM default zone, unit
 * columns go through setFieldValue, and empty values show the localized "未填写" placeholder.
 * setFilter fixes the order to newest gettime first.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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

public class PerpractqualRpHisList extends HRDataBaseList {
    /**
     * Only these columns are read back in packageData, which reads each cached row's "id" to key
     * the cache.
     */
    private final static String fields = "gettime,grantunit,registrationunit,registratedate,enddate";
    /**
     * Maps a history row id to its loaded row. beforeBindData fills it and packageData reads it
     * for every cell, so binding must happen before packaging. New queries add to the map without
     * clearing it.
     */
    private Map<Long, DynamicObject> perpractqualData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hers_perpractqualhis");
        // The person id comes as a String custom parameter from the form that opened this list,
        // and is used as the filter value as is.
        final String currentObjId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Only the person filter applies here; the sibling history lists also restrict the rows to
        // islastversion and datastatus.
        final DynamicObject[] results = hisServiceHelper.query(fields, new QFilter[]{new QFilter("person", "=", currentObjId)});
        for (DynamicObject result : results) {
            perpractqualData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        // A cached row is found only when this key equals one of the Long ids put into the map in
        // beforeBindData.
        final Object rowId = e.getRowData().getPkValue();
        final DynamicObject dynamicObject = perpractqualData.get(rowId);
        // With no history rows loaded, every cell keeps the value the base class packaged.
        if(!perpractqualData.isEmpty()){
            switch (fieldKey) {
                case "gettime" :
                    StringBuffer sb = new StringBuffer();
                    // A missing date writes the placeholder and leaves the switch before the Date
                    // is converted.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0])));
                        break;
                    }
                    // The stored instant is turned into a calendar date in the server's default
                    // zone, so the day shown can differ from the day in another zone near
                    // midnight.
                    final LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                // Unit columns print their raw value through the shared helper, with the
                // placeholder when empty.
                case "grantunit" :
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                case "registrationunit" :
                    setFieldValue(e, fieldKey, dynamicObject);
                    break;
                // Formatted the same way as gettime: placeholder when missing, otherwise
                // yyyy-MM-dd.
                case "registratedate" :
                    StringBuffer stringBuffer = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    final LocalDate registrateLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(registrateLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                // Same date handling as gettime and registratedate.
                case "enddate" :
                    StringBuffer ssb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(ssb);
                        break;
                    }
                    final LocalDate endLocalDate = dynamicObject.getDate(fieldKey).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    ssb.append(endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 设置字段显示值，为空时显示未填写
     * @param e 打包事件
     * @param fieldKey 字段
     * @param result dyn对象
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result){
        StringBuffer sb = new StringBuffer();
        // String.format("%s", null) yields the text "null", which is why the next check compares
        // against that literal as well as the empty string.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerpractqualRpHisList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // No person filter is added here and super.setFilter is not called; this only sets the
        // sort order, with the latest gettime first.
        e.setOrderBy("gettime desc");
    }
}
