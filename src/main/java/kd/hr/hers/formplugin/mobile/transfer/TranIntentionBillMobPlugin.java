/*
 * Drives a mobile form in which an employee fills in a request to move to another company,
 * department or position. On a new bill, afterCreateNewData copies the employee's current person,
 * organisation, position and superior data from MobCommonServiceHelper.getERManFileObject() into
 * the model. afterBindData then fills in the header, person card, deferral notice and button
 * states. propertyChanged keeps apcompany, apadminorg, apposition and the two city fields
 * consistent with each other. The city fields use a custom modal picker instead of the F7 list,
 * and its result comes back through closedCallBack. The intentionstatus value decides which
 * toolbar buttons are visible after binding and after each successful operation.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hers.business.common.MobCommonServiceHelper;
import kd.hr.hers.business.transfer.validator.TransferIntenValidateHelper;
import kd.hr.hers.formplugin.web.transfer.TransferCommonPlugin;
import kd.hr.hers.formplugin.web.transfer.intention.TranIntentionCommon;

/**
 * Registers itself as the F7 listener so that beforeF7Select can filter the department and
 * position lists and replace the city pickers.
 */
public class TranIntentionBillMobPlugin extends AbstractMobBillPlugIn implements BeforeF7SelectListener {

	private static final String MBAR_SAVE = "mbar_save";// 保存
	private static final String MBAR_SUBMIT = "mbar_submit";// 提交
	private static final String MBAR_UNSUBMIT = "mbar_unsubmit";// 撤回提交

	private static final String FLEX_CITYINFO = "flexcityinfo";// 城市信息Flex面板标识
	private static final String LBL_TRANSFERDETAILS = "lbltransferdetails";// 调动申请
	private static final String OP_SUBMITAPPLY = "submitapply";// 提交
	private static final String OP_UNSUBMITAPPLY = "unsubmitapply";// 撤回提交

	private static final String LBL_CANCELTITLE = "lblcanceltitle";// 被暂缓调动标题
	private static final String LBL_CANCELREASON = "lblcancelreason";// 被暂缓调动原因
	
	private static final String LBL_STATUS = "lblstatus";// 状态

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// 公积金缴存地、社保所在地
		BasedataEdit cuCityF7 = (BasedataEdit) this.getView().getControl("cumulafundcity");
		cuCityF7.addBeforeF7SelectListener(this);
		BasedataEdit soCityF7 = (BasedataEdit) this.getControl("socialinsucity");
		soCityF7.addBeforeF7SelectListener(this);

		this.addClickListeners(new String[] { LBL_TRANSFERDETAILS });

        BasedataEdit departmentTargetEdit = (BasedataEdit) this.getView().getControl("apadminorg");
        departmentTargetEdit.addBeforeF7SelectListener(this);
        BasedataEdit positionTargetEdit = (BasedataEdit) this.getView().getControl("apposition");
        positionTargetEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		DynamicObject erManFileObject = MobCommonServiceHelper.getERManFileObject();
		DynamicObject personObject = erManFileObject.getDynamicObject("person");
		DynamicObject empposrelObject = erManFileObject.getDynamicObject("empposrel");
		this.getModel().setValue("person", personObject.getLong("id"));
		DynamicObject employeeObject = erManFileObject.getDynamicObject("employee");
		this.getModel().setValue("bemployee", employeeObject == null ? null : employeeObject.getLong("id"));
		DynamicObject depempObject = erManFileObject.getDynamicObject("depemp");
		this.getModel().setValue("bdepemp", depempObject == null ? null : depempObject.getLong("id"));
		DynamicObject cmpEmpObject = erManFileObject.getDynamicObject("cmpemp");
		this.getModel().setValue("bcmpemp", cmpEmpObject == null ? null : cmpEmpObject.getLong("id"));
		
		DynamicObject orgObject = erManFileObject.getDynamicObject("org");
		Long orgId = orgObject == null ? null : orgObject.getLong("id");
		// The same org id feeds both org and bhrbu.
		this.getModel().setValue("org", orgId);
		this.getModel().setValue("bhrbu", orgId);
		
