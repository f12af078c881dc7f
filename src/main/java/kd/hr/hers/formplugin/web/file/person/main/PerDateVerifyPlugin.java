/*
 * Blocks a save when startdate is later than enddate. It shows an error built from the two fields'
 * localized display names and cancels the operation. The check runs only when both dates are
 * filled, so a missing date never blocks saving here.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 日期有效性校验
 */
public class PerDateVerifyPlugin extends HRDataBaseEdit {
    /**
     * 开始时间和结束时间
     */
    public static final String STARTDATE = "startdate";

    public static final String ENDDATE = "enddate";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // 开始时间晚于结束时间
        if (StringUtils.equals(operate.getOperateKey(), "save")
            && (getModel().getValue(STARTDATE) != null && getModel().getValue(ENDDATE) != null)) {
            // verifyDate can assume both values are non-null because of the condition above.
            this.verifyDate(args);
        }
    }

    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = getView().getModel();
        DateProp startProp = (DateProp)model.getProperty(STARTDATE);
        DateProp endProp = (DateProp)model.getProperty(ENDDATE);
        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();
        Date startDate = (Date)model.getValue(STARTDATE);
        Date endDate = (Date)model.getValue(ENDDATE);
        StringBuilder sb = new StringBuilder();

        // Only a strictly later start fails, and equal timestamps pass. For example, a start on
        // the 5th and an end on the 4th give a positive difference and cancel the save.
        if (startDate.getTime() - endDate.getTime() > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PerDateVerifyPlugin_0", "hr-hers-formplugin", new Object[0]));
            sb.append(endDateName);
            // The message reads as the start field's name, then the localized "cannot be later
            // than" phrase, then the end field's name.
            getView().showErrorNotification(sb.toString());
            // Cancelling here stops the save operation, so nothing is written.
            args.setCancel(true);
        }

    }
}
