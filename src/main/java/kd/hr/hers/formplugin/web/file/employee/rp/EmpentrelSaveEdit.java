/*
 * Drives the fields of the employment relation create and edit form. After binding it recomputes
 * the service length and enables or clears the probation fields according to the probation
 * checkbox. It then clears and locks those fields for the status with id 1010, and finally locks
 * most fields when the form was opened with the modify operation key. Each later step overrides
 * the enable state set by the earlier ones. Changes to the start date or the adjustment length
 * recompute the service length, and changing the checkbox applies the probation rules again.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.HersCaculateTimeDifference;

/*
    编辑和新建的插件
 */
public class EmpentrelSaveEdit extends HRDynamicFormBasePlugin {

    /**
     * Model field keys. propertyChanged compares the changed property name against STARTDATE,
     * ISPROBATION and ADJUSTLENGTH.
     */
    private static final String STARTDATE = "startdate";
    private static final String SERVICELENGTH = "servicelength";
    private static final String ISPROBATION = "isprobation";
    private static final String PROBATION = "probation";
    private static final String PREREGULARDATE= "preregulardate";
    private static final String REGULARDATE = "regulardate";
    private static final String LABORRELATIONSTATUS = "laborrelstatus";
    private static final String ADJUSTLENGTH = "adjustlength";
    private static final String LABORRELATIONTYPE = "laborreltype";
    private static final String ONBOARDSOURCE = "onboardsource";
    private static final String ENDDATE = "enddate";
    private static final String LASTSERVICEDATE = "lastservicedate";

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // With the data change check turned off, the form closes without the unsaved-changes
        // prompt, even after the values this plugin writes on bind.
        super.beforeClosed(e);
        // 取消数据变更校验
        e.setCheckDataChange(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //计算服务年限
        setServiceLength();

        //是否试用期
        isProbation();

        // 特定劳动关系状态下不可设置是否试用期
        setIsNotProbation();
       // 设置属性不可修改
        setNotEdit();


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only these three properties are handled; the start date and the adjustment length both
        // feed setServiceLength.
        if (HRStringUtils.equals(ADJUSTLENGTH, e.getProperty().getName())) {
            setServiceLength();
        } else if (HRStringUtils.equals(ISPROBATION, e.getProperty().getName())) {
            isProbation();
        } else if (HRStringUtils.equals(STARTDATE, e.getProperty().getName())) {
            setServiceLength();
        }
    }


    private void isProbation() {
        Boolean isprobation = (Boolean)this.getModel().getValue("isprobation");
        // When probation is unchecked, the three probation fields are disabled and reset (length
        // 0, both dates null), so the record keeps no probation data. When it is checked, they are
        // enabled again and their values are kept.
        if (!isprobation) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"probation"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"preregulardate"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"regulardate"});
            this.getView().getModel().setValue("probation", 0);
            this.getView().setEnable(Boolean.FALSE, new String[]{"probation"});
            this.getView().getModel().setValue("preregulardate", null);
            this.getView().getModel().setValue("regulardate", null);
        } else if (isprobation) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"probation"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"preregulardate"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"regulardate"});
        }
    }

    private void setIsNotProbation() {
        DynamicObject dyStatus = (DynamicObject) this.getModel().getValue("laborrelstatus");
        // With no status chosen, nothing is locked.
        if (dyStatus == null)
            return;
        Long status = dyStatus.getLong("id");
        // 劳动关系状态为1010时清空并锁定试用期相关字段
        if (1010L == status) {
            // Values are cleared as well as disabled, so a record with this status cannot keep
            // probation data set earlier.
            this.getView().getModel().setValue("isprobation", Boolean.valueOf(false));
            this.getView().setEnable(Boolean.FALSE, new String[]{"isprobation"});
            this.getView().getModel().setValue("preregulardate", null);
            this.getView().setEnable(Boolean.FALSE, new String[]{"preregulardate"});
            this.getView().getModel().setValue("regulardate", null);
            this.getView().setEnable(Boolean.FALSE, new String[]{"regulardate"});
            this.getView().getModel().setValue("probation", 0);
            this.getView().setEnable(Boolean.FALSE, new String[]{"probation"});
        }
    }

    private void setServiceLength() {

        // Service length is the year difference from the start date to now as returned by the
        // helper, plus the adjustment length. For example, a helper result of 3.5 and an
        // adjustment of 1.0 store 4.5. With no start date only the adjustment counts, and a
        // missing or non-BigDecimal adjustment adds nothing.
        double differenceYear = 0.0D;
        Date startDate = (Date) this.getView().getModel().getValue("startdate");
        if (null != startDate) {
            Date currentDate = new Date();
            differenceYear = HersCaculateTimeDifference.caculateDifferenceYearDouble(startDate, currentDate);
        }

            Object adjust = this.getView().getModel().getValue("adjustlength");
            if (adjust instanceof BigDecimal) {
                double adjustLength = ((BigDecimal) adjust).doubleValue();
                differenceYear += adjustLength;
            }

        this.getView().getModel().setValue("servicelength", Double.valueOf(differenceYear));
    }


    private void setNotEdit(){
        // Only a MUTEX_OPER_KEY custom parameter equal to modify locks the fields. When it is
        // absent or has any other value, the enable states set earlier in afterBindData stay.
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();

        String operator = null;
        if (null != map.get("MUTEX_OPER_KEY")) {

            operator = String.valueOf(map.get("MUTEX_OPER_KEY"));
            if (HRStringUtils.equals(operator, "modify")){
                this.getView().setEnable(Boolean.FALSE, new String[]{ "laborreltype", "laborrelstatus","isprobation"});
                this.getView().setEnable(Boolean.FALSE, new String[]{ "probation", "startdate", "servicelength","onboardsource","enddate"});
                this.getView().setEnable(Boolean.FALSE, new String[]{ "regulardate", "preregulardate", "lastservicedate"});
            }
        }
    }
}
