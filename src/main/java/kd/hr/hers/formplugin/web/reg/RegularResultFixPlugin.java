/*
 * Lets a user revise the probation-to-regular result of one employee, resetting the employment
 * relation to its probation version. beforeBindData fills the form from the caller's custom
 * parameters and caches the bill id. The donothing_save operation only checks the revision reason
 * and asks for confirmation; confirmCallBack does the work. On confirmation it checks that the
 * bill exists and that no resignation bill is pending. It then saves the form, rolls back the
 * employment-relation history and current rows, and updates the bill and its trace. The page cache
 * carries the bill id from the first request to the confirmation.
 */
package kd.hr.hers.formplugin.web.reg;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.business.reg.RegTraceServiceHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;

public class RegularResultFixPlugin extends AbstractListPlugin {

    private static final String KEY_REGAPPLYBILL = "regapplybill";
    private static final String DONOTHING_SAVE = "donothing_save";
    private static final String KEY_FIXREASON = "fixreason";
    private static final Log LOGGER = LogFactory.getLog(RegularResultFixPlugin.class);

    /**
     * Helpers for the history entity and the current entity, which rollBackEmp updates together.
     * Both are static and shared by every instance.
     */
    private static HRBaseServiceHelper HIS_SERVICE_HELPER =
            new HRBaseServiceHelper("hers_empentrelhis");
    private static HRBaseServiceHelper SERVICE_HELPER =
            new HRBaseServiceHelper("hers_empentrel");


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setPageValue();
    }

    private void setPageValue() {
        Map<String, Object> customParamMap = this.getView().getFormShowParameter().getCustomParams();
        // Without custom parameters the form keeps its defaults and nothing is cached, so a later
        // confirmation finds no bill id in the page cache.
        if (null == customParamMap || customParamMap.isEmpty()) {
            return;
        }
        Long personId = (Long) customParamMap.get("person");
        if (null != personId) {
            this.loadPersonInfoPanel(String.valueOf(personId));
        }

        // The bill id is also cached as a string, because confirmCallBack runs in a later request
        // and reads the id from the page cache.
        Long regBillId = (Long) customParamMap.get("billlistap");
        if (null != regBillId) {
            this.getView().getModel().setValue(KEY_REGAPPLYBILL, regBillId);
            this.getPageCache().put(KEY_REGAPPLYBILL, String.valueOf(regBillId));
        }
        this.getView().getModel().setValue("regcategory", customParamMap.get("regcategory"));
        this.getView().getModel().setValue("regcomment", customParamMap.get("regcomment"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        switch (formOperate.getOperateKey()){
            case DONOTHING_SAVE:{

                OrmLocaleValue fixReason = (OrmLocaleValue) this.getView().getModel().getValue(KEY_FIXREASON);
                if (fixReason.isEmpty()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请填写 “转正结果修订说明”", "RegularResultFixPlugin_0", "hr-hers-formplugin", new Object[0]));
                    return;
                }

                //提示消息：确认后，将该员工重置为试用状态，请谨慎操作，是否继续？
                this.getView().showConfirm(ResManager.loadKDString("确认后，将该员工重置为试用状态，请谨慎操作，是否继续？", "RegularResultFixPlugin_1", "hr-hers-formplugin", new Object[0]), MessageBoxOptions.OKCancel,new ConfirmCallBackListener(KEY_REGAPPLYBILL));

                // Once the confirmation is shown the operation is cancelled, and the real work
                // runs in confirmCallBack under the callback id "regapplybill".
                e.setCancel(true);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        MessageBoxResult result = e.getResult();
        String callBackId = e.getCallBackId();

        // Only a Yes result goes on; any other result leaves all data untouched.
        if(MessageBoxResult.Yes.getValue() == result.getValue()) {
            switch (callBackId) {
                case KEY_REGAPPLYBILL:{
                    String regBillId = this.getPageCache().get(KEY_REGAPPLYBILL);
                    HRBaseServiceHelper regHelper = new HRBaseServiceHelper("hers_regbasebill");
                    // The bill is read by the id cached in setPageValue. A missing bill is
                    // reported on the parent view, not on this form.
                    DynamicObject regObj = regHelper.queryOne("id,auditstatus,regstatus,bemployee,person,isdirectregular", regBillId);
                    if (null == regObj) {
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("转正单据不存在，请确认", "RegularResultFixPlugin_2", "hr-hers-formplugin", new Object[0]));
                        return;
                    }

                    Long employee = regObj.getLong("bemployee.id");
                    //该员工存在离职单据时，不允许进行转正结果修订
                    List<Long> validatExistQuit = RegBillValidatorServiceHelper.validatExistQuit(Collections.singletonList(employee));
                    if(null != validatExistQuit && !validatExistQuit.isEmpty()){
                        //提示消息：该员工存在离职单据，无法进行转正结果修订
                        throw new KDBizException(ResManager.loadKDString("该员工存在离职单据，无法进行转正结果修订", "RegularResultFixPlugin_3", "hr-hers-formplugin", new Object[0]));
                    }

                    // The form save, the history rollback and the bill update share one new
                    // transaction. A failed save or any exception marks it for rollback.
                    // Exceptions are logged and shown to the user.
                    try(TXHandle tx = TX.requiresNew()) {
                        try {
                            OperationServiceImpl opService = new OperationServiceImpl();
                            // Saves this form's own data entity, which holds the revision reason,
                            // the bill link, the category and the comment.
                            OperationResult operationResult = opService.localInvokeOperation("save",
                                    new DynamicObject[] { this.getView().getModel().getDataEntity() }, OperateOption.create());

                            //将用工关系回滚到试用状态的版本
                            rollBackEmp(employee);

                            // rollBackEmp has already run, whatever the save result. A failed save
                            // only marks the transaction for rollback, so the rollback's writes
                            // are discarded with it. Exceptions thrown by rollBackEmp (no
                            // probation version, no current row) land in the catch below and show
                            // their message.
                            if (operationResult.isSuccess()) {
                                uppdateRegBill(regObj, regHelper);
                                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("转正结果修订成功，用工关系状态已经更新为试用。", "RegularResultFixPlugin_4", "hr-hers-formplugin", new Object[0]));
                                refreshParentView();
                                // Returning inside the try still closes the transaction handle
                                // through try-with-resources.
                                return;
                            } else {
                                tx.markRollback();
                            }
                        } catch (Exception ex) {
                            tx.markRollback();
                            LOGGER.error("RegularResultFixPlugin.closedCallBack(..) error", ex);
                            this.getView().showErrorNotification(ex.getMessage());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets the bill's auditstatus to "F" and saves it. It then passes single-element employee and
     * person lists to the batch process update, with the bill's isdirectregular flag and code
     * "1010". Last, it writes a trace row under the current user with code "1050". It runs only
     * after a successful save, inside the open transaction.
     */
    private void uppdateRegBill(DynamicObject regBillObj, HRBaseServiceHelper regHelper) {
        regBillObj.set("auditstatus", "F");
        regHelper.updateOne(regBillObj);
        List<Long> employeeList = Collections.singletonList(regBillObj.getLong("bemployee.id"));
        List<Long> personList = Collections.singletonList(regBillObj.getLong("person.id"));
        RegProcessServiceHelper.updateWhenRegBatch(employeeList
                , personList
                , regBillObj.getBoolean("isdirectregular")
                , "1010");
        RegTraceServiceHelper.logBatchRegular(employeeList
                , personList
                , Long.parseLong(RequestContext.get().getUserId())
                , "1050");
    }

    /**
     * Finds the employee's effective history version whose labor-relation status class is 102020
     * and retires it (datastatus "2", islastversion "0"). It then marks as current a history row
     * of the same bo that has datastatus "2" and isnewbo "1", and rewrites the current row from
     * the retired version. If no matching version exists it throws, and the caller's catch rolls
     * back the whole transaction.
     */
    private void rollBackEmp(Long employeeId){
        QFilter effectHisFilter = new QFilter("employee", "=", employeeId);

        QFilter probationFilter = new QFilter("laborrelstatus.labrelstatuscls","=", 102020L);
        effectHisFilter.and(probationFilter);
        effectHisFilter.and(HRHistoryHelper.getEffectHisFilter());

        DynamicObject oldEffectHisDy = HIS_SERVICE_HELPER.loadDynamicObject(new QFilter[] { effectHisFilter });
        if (oldEffectHisDy == null) {
            throw new KDBizException(ResManager.loadKDString("不存在可以转正结果修订的员工！", "RegularResultFixPlugin_5", "hr-hers-formplugin", new Object[0]));
        }
        oldEffectHisDy.set("datastatus", "2");
        oldEffectHisDy.set("islastversion", "0");
        HIS_SERVICE_HELPER.updateOne(oldEffectHisDy);
        Long currBoId = oldEffectHisDy.getLong("bo");

        rollBackEmpentrelHis(currBoId);

        rollBackEmpentrel(currBoId, oldEffectHisDy);
    }

    /**
     * If no such row is found, this step is skipped without an error.
     */
    private void rollBackEmpentrelHis(Long currBoId){
        DynamicObject loseOldObj = HIS_SERVICE_HELPER.loadDynamicObject(new QFilter[] {
                new QFilter("datastatus", "=", "2"),
                new QFilter("isnewbo", "=", "1"),
                new QFilter("bo", "=", currBoId) });
        if (null != loseOldObj) {
            loseOldObj.set("datastatus", "1");
            loseOldObj.set("islastversion", "1");
            HIS_SERVICE_HELPER.updateOne(loseOldObj);
        }
    }

    private void rollBackEmpentrel(Long currBoId, DynamicObject oldObj){
        // genCurrentDynamicObject builds a current-table object from the history row. If the
        // current row for the bo is missing, the method logs and throws before anything is
        // written.
        DynamicObject newDy = HRHistoryHelper.genCurrentDynamicObject(oldObj);
        DynamicObject currentDy = SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", currBoId));
        if (currentDy == null) {
            LOGGER.error(SERVICE_HELPER.getEntityName() + " effectDataHis currentDy ERROR!");
            LOGGER.error("bo is:" + currBoId);
            throw new KDBizException(ResManager.loadKDString("没有获取到该bo当前表的数据，请检查数据！", "RegularResultFixPlugin_6", "hr-hers-formplugin", new Object[0]));
        }
        HRDynamicObjectUtils.copy(newDy, currentDy);
        // After the copy, id is set back to the bo so that updateOne writes the existing current
        // record.
        currentDy.set("id", currBoId);

        // Status code "10102010" and an empty regulardate are set after the copy, so these two
        // fields never come from the history row.
        currentDy.set("laborrelstatus", "10102010");
        currentDy.set("regulardate", null);
        SERVICE_HELPER.updateOne(currentDy);
    }

    /**
     * Refreshes the parent, pushes its pending actions to the client through this view, then
     * closes this form.
     */
    private void refreshParentView() {
        this.getView().getParentView().updateView();
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    /**
     * Embeds the common person-info form in the "flexperinfocontainer" panel and passes the person
     * id as the string custom parameter "id".
     */
    private void loadPersonInfoPanel(String personIdStr) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexperinfocontainer");
        showParameter.setFormId("hers_personinfo_common");
        showParameter.setCustomParam("id", personIdStr);
        this.getView().showForm(showParameter);
    }
}
