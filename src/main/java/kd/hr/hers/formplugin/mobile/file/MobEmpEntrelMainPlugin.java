/*
 * Mobile form plugin that shows a person's labour-relation summary and opens the detail view when
 * tapped. After data binding it switches the form to view status and reads the person id from the
 * "person" custom parameter. It then gets the labour-relation map from the service helper and
 * writes the number of days from its start date to now into the service-day label. Registering a
 * click listener on the flex panel lets a later tap open a floating form, which receives the same
 * person id and entity map.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端雇员劳动关系
 */
public class MobEmpEntrelMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_EMPENTREL = "flexempentrel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        this.getView().setStatus(OperationStatus.VIEW);

        // The person id must arrive as a custom parameter from the caller; the same value is read
        // again in click, so both paths query the same person.
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("person"));
        Map<String, Object> empEntrelInfo = MobPersonFileServiceHelper.queryEmpEntrelInfo(personId);
        Date startDate = (Date) empEntrelInfo.get("startdate");
        // Unit "d" makes dateDiff count the distance from the stored start date to the current
        // moment in days, and that count is shown as plain text.
        long serviceDay = HRDateTimeUtils.dateDiff("d", startDate, new Date());

        Label lblServiceDay = this.getView().getControl("lblserviceday");
        lblServiceDay.setText(String.valueOf(serviceDay));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(FLEX_EMPENTREL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The key is matched with contains rather than equals, so a tap is handled for any control
        // whose key includes the panel key.
        if (key.contains(FLEX_EMPENTREL)) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                    .getCustomParam("person"));
            // The entity map is not used here; it is forwarded as it is so the detail form
            // receives the same configuration.
            Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hers_mobempentrelview");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}
