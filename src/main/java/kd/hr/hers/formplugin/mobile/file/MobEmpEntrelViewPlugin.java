/*
 * Mobile view of one person's labour-relation details. After binding it reads the person id from
 * the custom parameter and queries the same service map as the summary form. It then fills four
 * labels: entry date and regularisation date show the text before the first space of the date's
 * string form, or a localised "无" when the date is missing. Service length and work years are
 * shown as numbers.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端雇员劳动关系查看
 */
public class MobEmpEntrelViewPlugin extends AbstractMobFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("person"));
        Map<String, Object> empEntrelInfo = MobPersonFileServiceHelper.queryEmpEntrelInfo(personId);
        BigDecimal serviceLen = (BigDecimal) empEntrelInfo.get("servicelength");
        BigDecimal workYear = (BigDecimal) empEntrelInfo.get("workyear");
        Date startDate = (Date) empEntrelInfo.get("startdate");
        Date regularDate = (Date) empEntrelInfo.get("regulardate");

        Label lblEntryDate = this.getView().getControl("lblentrydate");
        if (startDate != null) {
            // Only the part before the first space is kept, which drops any time portion of the
            // string form.
            lblEntryDate.setText(startDate.toString().split(" ")[0]);
        } else {
            // The same resource key serves both missing-date labels, so both show identical text.
            lblEntryDate.setText(ResManager.loadKDString("无", "MobEmpEntrelViewPlugin_0",
                    "hr-hers-formplugin", new Object[0]));
        }

        Label lblRegDate = this.getView().getControl("lblregdate");
        if (regularDate != null) {
            lblRegDate.setText(regularDate.toString().split(" ")[0]);
        } else {
            lblRegDate.setText(ResManager.loadKDString("无", "MobEmpEntrelViewPlugin_0",
                    "hr-hers-formplugin", new Object[0]));
        }

        Label lblServiceLen = this.getView().getControl("lblservicelen");
        // A zero value is shown as "0" because its double form would print "0.0"; any other value
        // goes through doubleValue, so 3.50 becomes "3.5".
        lblServiceLen.setText(serviceLen.compareTo(BigDecimal.ZERO) == 0 ? "0" : String.valueOf(serviceLen.doubleValue()));

        Label lblWorkYear = this.getView().getControl("lblworkyear");
        lblWorkYear.setText(workYear.compareTo(BigDecimal.ZERO) == 0 ? "0" : String.valueOf(workYear.doubleValue()));
    }
}
