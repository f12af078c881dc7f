/*
 * Edit plugin for a record of travel abroad. On save, when both dates are set, it rejects a start
 * date (signdate) later than the end date. It shows the country code field only for one
 * immigration type. Visibility is set when data is bound and again whenever the type changes.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 个人出国（境）表单插件
 * @Title: PerImmigrationSaveEdit
 */

public class PerImmigrationSaveEdit extends HRDataBaseEdit {

    // 开始日期
    public static final String STARTDATE = "signdate";

    // 结束日期
    public static final String ENDDATE = "enddate";

    // 出国境类型
    private static final String IMMIGRATETYPE = "immigratetype";

    private static final String COUNTRYCODE = "countrycode";

    /**
     * 保存时验证开始日期不晚于结束日期
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate)args.getSource();

        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            // When either date is empty, the date check is skipped and the save goes on.
            if ((getModel().getValue(STARTDATE) != null) && (getModel().getValue(ENDDATE) != null)) {
                verifyDate(args);
            }
        }
    }

    /**
     * 属性发生变化时
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if (key.equals(IMMIGRATETYPE)) {
            setCountryCodeVisible();
        }

    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // Running this on bind gives a loaded record the right country code visibility before any
        // change is made.
        setCountryCodeVisible();
    }

    private void verifyDate(final BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();

        DateProp startProp = (DateProp)model.getProperty(STARTDATE);
        DateProp endProp = (DateProp)model.getProperty(ENDDATE);

        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();
        // The localized text loaded under PerImmigrationSaveEdit_0 is removed from the end date's
        // display label, so the message uses the shorter label.
        String bareEndDateName = endDateName.replace(ResManager.loadKDString("至", "PerImmigrationSaveEdit_0", "hr-hers-formplugin", new Object[0]), "");

        Date startDate = (Date)model.getValue(STARTDATE);
        Date endDate = (Date)model.getValue(ENDDATE);
        StringBuilder sb = new StringBuilder();
        // The check fails only when the start is strictly later. For example, a start at 5000 ms
        // and an end at 3000 ms give 2000, which is above zero and cancels the save, while equal
        // times pass.
        if ((startDate.getTime() - endDate.getTime()) > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PerImmigrationSaveEdit_1", "hr-hers-formplugin", new Object[0]));
            sb.append(bareEndDateName);
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }

    private void setCountryCodeVisible() {
        Object obj = getView().getModel().getValue(IMMIGRATETYPE);
        // With no type selected, the country code stays hidden.
        if (obj == null) {
            getView().setVisible(Boolean.FALSE, new String[] {COUNTRYCODE});
        } else {
            DynamicObject dy = (DynamicObject)obj;
            Long id = dy.getLong("id");
            // Only the type whose id is 1010 shows the country code. Any other type hides the
            // field and clears it to an empty string, so no value stays behind after the type
            // changes.
            if (id == 1010L) {
                getView().setVisible(Boolean.TRUE, new String[] {COUNTRYCODE});

            } else {
                getView().setVisible(Boolean.FALSE, new String[] {COUNTRYCODE});
                getView().getModel().setValue(COUNTRYCODE, "");
            }
        }

    }

}
