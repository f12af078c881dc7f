/*
 * Edits post-retirement key event records in two modes, chosen by the hers_empfile show parameter.
 * Without it, beforeBindData fills the employee on a new record or stamps modifier and time on an
 * existing one; the platform save then runs, and afterDoOperation notifies and refreshes the
 * parent view. With it, beforeDoOperation intercepts savedata and doSaveInfo writes one copy of
 * the entered event for each employee resolved from the selected file ids. doSaveInfo then closes
 * the view, and the platform save is cancelled.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.CommonQueryService;

/**
 * desription: 退休后关键事件记录单编辑插件
 */
public class RetireKeyInfoEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //获取选中员工档案ID集合
        Object erManFileIds = this.getView().getFormShowParameter().getCustomParam("hers_empfile");
        // In batch mode there is no single employee, so the employee parameter is not read and no
        // field is prefilled.
        if (erManFileIds != null) {
            return;
        }

        // 花名册id
        long employId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        String userId = RequestContext.get().getUserId();

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            // 单据状态->新增态
            getModel().setValue("employee", employId);
            // Clearing the changed flag keeps these programmatic values from counting as user
            // edits.
            getModel().setDataChanged(false);
        } else {
            // 单据状态->非新增态
            getModel().setValue("modifier", userId);
            getModel().setValue("modifytime", new Date());
            getModel().setDataChanged(false);
        }
    }

    /**
     * 操作前置事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (!"savedata".equals(operateKey)) {
            return;
        }
        //获取选中员工档案ID集合
        Object erManFileIds = this.getView().getFormShowParameter().getCustomParam("hers_empfile");
        // The parameter is cast to a list of Long without a check, so the opener must pass that
        // type.
        if (erManFileIds != null) {
            // 批量保存后取消平台保存操作
            doSaveInfo((List<Long>) erManFileIds);
            // Cancelling stops the platform from also saving the form's own single record after
            // the batch save.
            args.setCancel(true);
            return;
        }


    }

    /**
     * 重写操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperateKey().equals("savedata") && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            // The success message goes to the parent view. The parent's form actions are then sent
            // so that the notice is delivered there.
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("添加成功", "RetireKeyInfoEdit_0", "hr-hers-formplugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 为选中档案对应的员工批量保存 hers_retirekeyinfo
     */
    private void doSaveInfo(List<Long> erManFileIds) {
        // An empty selection returns at once, saves nothing and leaves the view open.
        if (erManFileIds.isEmpty()) {
            return;
        }
        // Records are keyed by employee, so the file ids are first mapped to employee ids. One
        // record is built per returned id, duplicates included.
        List<Long> employeeIds = CommonQueryService.queryEmployeeListByErManFileIds(erManFileIds);

        IDataModel model = this.getModel();
        DynamicObjectCollection infos = new DynamicObjectCollection();
        for (Long employeeId : employeeIds) {
            DynamicObject info = new DynamicObject(MetadataServiceHelper.getDataEntityType("hers_retirekeyinfo"));
            // The creator value doubles as business operator and modifier, and modifytime is the
            // save time. The other fields are copied unchanged from the form.
            info.set("bizoperator", model.getValue("creator"));
            info.set("name", model.getValue("name"));
            info.set("description", model.getValue("description"));
            info.set("details", model.getValue("details"));
            info.set("creator", model.getValue("creator"));
            info.set("createtime", model.getValue("createtime"));
            info.set("modifytime", new Date());
            info.set("occurdate", model.getValue("occurdate"));
            info.set("modifier", model.getValue("creator"));
            info.set("employee", employeeId);
            infos.add(info);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_retirekeyinfo");
        // All records are saved in one call before the view closes.
        helper.save(infos);

        // 关闭编辑页面
        this.getView().close();

    }

}
