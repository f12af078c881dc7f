/*
 * Edit form for post-retirement benefit records, working in two modes set by the custom
 * parameters. When `hers_empfile` carries archive ids, saving creates one record per matching
 * employee, copying fields from the form, then cancels the normal save and closes the view.
 * Otherwise the form is bound to one employee from the `employee` parameter. After a successful
 * `savedata`, the parent view is notified and sent the form action.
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
 * @Description 退休后福利编辑页面
 */
public class RetireProfitInfoEdit extends HRDataBaseEdit{
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Batch mode skips the single-employee setup; the records get their employees in
        // `doSaveInfo`.
        Object erManFileIds = this.getView().getFormShowParameter().getCustomParam("hers_empfile");
        if(erManFileIds!=null){
            return;
        }
        // The `employee` parameter arrives as a String and is parsed to a long.
        long employId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        String userId = RequestContext.get().getUserId();

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new record gets the employee; an existing one is stamped with the current user and
        // time. `setDataChanged(false)` keeps these programmatic values from counting as user
        // edits.
        if(status.equals(OperationStatus.ADDNEW)){
            this.getModel().setValue("employee",employId);
            this.getModel().setDataChanged(false);
        }else{
            this.getModel().setValue("modifier",userId);
            this.getModel().setValue("modifytime",new Date());
            this.getModel().setDataChanged(false);
        }




    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 只拦截保存事件
        if (!"savedata".equals(operateKey)) {return;}
        //重点干预保存事件
        // 人员档案列表传过来的参数
        Object erManFileIds = this.getView().getFormShowParameter().getCustomParam("hers_empfile");
        // In batch mode the records are written directly, so the standard save is cancelled to
        // avoid also saving the form's own record.
        if (erManFileIds != null) {
            doSaveInfo((List<Long>) erManFileIds);
            args.setCancel(true);
            return;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Success is reported only for `savedata` with a result that is present and successful.
        if(args.getOperateKey().equals("savedata")
                && args.getOperationResult() != null && args.getOperationResult().isSuccess()){
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("添加成功", "RetireKeyInfoEdit_0", "hr-hers-formplugin", new Object[0]));
            getView().sendFormAction(getView().getParentView());
        }
    }

    /**
     * 保存退休福利信息
     * @param erManFileIds
     */
    private void doSaveInfo(List<Long> erManFileIds) {
        // An empty id list saves nothing and leaves the form open.
        if (erManFileIds.isEmpty()) {return;}
        // 根据人员档案ID查询任职信息
        List<Long> employeeIds = CommonQueryService.queryEmployeeListByErManFileIds(erManFileIds);
        IDataModel model = this.getModel();
        DynamicObjectCollection infos = new DynamicObjectCollection();
        // One new record per employee id; `bizoperator` and `modifier` both take the form's
        // `creator`.
        for (Long employeeId:employeeIds) {
            DynamicObject info = new DynamicObject(MetadataServiceHelper.getDataEntityType("hers_retireprofitinfo"));
            info.set("bizoperator", model.getValue("creator"));
            info.set("name",model.getValue("name"));
            info.set("description",model.getValue("description"));
            info.set("details",model.getValue("details"));
            info.set("creator",model.getValue("creator"));
            info.set("createtime",model.getValue("createtime"));
            info.set("modifytime",new Date());
            info.set("occurdate",model.getValue("occurdate"));
            info.set("modifier",model.getValue("creator"));
            info.set("employee",employeeId);
            infos.add(info);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_retireprofitinfo");
        // All records are saved in one call before the view closes.
        helper.save(infos);
        getView().close();
    }

}
