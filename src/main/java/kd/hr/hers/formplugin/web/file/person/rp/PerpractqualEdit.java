/*
 * On save, checks three date pairs: gettime against registratedate, gettime against enddate, and
 * registratedate against enddate. Each pair is checked only when both dates are filled. Each
 * failure shows its own message and cancels the save, so more than one message can appear.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PerpractqualEdit extends HRDataBaseEdit {

    public static final String REGISTRATEDATE = "registratedate";
    public static final String GETTIME = "gettime";
    public static final String ENDDATE = "enddate";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        FormOperate formOperate = (FormOperate) args.getSource();
        // Other operations pass through unchecked.
        switch (formOperate.getOperateKey()) {
            case "save" :
                // 校验日期范围
                if(model.getValue(REGISTRATEDATE) != null && model.getValue(GETTIME) != null){
                    verifyDate(args,GETTIME,REGISTRATEDATE);
                }
                if(model.getValue(GETTIME) != null && model.getValue(ENDDATE) != null){
                    verifyDate(args,GETTIME,ENDDATE);
                }
                if(model.getValue(ENDDATE) != null && model.getValue(REGISTRATEDATE) != null){
                    verifyDate(args,REGISTRATEDATE,ENDDATE);
                }
                break;
        }
    }

    /**
     * 校验日期范围合法性
     */
    private void verifyDate(BeforeDoOperationEventArgs args, String startTime, String endTime) {

        IDataModel model = this.getView().getModel();
        DateProp startProp = (DateProp) model.getProperty(startTime);
        DateProp endProp = (DateProp) model.getProperty(endTime);
        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();
        Date startDate = (Date) model.getValue(startTime);
        Date endDate = (Date) model.getValue(endTime);

        StringBuilder sb = new StringBuilder();
        // Equal dates pass; the save fails only when the first date is strictly later, for example
        // a gettime one day after enddate.
        if (startDate.getTime() - endDate.getTime() > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PerpractqualEdit_0", "hr-hers-formplugin"));
            sb.append(endDateName);
            getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }
}
