/*
 * Formats the columns of a read-only list of a person's occupational qualification history.
 * beforeBindData loads the hers_perocpqualhis records whose person matches the currentObjectPKId
 * custom parameter into a map keyed by record id. packageData, which runs for each cell, looks its
 * row up in that map by primary key and replaces the displayed value of the columns named in
 * fields. Dates show as yyyy-MM-dd, and empty values show a localized "not filled" text. setFilter
 * sorts the rows by gettime, newest first.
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

/**
 * @Description 职业资格取得历史，不可编辑列表
 */
public class PerocpqualRpHisList extends HRDataBaseList {

    /**
     * These are the columns packageData reformats; the other columns keep the list's own values.
     */
    private static final String fields = "gettime,grantunit,registrationunit,registratedate,enddate";
    /**
     * The map is per plugin instance and is filled in beforeBindData, so packageData depends on
     * that having run first.
     */
    private Map<Long, DynamicObject> perocpqualData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perocpqualhis");
        // The custom parameter is cast to String and compared with the person field.
        String personId =
            (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,
            new QFilter[] {new QFilter("person", "=", personId)});
        for (DynamicObject result : results) {
            //以id为key，便于跟数据行主键相对应
            perocpqualData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        //根据行主键去获取值
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = perocpqualData.get(rowId);
        // When no history rows were loaded, formatting is skipped and the list shows its raw
        // values.
        if (!perocpqualData.isEmpty()) {
            switch (fieldKey) {
                case "gettime":
                    StringBuffer sb = new StringBuffer();
                    // A missing get time shows the "not filled" text and stops there, before the
                    // Date conversion below would fail on null.
                    if (dynamicObject.getDate(fieldKey) == null) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                        e.setFormatValue(sb);
                        break;
                    }
                    //时间格式是Date型，需要进行转换
                    LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate();
                    // The Date is converted to a local date in the server's default time zone. A
                    // value at local midnight on 1 July 2021 displays as "2021-07-01".
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                        sb = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                // Text columns go through setFieldValue, which applies the same "not filled" rule
                // to empty or null values.
                case "grantunit":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                case "registrationunit":
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
                // The registration date follows the same steps as the get time column.
                case "registratedate":
                    StringBuffer stringBuffer = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    //时间格式是Date型，需要进行转换
                    LocalDate registrateLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate();
                    stringBuffer.append(registrateLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())) {
                        stringBuffer = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                // The end date follows the same steps as the get time column.
                case "enddate":
                    StringBuffer ssb = new StringBuffer();
                    if (dynamicObject.getDate(fieldKey) == null) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                        e.setFormatValue(ssb);
                        break;
                    }
                    //时间格式是Date型，需要进行转换
                    LocalDate validLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate();
                    ssb.append(validLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if (HRStringUtils.isEmpty(ssb.toString()) || "null".equals(ssb.toString())) {
                        ssb = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                            new Object[0]));
                    }
                    e.setFormatValue(ssb);
                    break;
                default:
                    break;
            }
        }
    }

    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        // String.format turns a null field into the text "null", which the check below replaces
        // with the "not filled" text. An empty string is replaced the same way.
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerocpqualRpHisList_0", "hr-hers-formplugin",
                new Object[0]));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        //对查询的结果按获得时间倒序排序
        e.setOrderBy("gettime desc");
    }
}
