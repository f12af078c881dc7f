/*
 * Opens the retirement termination dialog from the retirement management bill instead of running
 * retireend directly. The first retireend click is cancelled in beforeDoOperation, and the
 * hers_retireend form is shown modally with this bill's id. When that form returns retireend set
 * to true, closedCallBack runs the retireend operation on the current bill, switches the view to
 * view status and refreshes it.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RetireEndEdit extends HRDataBaseEdit {

	/* 终止弹框回调标识 */
	private static final String SINGLE_RETIREEND = "singleretireend";
	/* 退休终止弹框操作点 */
	private static final String RETIREEND_OP = "retireendop";
	
	// 终止成功
	private String getSuccessMsg() {
		return ResManager.loadKDString("终止成功！", "RetireEndEdit_0", "hr-hers-formplugin");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		AbstractOperate op = (AbstractOperate) e.getSource();

		if (!HRStringUtils.equals(op.getOperateKey(), "retireend")) {
			return;
		}
		// The option variable marks that the dialog has been shown, so the dialog is opened only
		// on a pass where the variable is absent.
		boolean endConfirm = op.getOption().tryGetVariableValue(RETIREEND_OP, new RefObject<>());

		if (!endConfirm) {
			Map<String, Object> transferData = new HashMap<>();
			List<Long> pkIds = new ArrayList<Long>();
			// The bill's own primary key is the only id passed; RetireEndPlugin reads the list
			// under retendSuccessId.
			pkIds.add((Long) this.getModel().getDataEntity().getPkValue());
			transferData.put("retendSuccessId", pkIds);
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setFormId("hers_retireend");
			formShowParameter.setCustomParams(transferData);
			formShowParameter.setCloseCallBack(new CloseCallBack(this,SINGLE_RETIREEND));
			this.getView().showForm(formShowParameter);
			op.getOption().setVariableValue(RETIREEND_OP, "true");
			e.setCancel(true);
		} 
	}
	
	/**
	 * 回调
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		@SuppressWarnings("unchecked")
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		// A dialog closed without returning data, or with retireend missing or false, leaves the
		// bill unchanged.
		if(null != returnData){
			Boolean retireend= (Boolean) returnData.get("retireend");
			if(null == retireend || !retireend){
				return;
			}
			String actionId =closedCallBackEvent.getActionId();
			if(HRStringUtils.equals(actionId, SINGLE_RETIREEND)){
				// The operation runs with a fresh OperateOption. On failure its result is shown
				// and the view keeps its current status.
				OperationResult result = OperationServiceHelper.executeOperate(
						"retireend",
						this.getView().getEntityId(),
						new DynamicObject[] { this.getView().getModel().getDataEntity() },
						OperateOption.create());
				if (!result.isSuccess()) {
					this.getView().showOperationResult(result);
					return;
				}
				this.getView().setStatus(OperationStatus.VIEW);
				this.getView().invokeOperation("refresh");
				this.getView().showSuccessNotification(getSuccessMsg());
			}
		}
	}
}
