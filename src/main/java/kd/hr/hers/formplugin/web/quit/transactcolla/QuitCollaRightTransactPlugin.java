/*
 * Sets up the right-hand collaboration panel before binding. It writes a duration label in days:
 * the stored duration when collastatus is "2", otherwise
 * QuitTransactCollaHelper.getDayOfYearDistance applied to the start date. It also copies the
 * localized collalinkname into label_name and hides the field itself.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * @Description 离职办理协作-右侧联动办理单
 */
public class QuitCollaRightTransactPlugin extends HRDynamicFormBasePlugin {

    private static final String COLLA_DURATION = "colladuration";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dy = this.getModel().getDataEntity();
        Date startDate = dy.getDate("startdate");
        String collastatus = dy.getString("collastatus");
        // The label shows 0 days when the status is not "2" and no start date is set.
        int day = 0;
        // 协作状态为"2"时取已记录的时长，否则按开始日期计算
        if (collastatus != null && "2".equals(collastatus)){
            day = dy.getInt("duration");
        }else {
            if (null != startDate) {
                day = QuitTransactCollaHelper.getDayOfYearDistance(startDate);
            }
        }

        Label collaDurationLabel = this.getControl(COLLA_DURATION);
        collaDurationLabel.setText(day + ResManager.loadKDString("天",
                "QuitCollaRightTransactPlugin_0",
                "hr-hers-formplugin", new Object[0]));

        // The field holds an OrmLocaleValue. getLocaleValue gives the text for the current
        // language, and that text is what the label shows.
        OrmLocaleValue collaLinkName = (OrmLocaleValue)this.getModel().getValue("collalinkname");
        Label labelName = this.getControl("label_name");
        labelName.setText(collaLinkName.getLocaleValue());

        // The field is hidden so that only the label copy of the link name stays visible.
        this.getView().setVisible(false, new String[]{"collalinkname"});
    }
}
