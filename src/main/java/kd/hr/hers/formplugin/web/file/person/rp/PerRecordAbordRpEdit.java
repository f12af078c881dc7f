/*
 * Edit-form plugin that, on the save operation, cancels the save when the start date is later than
 * the end date and shows a tip naming both fields by their display names; other operations pass
 * unchanged.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PerRecordAbordRpEdit extends HRDataBaseEdit {

    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (formOperate.getOperateKey().equals("save")) {
            verifyDate(args);
        }
    }

    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(STARTDATE);
        DateProp endProp = (DateProp) model.getProperty(ENDDATE);

        String startDisplay = startProp.getDisplayName().getLocaleValue();
        String endDisplay = endProp.getDisplayName().getLocaleValue();

        Date startTime = (Date) model.getValue(STARTDATE);
        Date endTime = (Date) model.getValue(ENDDATE);
        StringBuilder sb = new StringBuilder();
        // A missing date on either side lets the save through, and equal dates pass because the
        // difference must be positive; for example, start at 5000 ms and end at 3000 ms gives 2000
        // > 0, so the save is cancelled.
        if (startTime != null && endTime != null && startTime.getTime() - endTime.getTime() > 0) {
            //显示不能保存
            sb.append(startDisplay);
            sb.append(ResManager.loadKDString("不能晚于", "PerRecordAbordRpEdit_0", "hr-hers-formplugin"));
            sb.append(endDisplay);
            this.getView().showTipNotification(sb.toString());
            // Cancelling stops the save after the tip is shown.
            args.setCancel(true);
        }
    }
}
