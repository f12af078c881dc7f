/*
 * Validates and derives fields of a project-experience form when it is saved. beforeDoOperation
 * acts only on the "save" operation. It first checks the witness phone with phoneValidator, and
 * cancels the save with an error notification when the value is not exactly eleven digits. Then,
 * if both dates are present, it writes the number of whole months between them into projecttime.
 * The phone check does not stop the month calculation, so projecttime is updated even when the
 * save is cancelled.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 个人项目经历-编辑页插件
 **/
public class EmpProjectExpEdit extends HRDataBaseEdit {

    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    private static final String PROJECTTIME = "projecttime";
    private static final String WITNESSPHONE = "witnessphone";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", operate.getOperateKey())) {
            IDataModel model = this.getView().getModel();
            // 单独校验证明人联系方式
            String phone = (String) model.getValue(WITNESSPHONE);
            // An empty phone skips validation entirely, so the field is optional and only a
            // non-empty value must match.
            if (!HRStringUtils.isEmpty(phone)) {
                if (this.phoneValidator(phone) != 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("证明人电话格式不正确", "EmpProjectExpEdit_0", "hr-hers-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
            // 计算参与时长，单位为月
            Date startDate = (Date) model.getValue(STARTDATE);
            Date endDate = (Date) model.getValue(ENDDATE);
            // With either date missing the method returns before touching projecttime, so any
            // earlier value stays in place.
            if (startDate == null || endDate == null) {
                return;
            }
            // Dates are converted to calendar days in the JVM default zone, so the time of day
            // plays no part in the month count.
            LocalDate startLocalDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate endLocalDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            // MONTHS.between counts only complete months. The 31st of one month to the 28th of the
            // next gives 0, and the 15th to the 15th two months later gives 2. An end before the
            // start gives a negative count.
            long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);
            // The long is turned into a double through its string form, so 2 is stored as 2.0.
            model.setValue(PROJECTTIME, Double.parseDouble(String.valueOf(monthOffset)));
        }
    }

    // 电话号校验
    private int phoneValidator(String phoneNumber) {
        // Returns 0 for a match and 1 otherwise. The anchored \d{11} accepts exactly eleven
        // digits, so spaces, a plus sign or dashes all fail.
        String regex = "^\\d{11}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(phoneNumber).matches() ? 0 : 1;
    }
}
