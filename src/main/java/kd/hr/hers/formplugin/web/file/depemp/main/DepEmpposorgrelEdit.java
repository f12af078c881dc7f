/*
 * Adjusts the employee position edit form in two places. Before save, it fills an empty end date.
 * After binding, it matches the bill status to the form's open status and loads the leader of the
 * chosen admin org. The leader comes from the IHAOSService getAdminOrgLeaderInfo business service,
 * called with the org's primary key as a string.
 */
package kd.hr.hers.formplugin.web.file.depemp.main;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class DepEmpposorgrelEdit extends HRDataBaseEdit {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Only save fills the date; other operations keep an empty end date.
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            // 当结束日期为空的时候，默认结束日期为2199-01-01
            IDataModel model = this.getView().getModel();
            Date endDate = (Date) model.getValue("enddate");
            if (endDate == null) {
                LocalDate endLocalDate = LocalDate.parse("2199-01-01", DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                // The fixed date is taken at midnight in the system default zone.
                Instant instant = endLocalDate.atStartOfDay(ZoneId.systemDefault()).toInstant();
                model.setValue("enddate", Date.from(instant));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Statuses other than VIEW and EDIT leave the bill status unchanged.
        if (OperationStatus.VIEW.equals(status)) {
            BillView view = (BillView) this.getView();
            view.setBillStatus(BillOperationStatus.VIEW);
        } else if (OperationStatus.EDIT.equals(status)) {
            BillView view = (BillView) this.getView();
            view.setBillStatus(BillOperationStatus.EDIT);
        }

        // 如果部门存在，则获取该部门的主负责人信息
        DynamicObject adminorg = (DynamicObject) this.getModel().getValue("adminorg");
        if (adminorg != null) {
            // The service result is cast to Long and written to the leader field.
            Long leader = (Long) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService",
                    "getAdminOrgLeaderInfo", new Object[]{adminorg.getPkValue().toString()});
            this.getModel().setValue("leader", leader);
        }
    }
}