		DynamicObject affiliateOrgObject = erManFileObject.getDynamicObject("affiliateadminorg");
		this.getModel().setValue("baffiliateadminorg", affiliateOrgObject == null ? null : affiliateOrgObject.getLong("id"));
		DynamicObject empgroupObject = erManFileObject.getDynamicObject("empgroup");
		this.getModel().setValue("bempgroup", empgroupObject == null ? null : empgroupObject.getLong("id"));
		this.getModel().setValue("bermanfileid", erManFileObject.getLong("id"));
		this.getModel().setValue("bermanfilevid", erManFileObject.getLong("vid"));
		
		DynamicObject comObject = empposrelObject.getDynamicObject("company");
		this.getModel().setValue("bcompany", comObject == null ? null : comObject.getLong("id"));
		DynamicObject adminorgObject = empposrelObject.getDynamicObject("adminorg");
		this.getModel().setValue("badminorg", adminorgObject == null ? null : adminorgObject.getLong("id"));
		DynamicObject positionObject = empposrelObject.getDynamicObject("position");
		this.getModel().setValue("bposition", positionObject == null ? null : positionObject.getLong("id"));
		DynamicObject jobObject = empposrelObject.getDynamicObject("job");
		this.getModel().setValue("bjob", jobObject == null ? null : jobObject.getLong("id"));
		// The filler is always the current user, and the fill-in date is the creation moment.
		this.getModel().setValue("filliner", RequestContext.get().getUserId());
		this.getModel().setValue("fillindate", new Date());
		
