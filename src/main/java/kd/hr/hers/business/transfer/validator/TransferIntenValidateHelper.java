/*
 * Static checks used before a transfer intention is raised. They cover an open intention of the
 * file, the employee's quit state, open transfer bills of the employee, and the transfer date
 * against the current position's start. The last check shows its own error on the page.
 */
package kd.hr.hers.business.transfer.validator;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

/**
 * 调动意向单校验
 */
public class TransferIntenValidateHelper {

    private TransferIntenValidateHelper() {
    }

    /**
     * 查询档案下未完成（已提交待受理）的调动意向单
     *
     * @param erManFileId 人员档案id
     * @return 意向单id；没有时为null
     */
    public static DynamicObject hasIntenBill(long erManFileId) {
        // Returns the row itself, holding only id, or null; status B is the submitted, waiting
        // state.
        return new HRBaseServiceHelper("hers_tranintentionbill").queryOriginalOne("id", new QFilter[]{
                new QFilter("bermanfileid", "=", erManFileId), new QFilter("intentionstatus", "=", "B")});
    }

    /**
     * 校验员工是否存在离职
     *
     * @param employeeId 雇佣关系id
     * @return 是否存在离职
     */
    public static boolean isQuit(long employeeId) {
        return PersonnelChangeServiceHelper.isQuit(employeeId);
    }

    /**
     * 校验员工是否存在待调动、调动中或待生效的调动单
     *
     * @param employeeId 雇佣关系id
     * @return 是否正在调动
     */
    public static boolean isTransferByEmployee(long employeeId) {
        // Statuses 0, 1 and 4 are waiting to transfer, transferring and awaiting effect, all
        // counted as open.
        return new HRBaseServiceHelper("hers_basetransferbill").isExists(new QFilter[]{
                new QFilter("bemployee", "=", employeeId),
                new QFilter("transferstatus", "in", Arrays.asList("0", "1", "4"))});
    }

    /**
     * 校验调动日期不早于档案当前任职的开始日期，早于时在页面上提示
     *
     * @param erManFileId 人员档案id
     * @param tranDate    调动日期
     * @param view        页面
     * @return 是否通过
     */
    public static boolean checkTranAndPosStarDate(long erManFileId, Date tranDate, IFormView view) {
        DynamicObject erManFile = new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne("empposrel.startdate",
                erManFileId);
        Date posStartDate = erManFile == null ? null : erManFile.getDate("empposrel.startdate");
        // Passes when the file or its start date is missing, or when the transfer day is not
        // before the start day, so the same day passes; for example, a start on day 10 and a
        // transfer on day 9 fails.
        if (posStartDate == null || !HRDateTimeUtils.dayBefore(tranDate, posStartDate)) {
            return true;
        }
        // The message ends with the start date in yyyy-MM-dd and a closing bracket.
        view.showErrorNotification(ResManager.loadKDString("调动日期不能早于任职开始日期(", "TransferIntenValidateHelper_0",
                "hr-hers-business") + HRDateTimeUtils.format(posStartDate, "yyyy-MM-dd") + ")");
        return false;
    }
}
