/*
 * Keeps the validity-length text and the end-date requirement of a labour-protocol form in step
 * with its data. On save, beforeDoOperation turns the start and end dates into a localized "years
 * and months" or "months" string in validlength. When no end date is set, it stores the localized
 * long-term-valid text instead. propertyChanged watches the protocol type and switches whether the
 * end-date control must be filled.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class EmpProtocolEdit extends HRDataBaseEdit {

    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final int TWELVE= 12;
    private static final String VALIDLENGTH = "validlength";
    private static final String PROTOCOLTYPE = "protocoltype";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", operate.getOperateKey())) {
            IDataModel model = this.getView().getModel();
            Date startDate = (Date) model.getValue(STARTDATE);
            Date endDate = (Date) model.getValue(ENDDATE);
            // A missing end date is treated as open-ended: the long-term text is stored, no length
            // is computed, and the start date is not read.
            if (endDate == null){
                model.setValue(VALIDLENGTH,ResManager.loadKDString("长期有效","EmpProtocolEdit_0","hr-hers-formplugin",new Object[0]));
                return;
            }
            BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
            BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
            BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
            BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
            // Each date becomes an absolute month index, year*12+month, so the day of the month is
            // ignored. For example, a start in month 3 of year Y and an end in month 1 of year Y+3
            // give 36+1-3=34 months.
            BigDecimal startSumMonth = startYear.multiply(new BigDecimal(TWELVE)).add(startMonth);
            BigDecimal endSumMonth = endYear.multiply(new BigDecimal(TWELVE)).add(endMonth);
            BigDecimal month = endSumMonth.subtract(startSumMonth);
            // 34 months splits into 2 years by integer division and 10 months as the remainder. A
            // negative difference makes both parts negative, because Java division truncates
            // toward zero.
            int serviceYear = month.intValue() / TWELVE;
            int serviceMonth = month.intValue() - serviceYear*TWELVE;
            String serviceTime;
            // Under a year only the month part is shown. Otherwise the years are always followed
            // by the months, even when the month part is 0, giving text like "2 years 0 months".
            if (serviceYear == 0){
                serviceTime =  serviceMonth +  ResManager.loadKDString("个月","EmpProtocolEdit_1","hr-hers-formplugin",new Object[0]);
            }else {
                serviceTime = serviceYear + ResManager.loadKDString("年","EmpProtocolEdit_2","hr-hers-formplugin",new Object[0]) + serviceMonth + ResManager.loadKDString("个月","EmpProtocolEdit_1","hr-hers-formplugin",new Object[0]);
            }
            model.setValue(VALIDLENGTH,serviceTime);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            case PROTOCOLTYPE:
                // The new protocol type is read back from the model; a null type leads to the else
                // branch, which makes the end date required.
                DynamicObject protocolType = (DynamicObject) this.getModel().getValue(name);
                // 协议类型id包含1030时，结束日期非必填
                FieldEdit fieldEdit = (FieldEdit) this.getControl(ENDDATE);
                // The id is compared as text, so any id whose string form contains "1030" anywhere
                // makes the end date optional; every other type makes it required.
                if (protocolType!= null&& (protocolType.get("id").toString().contains("1030"))) {
                    fieldEdit.setMustInput(false);
                }else {
                    fieldEdit.setMustInput(true);
                }
                // Changes to any other property fall through to the empty default and change
                // nothing.
                break;
            default:
        }
    }
}