		// Asks the hbss service for the person's superiors by administrative report. The map must
		// be non-null, and its first entry's list must hold at least one id.
		Map<Long, List<Long>> leaderIdMap = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSService",
				"getSuperiorByAdministrativeReport",
				new Object[] { personObject.getLong("id"), null, empposrelObject.getLong("id") });
		if (!leaderIdMap.isEmpty()) {
			Set<Map.Entry<Long, List<Long>>> entries = leaderIdMap.entrySet();
			// Only the first entry returned by the map iterator is used, and only the first id in
			// its list becomes bleader.
			Map.Entry<Long, List<Long>> superiorEntry = entries.iterator().next();
			this.getModel().setValue("bleader", superiorEntry.getValue().get(0));
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The dirty flag is captured before the barcode is written, so that generating a barcode
		// alone does not mark a freshly opened bill as changed.
		boolean isChanged = getView().getModel().getDataChanged();
		String barCode = (String) this.getModel().getValue("barcode");
		if (HRStringUtils.isEmpty(barCode)) {
			this.getModel().setValue("barcode", getBarCode());
		}
		if (!isChanged) {
			// 设置条码前数据未变更，则恢复为未变更状态
			getView().getModel().setDataChanged(false);
		}
		// The display helpers run after the barcode step. setBillHeadInfo returns early on an
		// unsaved bill whose id is 0.
		setBillHeadInfo();
		setPersonInfo();
		setCancelInfo();
		pageControl();
		setlblStatus();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Dispatches on the changed field. Each handler may write other fields to keep company,
		// department, position and cities in step.
		switch (e.getProperty().getName()) {
		case "transfertype":// 调动类型
			changeTrantype();
			break;
		case "apcompany":
			// 调入公司
			changeCompany();
			break;
		case "apadminorg":
			// 调入部门
			changeAdminorg();
			break;
		case "apposition":
			// 调入岗位
			changePosition();
			break;
		case "trandate":
			changeTranDate();
			break;
		default:
			break;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (HRStringUtils.equals(key, LBL_TRANSFERDETAILS)) {
			// 打开调动申请单
			TranIntentionMobCommon.openTransferBill(this.getView(), this.getModel().getValue("id"));
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		DynamicObject company = (DynamicObject) this.getModel().getValue("apcompany");
		switch (fieldKey) {
		case "socialinsucity":// 社保所在地
		case "cumulafundcity":// 公积金缴存地
			// Cancelling the standard picker and opening hers_trancustomcity instead means the
			// value arrives later through closedCallBack, keyed by this fieldKey.
			evt.setCancel(true);
			this.showTranCustomCity(fieldKey);
			break;
		// 调入部门按调入公司过滤
		case "apadminorg":
			TransferCommonPlugin.filterDepByCom(evt, company);
			break;
		// 调入岗位按调入公司、调入部门过滤
		case "apposition":
			DynamicObject department = (DynamicObject) this.getModel().getValue("apadminorg");
			TransferCommonPlugin.filterPosition(evt, company, department);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		if (HRStringUtils.equals(formOperate.getOperateKey(), OP_SUBMITAPPLY)) {
			DynamicObject erManFileObject = MobCommonServiceHelper.getERManFileObject();
			// The file must contain an employee here, because its id is read without a null check.
			long employeeId = erManFileObject.getDynamicObject("employee").getLong("id");
			long erManFileId = erManFileObject.getLong("id");
			boolean isPassCheck = TranIntentionMobCommon.isPassCheck(this.getView(), erManFileId, employeeId);
			if (isPassCheck == false) {
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// Nothing is refreshed when the result is null or unsuccessful, so a failed save leaves
		// the labels and buttons as they were.
		if (operationResult != null && operationResult.isSuccess()) {
			switch (operateKey) {
			case "save":
				setlblStatus();
				setBillHeadInfo();
				break;
			case OP_SUBMITAPPLY:
				// 刷新按钮状态
				pageControl();
				// 发起调动意向成功
				this.showIntenSuccess();
				break;
			case OP_UNSUBMITAPPLY:
				setlblStatus();
				pageControl();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// The action id equals the field key passed to CloseCallBack in showTranCustomCity, so the
		// returned data is written straight into that same city field.
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if (HRStringUtils.equals(actionId, "socialinsucity") || HRStringUtils.equals(actionId, "cumulafundcity")) {
			Object returnData = closedCallBackEvent.getReturnData();
			this.getModel().setValue(actionId, returnData);
		}
	}

	/**
	 * 调动类型变更
	 */
	private void changeTrantype() {
		// 调动类型
		String trantype = (String) this.getModel().getValue("transfertype");
		// Any change of transfer type first clears the chosen department and position, because
		// they may not fit the new type.
		this.getModel().setValue("apadminorg", null);
		this.getModel().setValue("apposition", null);
		if (HRStringUtils.isEmpty(trantype)) {
			// 调入部门设置必录
			FieldEdit depField = (FieldEdit) this.getControl("apadminorg");
			depField.setMustInput(true);
			// 清空调入公司
			this.getModel().setValue("apcompany", null);
			return;
		}
		// 是否跨工作范围
		boolean isCross = HRStringUtils.equals(trantype, "1020");// 跨集团调动
		// 跨集团调动时，调入部门字段设置非必填，否则设置必填
		FieldEdit depField = (FieldEdit) this.getControl("apadminorg");
		depField.setMustInput(!isCross);
		// 跨集团调动时调入公司可编辑
		this.getView().setEnable(isCross, "apcompany");
		if (isCross) {
			this.getModel().setValue("apcompany", null);
		} else {
			// 调入公司
			DynamicObject comObject = (DynamicObject) this.getModel().getValue("bcompany");
			this.getModel().setValue("apcompany", comObject.getLong("id"));
		}
	}

	/**
	 * 调岗信息变更
	 */
	private void changePosition() {
		// Picking a position identical to bposition clears both the position and the department
		// and shows an error. Otherwise the department is taken from the position's own adminorg.
		DynamicObject posTarget = (DynamicObject) this.getModel().getValue("apposition");
		if (posTarget != null) {
			DynamicObject posSourceObject = (DynamicObject) this.getModel().getValue("bposition");
			if (posSourceObject != null && posSourceObject.getLong("id") == posTarget.getLong("id")) {
				this.getModel().setValue("apadminorg", null);
				this.getModel().setValue("apposition", null);
				this.getView().showErrorNotification(ResManager.loadKDString("\u8c03\u52a8\u524d\u540e\u4fe1\u606f\u4e0d\u53ef\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01", "TranIntentionBillMobPlugin_0", "hr-hers-formplugin", new Object[0]));
				return;
			}
			DynamicObject adminorgObject = posTarget.getDynamicObject("adminorg");
			this.getModel().setValue("apadminorg", adminorgObject == null ? null : adminorgObject.getLong("id"));
		}
	}

	/**
	 * 调入部门变更
	 */
	private void changeAdminorg() {
		// When the department is cleared, the cities fall back to apcompany's city, and the city
		// panel shows only if a company is set. When a department is chosen, the company and the
		// cities follow the department.
		DynamicObject adminOrgObject = (DynamicObject) this.getModel().getValue("apadminorg");
		if (adminOrgObject == null) {
			DynamicObject companyObject = (DynamicObject) this.getModel().getValue("apcompany");
			boolean isNullCom = (companyObject == null);
			Object city = isNullCom ? null : companyObject.get("city");
			// 设置社保缴纳地和公积金缴存地信息
			this.getModel().setValue("socialinsucity", city);
			this.getModel().setValue("cumulafundcity", city);
			// 城市信息面板是否可见
			this.getView().setVisible(!isNullCom, FLEX_CITYINFO);
		} else {
			// 设置调入公司
			DynamicObject companyObject = adminOrgObject.getDynamicObject("company");
			this.getModel().setValue("apcompany", companyObject == null ? null : companyObject.getLong("id"));
			// 设置社保缴纳地和公积金缴存地信息
			this.getModel().setValue("socialinsucity", adminOrgObject.get("city"));
			this.getModel().setValue("cumulafundcity", adminOrgObject.get("city"));
			// 城市信息面板是否可见
			this.getView().setVisible(Boolean.TRUE, FLEX_CITYINFO);
			// 调入岗位不属于当前调入部门时，清空调入岗位
			DynamicObject posTarget = (DynamicObject) this.getModel().getValue("apposition");
			// Keeps the position consistent with the department. For example, a position under
			// department 7 is cleared when department 8 is picked. The position is assumed to have
			// a non-null adminorg.
			if (posTarget != null) {
				DynamicObject adminorgObjectByPos = posTarget.getDynamicObject("adminorg");
				if (adminorgObjectByPos.getLong("id") != adminOrgObject.getLong("id")) {
					this.getModel().setValue("apposition", null);
				}
			}
		}
	}

	/**
	 * 调入公司变更
	 */
	private void changeCompany() {
		// Mirrors changeAdminorg one level up. Clearing the company empties both cities and hides
		// the panel; setting it copies the company's city into both fields.
		DynamicObject companyObject = (DynamicObject) this.getModel().getValue("apcompany");
		if (companyObject == null) {
			// 设置社保缴纳地和公积金缴存地信息
			this.getModel().setValue("socialinsucity", null);
			this.getModel().setValue("cumulafundcity", null);
			// 城市信息面板是否可见
			this.getView().setVisible(Boolean.FALSE, FLEX_CITYINFO);
		} else {
			// 设置社保缴纳地和公积金缴存地信息
			this.getModel().setValue("socialinsucity", companyObject.get("city"));
			this.getModel().setValue("cumulafundcity", companyObject.get("city"));
			// 城市信息面板是否可见
			this.getView().setVisible(Boolean.TRUE, FLEX_CITYINFO);
			// 调入公司有数据 且当前调入部门有数据，当前调入部门不属于当前调入公司，则清空调入部门
			DynamicObject depObject = (DynamicObject) this.getModel().getValue("apadminorg");
			// A department whose company id differs from the newly chosen company is cleared. The
			// department must carry a company for this comparison.
			if (depObject != null) {
				DynamicObject companyObjectByDep = depObject.getDynamicObject("company");
				if (companyObjectByDep.getLong("id") != companyObject.getLong("id")) {
					this.getModel().setValue("apadminorg", null);
				}
			}
		}
	}

	/**
	 * 调动日期变更
	 */
	private void changeTranDate() {
		Date tranDate = (Date) this.getModel().getValue("trandate");
		// A cleared date needs no validation.
		if(tranDate == null){
			return;
		}
		// 校验调动日期与任职开始日期
        long bermanfileid = (Long) this.getModel().getValue("bermanfileid");
        // If TransferIntenValidateHelper rejects the date against the position start date,
        // trandate is blanked and no further tip is shown.
        boolean isPass = TransferIntenValidateHelper.checkTranAndPosStarDate(bermanfileid, tranDate, this.getView());
        if (!isPass) {// 日期不合理则清空调动日期
        	this.getModel().setValue("trandate", null);
            return;
        }
        // The date is shifted one day forward before it is compared with now, so only a date at
        // least a full day in the past gets the warning. For example, trandate day 10 checked on
        // day 12 compares day 11 with day 12 and warns; trandate day 12 compares day 13 and does
        // not.
        if (HRDateTimeUtils.dayBefore(HRDateTimeUtils.addDay(tranDate, 1L), new Date())) {
        	this.getView().showTipNotification(ResManager.loadKDString("\u7533\u8bf7\u8c03\u52a8\u65e5\u671f\u65e9\u4e8e\u5f53\u524d\u65e5\u671f\uff0c\u8bf7\u614e\u91cd\u9009\u62e9", "TranIntentionBillMobPlugin_1", "hr-hers-formplugin", new Object[0]));
		}
	}

	/**
	 * 选择社保所在地/公积金缴存地
	 */
	private void showTranCustomCity(String fieldKey) {
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setFormId("hers_trancustomcity");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
		// The department's city is preferred over the company's, and one of the two must be set.
		// The same city id is sent as both outcity and incity.
		DynamicObject depOrComObject = (DynamicObject) this.getModel().getValue("apadminorg");
		if (depOrComObject == null) {
			depOrComObject = (DynamicObject) this.getModel().getValue("apcompany");
		}
		formShowParameter.setCustomParam("outcity", depOrComObject.getLong("city.id"));
		formShowParameter.setCustomParam("incity", depOrComObject.getLong("city.id"));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 跳转至调动意向申请成功界面
	 */
	private void showIntenSuccess() {
		// Opens a floating success form and passes the bill id, so that the form can refer back to
		// this intention.
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setCaption(ResManager.loadKDString("\u53d1\u8d77\u8c03\u52a8\u610f\u5411", "TranIntentionBillMobPlugin_2", "hr-hers-formplugin", new Object[0]));
		formShowParameter.setFormId("hers_tranintensuccess");
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		formShowParameter.setCustomParam("id", this.getModel().getValue("id"));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 待提交
	 */
	private void setlblStatus() {
		// Only status "A" is handled here. For any other status the label text and the imgnosubmit
		// image are left untouched.
		Label lblStatus = (Label) this.getControl(LBL_STATUS);
		String intenStatus = (String) this.getModel().getValue("intentionstatus");
		if (lblStatus == null) {
			return;
		}
		if (HRStringUtils.equals(intenStatus, "A")) {
			lblStatus.setText(ResManager.loadKDString("\u5f85\u63d0\u4ea4", "TranIntentionBillMobPlugin_3", "hr-hers-formplugin", new Object[0]));
			this.getView().setVisible(Boolean.TRUE, "imgnosubmit");
		}
	}

	/**
	 * 页面控制
	 */
	private void pageControl() {
		// The operation status is read before the switch and used only at the end to hide the city
		// panel on a new bill.
		OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
		// 意向状态
		String intentionStatus = (String) this.getModel().getValue("intentionstatus");
		// intentionstatus must be non-null, because switching on a null String throws. Statuses
		// outside A to E leave the buttons unchanged.
		switch (intentionStatus) {
		case "A":// 待提交 、撤回
			this.getView().setVisible(Boolean.FALSE, MBAR_UNSUBMIT);
			this.getView().setVisible(Boolean.TRUE, MBAR_SAVE, MBAR_SUBMIT);
			this.getView().setEnable(Boolean.TRUE, "attachmentpanel");
			break;
		case "B":// 已提交 、提交
			this.getView().setVisible(Boolean.TRUE, MBAR_UNSUBMIT);
			this.getView().setVisible(Boolean.FALSE, MBAR_SAVE, MBAR_SUBMIT);
			break;
		case "C":// 已发起调动
		case "E":// 已暂缓调动
		case "D":// 已撤销
			this.getView().setVisible(Boolean.FALSE, MBAR_SAVE, MBAR_SUBMIT, MBAR_UNSUBMIT);
			break;
		default:
			break;
		}
		// 当申请单据ID不为0时，提交界面不允许再撤回
		long applyBillId = (long) this.getModel().getValue("applybillid");
		if (applyBillId != 0) {
			this.getView().setVisible(Boolean.FALSE, MBAR_UNSUBMIT);
		}
		if (opStatus.compareTo(OperationStatus.ADDNEW) == 0) {
			this.getView().setVisible(Boolean.FALSE, FLEX_CITYINFO);
		}
	}

	/**
	 * 单据头展示，调入部门/调入公司+申请、创建时间
	 */
	private void setBillHeadInfo() {
		// An id of 0 means the bill has not been saved yet, so no header is shown.
		long id = (long) this.getModel().getValue("id");
		
		// 未保存的单据不展示单据头
		if(id == 0L){
			return;
		}
		
		// 申请单名称
		Label lblbillname = (Label) this.getControl("lblbillname");
		// 调入部门，若为空则显示调入公司的名称+申请，不为空显示调入部门的名称+申请
		DynamicObject adminorgObject = (DynamicObject) this.getModel().getValue("apadminorg");
		// apadminorg is preferred, with apcompany as the fallback; at least one must be set for
		// the name lookup.
		if (adminorgObject == null) {
			adminorgObject = (DynamicObject) this.getModel().getValue("apcompany");
		}

		String billName = ResManager.loadKDString("\u8c03\u5165{0}\u7684\u7533\u8bf7", "TranIntentionBillMobPlugin_4", "hr-hers-formplugin", new Object[0]);
		// The localized pattern holds a {0} placeholder, which MessageFormat fills with the
		// organisation name.
		lblbillname.setText(MessageFormat.format(billName, adminorgObject.getString("name")));

		// 调动类型名称
		Label lbltypename = (Label) this.getControl("lbltypename");
		// 调动类型
		String tranType = (String) this.getModel().getValue("transfertype");
		lbltypename.setText(TranIntentionCommon.getTranNameByCode(tranType));

		// 创建日期（xxxx年xx月xx日创建）
		Label lblfilltime = (Label) this.getControl("lblfilltime");
		// 填写日期
		Date fillDate = (Date) this.getModel().getValue("fillindate");
		// 获取用户设置的日期格式
		String format = InteServiceHelper.getDateFormat(RequestContext.get().getUserId());
		String inteFillDate = HRDateTimeUtils.format(fillDate, format);
		lblfilltime.setText(MessageFormat.format(ResManager.loadKDString("{0}\u521b\u5efa", "TranIntentionBillMobPlugin_5", "hr-hers-formplugin", new Object[0]), inteFillDate));
	}

	/**
	 * 已暂缓调动
	 */
	private void setCancelInfo() {
		// 意向状态
		String intenStatus = (String) this.getModel().getValue("intentionstatus");
		// Only status "E" fills the deferral labels, and cancelor must be set for its name to
		// appear in the title.
		if (HRStringUtils.equals(intenStatus, "E")) {
			// 被暂缓调动标题
			Label lblcanceltitle = (Label) this.getControl(LBL_CANCELTITLE);
			// 调动意向已被{0}标为暂不受理，原因：
			String cancelTitle = ResManager.loadKDString("\u8c03\u52a8\u610f\u5411\u5df2\u88ab{0}\u6807\u4e3a\u6682\u4e0d\u53d7\u7406\uff0c\u539f\u56e0\uff1a", "TranIntentionBillMobPlugin_6", "hr-hers-formplugin", new Object[0]);
			DynamicObject cancelor = (DynamicObject) this.getModel().getValue("cancelor");
			lblcanceltitle.setText(MessageFormat.format(cancelTitle, cancelor.getString("name")));

			// 被暂缓调动原因
			Label lblcancelreason = (Label) this.getControl(LBL_CANCELREASON);
			String cancelReason = (String) this.getModel().getValue("canceldesc");
			lblcancelreason.setText(cancelReason);
		}
	}

	/**
	 * Fills the person card from the model plus two lookups. hers_pernontsprop supplies gender,
	 * and hers_empentrel supplies the labour relation type. person and bemployee must both be set.
	 */
	private void setPersonInfo() {
		DynamicObject person = (DynamicObject) getModel().getValue("person");
		long personId = person.getLong("id");
		long empId = ((DynamicObject) getModel().getValue("bemployee")).getLong("id");
		Label lblname = (Label) getView().getControl("txtname");
		lblname.setText(person.getString("name"));
		Label lblnumber = (Label) getView().getControl("txtnumber");
		lblnumber.setText(person.getString("number"));

		String imageUrl = person.getString("headsculpture");
		if (!HRStringUtils.isEmpty(imageUrl)) {
			Image image = (Image) getView().getControl("head");
			image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));
		}

		HRBaseServiceHelper nontsPropServiceHelper = new HRBaseServiceHelper("hers_pernontsprop");
		QFilter personFilter = new QFilter("person.id", "=", personId);
		DynamicObject nontsProp = nontsPropServiceHelper.queryOriginalOne("gender", new QFilter[] { personFilter });
		// Both gender icons are hidden first, so a missing record or any gender other than "1" or
		// "2" shows neither icon.
		getView().setVisible(Boolean.FALSE, "imagemale", "imagefemale");
		if (null != nontsProp) {
			String gender = nontsProp.getString("gender");
			if ("1".equals(gender)) {
				getView().setVisible(Boolean.TRUE, "imagemale");
			}
			if ("2".equals(gender)) {
				getView().setVisible(Boolean.TRUE, "imagefemale");
			}
		}

		HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
		DynamicObject entrel = entrelServiceHelper.queryOriginalOne(
				"laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name",
				new QFilter[] { new QFilter("employee.id", "=", empId) }, "startdate desc");
		Label lblreltype = (Label) getView().getControl("txtlaborreltype");
		if (null != entrel) {
			lblreltype.setText(entrel.getString("laborreltype.name"));
		} else {
			lblreltype.setText("");
		}

		DynamicObject adminorg = (DynamicObject) getModel().getValue("badminorg");
		if (null != adminorg) {
			Label lbladminorg = (Label) getView().getControl("txtdpt");
			lbladminorg.setText(adminorg.getString("name"));
		}

		// 任职岗位优先取岗位，其次取职务
		DynamicObject position = (DynamicObject) getModel().getValue("bposition");
		Label lblposition = (Label) getView().getControl("txtposition");
		if (null != position) {
			lblposition.setText(position.getString("name"));
		} else {
			// 取职务
			DynamicObject job = (DynamicObject) getModel().getValue("bjob");
			if (null != job) {
				lblposition.setText(job.getString("name"));
			}
		}
	}

	/**
	 * 获取单据条码，为空时按单据编号前缀生成
	 */
	private String getBarCode() {
		// Generates a barcode only when none is stored yet. The prefix is the part of billno
		// before the first hyphen; for example, "ABC-0001" gives "ABC", which NumberGenerater
		// turns into the next number for the current date. billno must therefore contain a hyphen.
		String barCode = (String) this.getModel().getValue("barcode");
		if (HRStringUtils.isEmpty(barCode)) {
			// 取 billno 中 "-" 之前的部分作为前缀生成条码
			String billno = (String) this.getModel().getValue("billno");
			String prefix = billno.substring(0, billno.indexOf("-"));
			barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), prefix);
		}
		return barCode;
	}

}
