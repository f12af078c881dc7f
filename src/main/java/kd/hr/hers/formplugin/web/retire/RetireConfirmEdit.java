/*
 * Drives retirement confirmation on the retirement management bill form in two steps. The first
 * retireconfirm click is cancelled in beforeDoOperation and replaced by a confirm box. When the
 * user answers Yes, confirmCallBack updates the bill's handling status and confirm date, then
 * either makes the retirement effective or saves the bill, depending on the retirement date. It
 * then runs retireconfirm through OperationServiceHelper. propertyChanged keeps the last working
 * day earlier than the retirement date.
 */
package kd.hr.hers.formplugin.web.retire;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.RetManageService;

/**
 * 退休确认编辑界面
 *
 */
public class RetireConfirmEdit extends HRDataBaseEdit {
	
	/**退休确认的操作点*/
	private static final String CONFIRM_RETIRE = "retireconfirm";
	/**退休确认的操作点参数点*/
	private static final String RETIRE_CONFIRM_OP = "retireconfirmop";
	/**
	 * Used to save the bill when the retirement date is still after today.
	 */
	private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_retiremanagebill");
	
	private String getConfirmMsg(){
		return ResManager.loadKDString("确认办理完成,%s将在%s正式退休,员工状态将变更为退休员工,请再次确认！","RetireConfirmEdit_0","hr-hers-formplugin");
	}
	
	private String getSuccessMsg(){
		return ResManager.loadKDString("退休办理完成","RetireConfirmEdit_1","hr-hers-formplugin");
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
			
		/**
		 * 确认操作前先弹框二次确认
		 */
		AbstractOperate op = (AbstractOperate)e.getSource();
			
		if (!HRStringUtils.equals(op.getOperateKey(), CONFIRM_RETIRE)) {
			return;
		}
		// The variable marks that the prompt has already been shown. Once it is set on this
		// option, later passes skip the prompt and let the operation run.
		boolean confirmRetire = op.getOption().tryGetVariableValue(RETIRE_CONFIRM_OP, new RefObject<>());
		if (!confirmRetire) {
			IDataModel model = this.getModel();
			DynamicObject person = (DynamicObject) model.getValue("person");
			Date retireDate = (Date) model.getValue("retiredate");
			// The two placeholders get the person's name and the retirement date, or today's date
			// when no retirement date is set.
			String confirmTip = String.format(getConfirmMsg(),person.getString("name"),HRDateTimeUtils.formatDate(null==retireDate?new Date():retireDate));
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_RETIRE,this);
			this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
			op.getOption().setVariableValue(RETIRE_CONFIRM_OP, "true");
			e.setCancel(true);
		} 
	}
	
	/**
	 * 修改最后工作日时控制其不能晚于退休日期
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		if(HRStringUtils.equals(name, "lastworkdate")){
			/**
			 * 退休日期
			 */
			Date retireDate = (Date)this.getModel().getValue("retiredate");
			ZoneId zone = ZoneId.systemDefault();
			LocalDate localDate = null == retireDate ? null : LocalDateTime.ofInstant(retireDate.toInstant(), zone).toLocalDate();
			Date lastworkDate = (Date)this.getModel().getValue("lastworkdate");
			// Clearing the field is undone by restoring the previous value, so the last working
			// day cannot be emptied.
			if(null == lastworkDate){
				this.getModel().setValue("lastworkdate", e.getChangeSet()[0].getOldValue());
			}else{
				// A last working day on or after the retirement date is refused. For example, when
				// both fall on the same day, retireDate.after returns false, the error shows the
				// retirement date as a local date in the system zone, and the old value is
				// restored.
				if(null != retireDate && !retireDate.after(lastworkDate)){
					this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("最后工作日不能晚于退休日期（{0}）", "RetireConfirmEdit_2", "hr-hers-formplugin"), new Object[]{localDate.toString()}));
					this.getModel().setValue("lastworkdate", e.getChangeSet()[0].getOldValue());
				}
			}
		}
	}
	
	/**
	 * 二次确认
	 * @param messageBoxClosedEvent
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// Only a Yes on this box continues. The bill is updated and then saved or made effective
		// before the operation is executed on the model's data entity.
		if (HRStringUtils.equals(CONFIRM_RETIRE, messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			updateRetireInfo();
			OperationResult result = OperationServiceHelper.executeOperate(CONFIRM_RETIRE, this.getView().getEntityId(), 
					new DynamicObject[]{this.getView().getModel().getDataEntity()}, OperateOption.create());
			if (!result.isSuccess()) {
				this.getView().showOperationResult(result);
				return;
			}
			this.getView().showSuccessNotification(getSuccessMsg());
			this.getView().setStatus(OperationStatus.VIEW);
			this.getView().invokeOperation("refresh");
		} 
	}

	/**
	 * 更新退休档案的办理状态，如果退休日期为当天或之前，调用退休生效的接口
	 */
	private void updateRetireInfo(){
		// Status "2" is written both through the model, so the form shows it, and on the data
		// entity that is passed on to save or take effect.
		this.getModel().setValue("mretirestatus", "2");
		DynamicObject retireDy = this.getModel().getDataEntity();
		retireDy.set("mretirestatus", "2");
		retireDy.set("confirmdate", HRDateTimeUtils.truncateDate(new Date()));
		/**
		 * 更新员工状态和自定义页签
		 */
		Date retireDate = retireDy.getDate("retiredate");
		// Today, truncated to the day, is compared with the retirement date. A retirement date of
		// today or earlier makes the retirement effective now; a later date only saves the bill; a
		// missing date also just saves.
		if (null != retireDate && !HRDateTimeUtils.truncateDate(new Date()).before(retireDate)) {
			/**
			 * 当前日期不早于退休日期
			 */
			RetManageService.getInstance().effectRetire(new DynamicObject[] {retireDy});
		} else {
			/**
			 * 当前日期早于退休日期
			 */
			serviceHelper.save(new DynamicObject[] {this.getModel().getDataEntity()});
		}
	}
}
