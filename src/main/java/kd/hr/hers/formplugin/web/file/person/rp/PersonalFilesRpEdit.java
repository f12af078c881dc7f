/*
 * Validates the receive and send dates on the record's edit form before a save. beforeDoOperation
 * handles only the save operation, and only when both dates are filled. verifyDate then compares
 * the two dates. If the receive date is later, it cancels the save and shows an error that names
 * both fields.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 附属档案信息元数据的编辑界面
 */
public class PersonalFilesRpEdit extends HRDataBaseEdit {
    public static final String STARTDATE = "receivedate";
    public static final String ENDDATE = "senddate";
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Only save is checked, and only when both dates are set, so the casts and getTime calls
        // in verifyDate never see null.
        if (StringUtils.equals(operate.getOperateKey(), "save") && this.getModel().getValue(STARTDATE) != null && this.getModel().getValue(ENDDATE) != null) {
            verifyDate(args);

        }
    }

    /**
     * 校验有效期输入
     */
    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();

        DateProp startProp = (DateProp)model.getProperty(STARTDATE);
        DateProp endProp = (DateProp)model.getProperty(ENDDATE);

        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();

        Date startDate = (Date)model.getValue(STARTDATE);
        Date endDate = (Date)model.getValue(ENDDATE);

        StringBuilder sb = new StringBuilder();
        // Equal times give zero and pass; a receive date one day after the send date gives a
        // positive difference and cancels the save.
        if (startDate.getTime() - endDate.getTime() > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PersonalFilesRpEdit_0", "hr-hers-formplugin", new Object[0]));
            sb.append(endDateName);
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }
}
