/*
 * Lists a person's external certification history and reformats the obtain time, validity time and
 * issuing authority columns. beforeBindData loads the "hers_perextcerhis" records of the person in
 * "currentObjectPKId" into a map keyed by id. packageData looks each row up by its primary key,
 * prints the two dates as yyyy-MM-dd in the JVM's default time zone, and shows a "not filled" text
 * when a value is missing. setFilter sets only the row order, newest obtain time first.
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

public class PerPerextcertifyRpHisList extends HRDataBaseList {

    /**
     * The fields packageData reads back from each loaded record.
     */
    private static final String fields = "obtaintime,validitytime,issueauth";
    /**
     * Filled in beforeBindData and read for every cell packageData formats; it belongs to this
     * plugin instance.
     */
    private Map<Long, DynamicObject> perextcertifyData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perextcerhis");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        DynamicObject[] results = helper.query(fields,
                new QFilter[]{new QFilter("person", "=", personId) });
        for(DynamicObject result : results) {
            perextcertifyData.put(result.getLong("id"), result);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        //资料获得时间和有效期到的时间部分前端无需展示，这边进行格式化
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey= columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        DynamicObject dynamicObject = this.perextcertifyData.get(rowId);
        // When no records were loaded, cells keep their default formatting.
        if(!perextcertifyData.isEmpty()){
            switch (fieldKey){
                case "obtaintime":
                    StringBuffer sb=new StringBuffer();
                    // A null date is handled before conversion because calling toInstant on null
                    // would throw; break skips the rest of the case.
                    if(dynamicObject.getDate(fieldKey)==null){
                        e.setFormatValue(new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpHisList_0", "hr-hers-formplugin", new Object[0])));
                        break;
                    }
                    // The conversion uses the JVM default zone, so an instant close to midnight
                    // can fall on a different calendar day on servers set to different zones.
                    LocalDate obtainLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                    sb.append(obtainLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
                        sb=new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(sb);
                    break;
                case "validitytime":
                    // Validity time goes through the same null check, zone conversion and
                    // yyyy-MM-dd format as obtain time.
                    StringBuffer stringBuffer=new StringBuffer();
                    if(dynamicObject.getDate(fieldKey)==null){
                        stringBuffer=new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpHisList_0", "hr-hers-formplugin", new Object[0]));
                        e.setFormatValue(stringBuffer);
                        break;
                    }
                    LocalDate validityLocalDate = dynamicObject.getDate(fieldKey).toInstant()
                            .atZone(ZoneId.systemDefault()).toLocalDate();
                    stringBuffer.append(validityLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    if(HRStringUtils.isEmpty(stringBuffer.toString()) || "null".equals(stringBuffer.toString())){
                        stringBuffer=new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpHisList_0", "hr-hers-formplugin", new Object[0]));
                    }
                    e.setFormatValue(stringBuffer);
                    break;
                case "issueauth"://发证机构
                    // Issuing authority is plain text, so the generic setter with its
                    // null-to-not-filled rule is enough.
                    setFieldValue(e,fieldKey,dynamicObject);
                    break;
            }
        }
    }
    private void setFieldValue(PackageDataEvent e,String fieldKey,DynamicObject result ) {
        StringBuffer sb = new StringBuffer();
        // A null value formats as "null", so that literal counts as empty and is replaced by the
        // not-filled text.
        sb.append(String.format("%s",result.get(fieldKey)));
        if(HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())){
            sb=new StringBuffer(ResManager.loadKDString("未填写", "PerPerextcertifyRpHisList_0", "hr-hers-formplugin", new Object[0]));
        }
        e.setFormatValue(sb);
    }
    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows with equal obtain times are ordered by validity time, latest first.
        e.setOrderBy("obtaintime desc, validitytime desc");
    }
}
