/*
 * Drives the edit page of a cross-company transfer-in bill. The page pairs source fields (prefix
 * "b") for the person's current job with target fields (prefix "a") that the user fills in. On
 * load it fills the person card, the part-time list, the before/after change labels, the QR code
 * and data from the linked transfer-out bill. On target field changes it clears or derives
 * dependent fields, and around operations it validates and switches the page between edit and
 * view. Two flags are shared across handlers: isViewToModify covers the span from a modify/edit
 * request to its completion, and dontCatchPropChange mutes nested change events while a handler
 * writes other fields.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hers.business.file.dataservice.depemp.QueryEmpentrelData;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.business.transfer.validator.TransferPersonValidateHelper;

/**
 * 跨公司调入申请单 编辑页面插件
 *
 */
public class CrossTransferInEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, ClickListener {

	/**
	 * Key of the label that shows the linked transfer-out bill number; it is registered for clicks
	 * and its text is filled in setOutBillInfo.
	 */
	private static final String KEY_OUTBILLNOLINK = "outbillnolink";// 关联的调出申请单

	private static final Log logger = LogFactory.getLog(CrossTransferInEdit.class);

	/**
	 * Set in beforeDoOperation for "modify" or "edit" and cleared at the end of afterDoOperation
	 * (except for "close"). While it is true, propertyChanged ignores all changes and
	 * showPersonInfo does not refill source fields, so values loaded while entering edit mode do
	 * not start cascades.
	 */
	private boolean isViewToModify = false;

	/**
	 * Re-entrancy guard: handlers set it before writing other fields with setValue, so the nested
	 * propertyChanged calls those writes raise return at once. Every handler shown resets it on
	 * each exit path, including early returns.
	 */
	private boolean dontCatchPropChange = false;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Every target F7 registered below shares this plugin as listener, and beforeF7Select
		// tells them apart by property name.
		this.addClickListeners(KEY_OUTBILLNOLINK);
		// 取目标信息的职务行政级F7,后置职务行政级过滤
		BasedataEdit jobLevelAfterF7 = (BasedataEdit) this.getView().getControl("ajoblevel");
		jobLevelAfterF7.addBeforeF7SelectListener(this);
		// 取目标信息的职务序列F7,后置职务序列过滤
		BasedataEdit jobGradeF7 = (BasedataEdit) this.getView().getControl("ajobgrade");
		jobGradeF7.addBeforeF7SelectListener(this);
		// 职务
		BasedataEdit jobF7 = (BasedataEdit) this.getView().getControl("ajob");
		jobF7.addBeforeF7SelectListener(this);
		 // 职务部门
		BasedataEdit jobBu = (BasedataEdit)this.getView().getControl("ajobhrbu");
		jobBu.addBeforeF7SelectListener(this);
		// 后置行政组织过滤
		BasedataEdit departmentTargetEdit = (BasedataEdit) this.getView()
				.getControl("aadminorg");
		departmentTargetEdit.addBeforeF7SelectListener(this);
		// 后置岗位F7过滤
		BasedataEdit positionTargetEdit = (BasedataEdit) this.getView()
				.getControl("aposition");
		positionTargetEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		// Each filter reads the model at the moment the picker opens. So the position list depends
		// on the company and admin org already chosen, and the level and grade lists depend on the
		// chosen job.
		String fieldKey = event.getProperty().getName();
		DynamicObject company = null;
		switch (fieldKey) {
		case "aadminorg":
			company = (DynamicObject) this.getModel().getValue("acompany");
			// The department picker is limited by the current target company, which may be null if
			// none is chosen yet.
			TransferCommonPlugin.filterDepByCom(event, company);
			return;
		case "ajoblevel":
			filterJobLevel(event);
			return;
		case "ajobgrade":
			filterJobGrade(event);
			return;
		case "ajob":
			filterJob(event);
			return;
		case "aposition":
			DynamicObject department = (DynamicObject) this.getModel()
					.getValue("aadminorg");
			company = (DynamicObject) this.getModel().getValue("acompany");
			TransferCommonPlugin.filterPosition(event, company, department);
			return;
		case "ajobhrbu":
			TransferCommonPlugin.filterJobBu(event);
			return;
		default:
			return;
		}

	}
	
	/**
	 * Unlike the per-open filters in beforeF7Select, this sets fixed QFilters on the target
	 * company F7 once, from afterLoadData.
	 */
	private void setCompanyFilter() {
        BasedataEdit companyTargetEdit = (BasedataEdit)this.getView().getControl("acompany");
        companyTargetEdit.setQFilters(TransferCommonPlugin.getCompanyFilter());
    }

	private void filterJobLevel(BeforeF7SelectEvent event) {
		DynamicObject job = (DynamicObject) this.getModel().getValue("ajob");
		TransferCommonPlugin.setLevelF7(event, job);
	}

	private void filterJobGrade(BeforeF7SelectEvent event) {
		DynamicObject job = (DynamicObject) this.getModel().getValue("ajob");
		TransferCommonPlugin.filterJobGrade(event, job);
	}

	private void filterJob(BeforeF7SelectEvent event) {
		// The job list is narrowed by the selected job scheme ("ajobscm"); the helper receives
		// null when no scheme is chosen.
		DynamicObject jobScmDy = (DynamicObject) this.getModel().getValue("ajobscm");
		TransferCommonPlugin.filterJob(event, jobScmDy);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Only the transfer-out link label is handled here; other clicks are left to the base
		// class.
		String key = ((Control) evt.getSource()).getKey();
		if (KEY_OUTBILLNOLINK.equals(key)) {
			showOutBill();
		}
	}

	private void showOutBill() {
		// The linked out bill id is read from "transferbill". The bill opens in a new main tab in
		// view status only after hasOutBillPerm passes.
		long outBillId = (long) this.getModel().getValue("transferbill");
		if (!hasOutBillPerm(outBillId, this.getView())) {
			return;
		}

		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setFormId("hers_crosstransferbill");
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The caption combines the localized bill type with the person name, e.g. the out-bill
		// title, " - " and the name.
		billShowParameter.setCaption(
			ResManager.loadKDString("跨公司调出申请单", "CrossTransferInEdit_0", "hr-hers-formplugin", new Object[0])
			+ " - " + TransferCommonPlugin.getPersonName(this.getModel()));
		billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.setBillStatus(BillOperationStatus.VIEW);
		billShowParameter.setPkId(outBillId);

		this.getView().showForm(billShowParameter);
	}

	/**
	 * Checks in stages: first the function permission on the transfer-out bill form for the item
	 * id shown, then organization scope on the bill itself. It shows its own error notification on
	 * failure, so callers only need to stop. Being static and taking the view as a parameter, it
	 * can serve any form view.
	 */
	public static boolean hasOutBillPerm(long outBillId, IFormView view) {
		if (!HersPermissionServiceHelper.hasPermission("hers_crosstransferbill", "47150e89000000ac")) {
			view.showErrorNotification(HRBaseUtils.getNoPermMsg());
			return false;
		}

		DynamicObject outBill = new HRBaseServiceHelper("hers_crosstransferbill")
				.queryOne("id,org.id,org.name,baffiliateadminorg.id,baffiliateadminorg.name", outBillId);
		boolean hasOrgPermission = HersPermissionServiceHelper.hasOrgPermission(outBill);
		boolean hasAdminOrgPermission = HersPermissionServiceHelper.hasAdminOrgPermission(outBill,
				"baffiliateadminorg");
		// Both org and admin-org permission are required. If either fails, the message helper
		// receives both flags and both org names.
		if (hasAdminOrgPermission && hasOrgPermission) {
			return true;
		}

		String adminOrgName = outBill.getString("baffiliateadminorg.name");
		String orgName = outBill.getString("org.name");
		String msg = TransferPersonValidateHelper.getOrgPermMsg(hasOrgPermission, hasAdminOrgPermission, adminOrgName, orgName);
		view.showErrorNotification(msg);
		return false;
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setJobAfterEnable();
		TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
	}

	/**
	 * When the target position's own job equals the chosen target job, the five job fields are
	 * locked. Example: a position with job id 100 and ajob id 100 disables them; ajob id 200
	 * leaves them editable. Nothing here enables them again.
	 */
	private void setJobAfterEnable() {
		DynamicObject position = (DynamicObject) this.getModel().getValue("aposition");
		// Without a target position or a target job there is nothing to compare, so the fields
		// keep their state.
		if (null == position) {
			return;
		}

		DynamicObject job = (DynamicObject) this.getModel().getValue("ajob");
		if (null == job) {
			return;
		}

		long jobId = position.getLong("job.id");
		if (jobId == job.getLong("id")) {
			getView().setEnable(Boolean.FALSE, new String[] { "ajob" });
			getView().setEnable(Boolean.FALSE, new String[] { "ajobscm" });
			getView().setEnable(Boolean.FALSE, new String[] { "ajobhrbu" });
			getView().setEnable(Boolean.FALSE, new String[] { "ajoblevel" });
			getView().setEnable(Boolean.FALSE, new String[] { "ajobgrade" });
		}
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// Load order: the source person info first, then the card and part-time list, which read
		// "person", "bemployee" and "ptransferindate". After that come the view-only change
		// labels, the QR code, inspection visibility, out-bill data, and finally field
		// availability, last position date and the company filter.
		showPersonInfo();
		setPersonCardInfo();
		setParttimeInfo();
		setJobChangeInfo();
		qrCodeOp();
		TransferCommonPlugin.setInspection(this);
		this.setOutBillInfo();
		TransferCommonPlugin.setJobFieldAvailability(this.getView());
		TransferCommonPlugin.setLastPositionDate(this.getModel());
		this.setCompanyFilter();
	}

	/**
	 * Called from beforeClosed. For each row of the source and target work-role entries, it walks
	 * the business-changed properties. If "seq" (in any case) is the last one visited, it marks
	 * the whole model unchanged. Example: changed {name, seq} clears the flag, while {seq, name}
	 * does not.
	 */
	private void setEntryChangeFalse() {
		DynamicObjectCollection broles = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("bworkroleentry");
		broles.forEach(brole -> {
			Iterator<IDataEntityProperty> changedProps = brole.getDataEntityState()
					.getBizChangedProperties().iterator();
			while (changedProps.hasNext()) {
				IDataEntityProperty prop = changedProps.next();
				if (prop.getName().toLowerCase().equals("seq")) {
					if (!changedProps.hasNext()) {
						this.getModel().setDataChanged(false);
					}
				}
			}
		});

		DynamicObjectCollection aroles = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("aworkroleentry");
		aroles.forEach(arole -> {
			Iterator<IDataEntityProperty> changedProps = arole.getDataEntityState()
					.getBizChangedProperties().iterator();
			while (changedProps.hasNext()) {
				IDataEntityProperty prop = changedProps.next();
				if (prop.getName().toLowerCase().equals("seq")) {
					if (!changedProps.hasNext()) {
						this.getModel().setDataChanged(false);
					}
				}
			}
		});
	}

	private void setOutBillInfo() {
		// Copies the linked out bill's org, audit status and tracer into "borg", "outauditstatus"
		// and "outtracer", and sets the link label text from "outbillno".
		HRBaseServiceHelper outBillHelper = new HRBaseServiceHelper("hers_crosstransferbill");
		DynamicObject outBill = outBillHelper.queryOne("org,auditstatus,tracer",
				this.getModel().getValue("transferbill"));
		this.getModel().setValue("borg",
				HRDyObjectPropUtil.getId(outBill.getDynamicObject("org")));
		this.getModel().setValue("outauditstatus", outBill.getString("auditstatus"));
		this.getModel().setValue("outtracer",
				HRDyObjectPropUtil.getId(outBill.getDynamicObject("tracer")));

		Label outBillNo = (Label) this.getView().getControl(KEY_OUTBILLNOLINK);
		outBillNo.setText((String) this.getModel().getValue("outbillno"));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);

		String operateKey = e.getOperateKey();
		// "close" returns before the flag reset at the end of the method, so isViewToModify is not
		// cleared for it.
		if ("close".equals(operateKey)) {
			return;
		}

		OperationResult operationResult = e.getOperationResult();
		// Steps below run only for a successful result. Failed or empty results go straight to the
		// flag reset.
		if (null != operationResult && operationResult.isSuccess()) {
			boolean isModifyToView = false;
			// After any of these four operations the page switches to view status, re-captions
			// with the person name and refreshes. isModifyToView then makes the person info and
			// change labels redraw.
			if ("save".equals(operateKey) || "unsubmit".equals(operateKey)
					|| "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
				TransferCommonPlugin.checkBarCode(getView());
				this.getView().setStatus(OperationStatus.VIEW);
				this.getView().getFormShowParameter()
						.setCaption(
							ResManager.loadKDString("跨公司调入申请单", "CrossTransferInEdit_1", "hr-hers-formplugin", new Object[0])
							+ " - " + TransferCommonPlugin.getPersonName(this.getModel()));
				this.getView().invokeOperation("refresh");
				isModifyToView = true;
			}

			if (isModifyToView) {
				showPersonInfo();
				this.setJobChangeInfo();
			}

			// Entering edit fills the inbound tracer with the current user when it is empty.
			if ("edit".equals(operateKey)) {
				setTracer();
			}

			// Clears the dirty flag after a switch to view or after entering edit, so values
			// written by the refresh or the load are not taken as user edits.
			if (isModifyToView || isViewToModify) {
				this.getModel().setDataChanged(false);
			}
			TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
		}
		// Reset for every operation except "close", whether it succeeded or not.
		isViewToModify = false;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();

		ChangeData[] changeDataArray = e.getChangeSet();
		// An empty change set carries no old or new value, and later branches read element 0, so
		// it is ignored.
		if (changeDataArray.length < 1) {
			return;
		}

		// Changes in view status, during the switch into edit, or those caused by another
		// handler's setValue are all skipped.
		if (TransferCommonPlugin.isViewStatus(this.getView()) || isViewToModify || dontCatchPropChange) {
			return;
		}

		switch (propertyName) {
		case "acompany":
			comChange();
			break;
		case "aadminorg":
			depChange(changeDataArray);
			break;
		case "ajob":
			HRJobRelateFieldUtils.jobChange(this, TransferCommonPlugin.AFTER_MAP);
			break;
		case "ajobscm":
			HRJobRelateFieldUtils.jobScmChange(this, TransferCommonPlugin.AFTER_MAP);
			break;
		case "ajobhrbu":
			// The guard mutes the change events caused by the field writes that follow from the
			// job HR unit change.
			dontCatchPropChange = true;
			TransferCommonPlugin.jobHRBUAfterChange(this.getView());
			dontCatchPropChange = false;
			break;
		case "aposition":
			dontCatchPropChange = true;
			// If the new target position conflicts with a part-time post, nothing cascades. The
			// guard is reset before this early return.
			if (TransferCommonPlugin.isPosParttimeConflict("aposition", this.getView())) {
				dontCatchPropChange = false;
				return;
			}

			// The previous position from the first change entry is passed in as the old value.
			HRJobRelateFieldUtils.positionChange(this, TransferCommonPlugin.AFTER_MAP,
					(DynamicObject) changeDataArray[0].getOldValue());
			TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
			TransferCommonPlugin.changeERManFile(
					(DynamicObject) this.getModel().getValue("aadminorg"), this.getModel());
			TransferCommonPlugin.setCityByOrg(this.getModel(), "aadminorg",
					"acity");
			dontCatchPropChange = false;
			break;
		case "ptransferindate":
			ptransferDateChange();
			break;
		case "inspectdeadline":
			TransferCommonPlugin.checkInspectDate(this.getView(), "ptransferindate");
			break;
		case "isjobchange":// 未调动职务时，该Panel不显示
			this.getView().setVisible((Boolean) this.getModel().getValue("isjobchange"),
					new String[] { "jobchangeflex", "jobchangeviewpanel" });
			break;
		case "isinspection":// 设置可编辑的相关的时间字段是否可见
			TransferCommonPlugin.setInspection(this);
			break;
		default:
			// Only "inspectduration" and "inspectdurationunit" can reach this branch.
			// "ptransferindate" and "isinspection" match their own cases above, so those two names
			// in isInspectDeadlineRelative never apply here.
			if (isInspectDeadlineRelative(propertyName)) {
				TransferCommonPlugin.calculateInspectDeadline(this.getModel(), "ptransferindate");
			}
		}
	}

	/**
	 * 调入公司变更：调动前后公司相同时不处理，否则清空调入部门和岗位，并更新城市及相关档案信息
	 */
	private void comChange() {
		// Muting is turned on first because the steps below write "aadminorg", "aposition" and
		// "acity", each of which would re-enter propertyChanged.
		dontCatchPropChange = true;
		// When TransferCommonPlugin.isCompanyRemained reports the target company equals the source
		// company, nothing is cleared.
		if (TransferCommonPlugin.isCompanyRemained("bcompany",	"acompany", this.getView())) {
			dontCatchPropChange = false;
			return;
		}

		this.getModel().setValue("aadminorg", null);
		// The old position is read before it is cleared, so positionChange receives the value
		// being replaced and not null.
		DynamicObject posOld = (DynamicObject) this.getModel().getValue("aposition");
		this.getModel().setValue("aposition", null);
		HRJobRelateFieldUtils.positionChange(this, TransferCommonPlugin.AFTER_MAP, posOld);
		TransferCommonPlugin.setCityByOrg(this.getModel(), "acompany",
				"acity");
		TransferCommonPlugin.changeERManFile(
				(DynamicObject) this.getModel().getValue("acompany"), this.getModel());
		dontCatchPropChange = false;
	}

	/**
	 * 当部门发生改变时，判断岗位是否属于新部门，若不属于则清空调入岗位。
	 */
	private void depChange(ChangeData[] changeDataArray) {
		dontCatchPropChange = true;
		// The leader is set from the new department before the position check.
		this.setLeaderByTargetDepartment();
		DynamicObject positionObject = (DynamicObject) this.getModel().getValue("aposition");
		// The new department comes from the first change entry, not from the model.
		DynamicObject departmentNew = (DynamicObject) changeDataArray[0].getNewValue();
		if (positionObject != null) {
			DynamicObject adminorgObject = positionObject.getDynamicObject("adminorg");
			// A position whose admin org id differs from the new department id is cleared.
			// Example: a position under org 10 with new department 20 is cleared; with new
			// department 10 it is kept.
			if (HRDyObjectPropUtil.getId(adminorgObject) != HRDyObjectPropUtil.getId(departmentNew)) {
				DynamicObject posOld = (DynamicObject) this.getModel().getValue("aposition");
				this.getModel().setValue("aposition", null);
				HRJobRelateFieldUtils.positionChange(this, TransferCommonPlugin.AFTER_MAP, posOld);
			}
		}
		// The position filter is rebuilt from the company and department as they stand after the
		// clearing above.
		filterPosition();
		// 单选行政组织时，自动带出公司
		setComByDep();
		// The ER file helper is called even when the department was cleared, but the city is only
		// derived from a non-null department.
		TransferCommonPlugin.changeERManFile(departmentNew, this.getModel());
		if (null != departmentNew) {
			TransferCommonPlugin.setCityByOrg(this.getModel(), "aadminorg",
					"acity");
		}
		dontCatchPropChange = false;
	}

	/**
	 * 单选行政组织时，自动带出公司
	 */
	private void setComByDep() {
		DynamicObject dep = (DynamicObject) this.getModel().getValue("aadminorg");
		if (null == dep) {
			return;
		}

		// The company comes from the department's own "company" reference. An id of 0 means the
		// department has none, and the target company is then left as is.
		long comId = dep.getLong("company.id");
		if (0 != comId) {
			this.getModel().setValue("acompany", comId);
			// If the derived company matches the source company, the department choice is undone.
			// Example: an employee from company 5 picks a department of company 5, so "acompany"
			// becomes 5 and "aadminorg" is cleared again.
			if (TransferCommonPlugin.isCompanyRemained("bcompany",
					"acompany", this.getView())) {
				this.getModel().setValue("aadminorg", null);
			}
		}
	}

	private void filterPosition() {
		// The company and department ids feed the position filter the helper applies to the
		// "aposition" field.
		long companyId = HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("acompany"));
		long departmentId = HRDyObjectPropUtil
				.getId((DynamicObject) this.getModel().getValue("aadminorg"));
		TransferCommonPlugin.filterPosition(this, companyId, departmentId, "aposition");
	}

	/**
	 * 根据选择调入部门设置对应的管理者
	 */
	private void setLeaderByTargetDepartment() {
		DynamicObject departmentHBSS = (DynamicObject) this.getModel().getValue("aadminorg");
		Long leaderId = null;
		if (null != departmentHBSS) {
			// The helper returns 0 when the department has no leader. That 0 is turned into null,
			// so "aleader" is cleared and not set to id 0.
			leaderId = TransferCommonPlugin.getDepartmentLeader(HRDyObjectPropUtil.getId(departmentHBSS));
			if (leaderId.equals(0L)) {
				leaderId = null;
			}
		}
		this.getModel().setValue("aleader", leaderId);
	}

	private boolean isInspectDeadlineRelative(String propertyName) {
		if (propertyName.equals("inspectduration") || propertyName.equals("inspectdurationunit")
				|| propertyName.equals("ptransferindate") || propertyName.equals("isinspection")) {
			return true;
		}
		return false;
	}

	/**
	 * 调入日期
	 */
	private void ptransferDateChange() {
		// Order matters: the date is validated first, then the last working day and inspection
		// deadline are derived from it. The part-time list is reloaded for the new date only if
		// the inspection date check passes.
		TransferCommonPlugin.isEffectDateValid(this.getView(), "ptransferindate");// 调入日期的有效性校验
		TransferCommonPlugin.calculateLastWorkDay(this.getModel(), "ptransferindate");// 原单位最后工作日
		TransferCommonPlugin.calculateInspectDeadline(this.getModel(), "ptransferindate");// 试用期截止日期
		if (TransferCommonPlugin.checkInspectDate(this.getView(), "ptransferindate")) {
			setParttimeInfo();
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		// The flag is set before the donotCheck exit, so "modify" and "edit" always mark the
		// switch into edit mode.
		FormOperate formOperate = (FormOperate) e.getSource();
		if ("modify".equals(formOperate.getOperateKey())
				|| "edit".equals(formOperate.getOperateKey())) {
			isViewToModify = true;
		}
		if (TransferCommonPlugin.donotCheck(formOperate.getOperateKey())) {
			return;
		}

		// 调动前后公司相同时阻止操作
		if (isCompanyRemained()) {
			// isCompanyRemained also clears "acompany" and shows the error.
			e.setCancel(true);
		}
		// 判断调入岗位是否与兼职岗位冲突
		if (TransferCommonPlugin.isPosParttimeConflict("aposition", this.getView())) {
			e.setCancel(true);
		}

		// 数据同步
		TransferCommonPlugin.syncJobInfo(this.getModel());
		TransferCommonPlugin.checkInspection(e, this.getView());
		checkPersonValidBeforeOp(e);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Runs before the base close handling so that "seq"-only row changes can be dropped from
		// the dirty flag first.
		setEntryChangeFalse();
	}

	private void showPersonInfo() {
		DynamicObject depPerson = (DynamicObject) this.getModel().getValue("bdepemp");
		if (null == depPerson) {
			return;
		}

		// Source info is refilled only in edit status and not during the switch into edit, so
		// saved values are not overwritten.
		if (isViewToModify || TransferCommonPlugin.isViewStatus(this.getView())) {
			return;
		}

		setPersonFields(depPerson);
	}
	
	private void setPersonCardInfo(){
		IDataModel model = this.getModel();
		DynamicObject person = (DynamicObject)model.getValue("person");
		// Both "person" and "bemployee" are cast without null checks, so this needs showPersonInfo
		// or the saved bill to have set them.
		long personId = person.getLong("id");
		long empId = ((DynamicObject) model.getValue("bemployee")).getLong("id");
		
		model.setValue("name", person.getString("name"));
		model.setValue("worknumber", person.getString("number"));
		//人员
        QFilter personFilter = new QFilter("person.id", "=", personId);
        String imageUrl = person.getString("headsculpture");
        if (!HRStringUtils.isEmpty(imageUrl)){
	        Image image = (Image)this.getView().getControl("head");
	        image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));

        }
        
        //性别
        HRBaseServiceHelper nontsPropServiceHelper = new HRBaseServiceHelper("hers_pernontsprop");
        DynamicObject nontsProp  = nontsPropServiceHelper.queryOriginalOne("gender", new QFilter[]{personFilter});
        // Both gender images are hidden first. Gender "1" shows the "imagemale" control and "2"
        // shows "imagefemale"; any other value or a missing record shows neither.
        this.getView().setVisible(Boolean.FALSE, new String[]{"imagemale","imagefemale"});
        if(null != nontsProp){
        	String gender = nontsProp.getString("gender");
	    	if ("1".equals(gender)) {
	    		this.getView().setVisible(Boolean.TRUE, new String[]{"imagemale"});
	        }
	    	if ("2".equals(gender)){
	    		this.getView().setVisible(Boolean.TRUE, new String[]{"imagefemale"});
	        }
        }
        
        // Fills the direct superior labels, using the "no information" text when no superior is
        // found.
        getSuperiorName(personId);
        
        //劳动关系
        HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        // Takes the latest labor relation of the employee by "startdate desc". The type and status
        // labels are blanked when none exists, so stale text does not remain.
        DynamicObject entrel  = entrelServiceHelper.queryOriginalOne("laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name", 
        		new QFilter[]{new QFilter("employee.id", "=", empId)}, "startdate desc");
        Label lblreltype = (Label) this.getView().getControl("laborreltype");
        Label lblrelstatus = (Label) this.getView().getControl("laborrelstatus");
        if (null != entrel) {
        	
            //显示劳动关系类型及状态
        	lblreltype.setText(entrel.getString("laborreltype.name"));
        	lblrelstatus.setText(entrel.getString("laborrelstatus.name"));
        } else {
        	lblreltype.setText("");
        	lblrelstatus.setText("");
        }
        
        //行政组织
        DynamicObject adminorg = (DynamicObject) model.getValue("badminorg");
        if (null != adminorg) {
			Label lbladmingorg = (Label) this.getView().getControl("lbladmingorg");
			lbladmingorg.setText(adminorg.getString("name"));
		}
        //任职公司
        DynamicObject company = (DynamicObject) model.getValue("bcompany");
        if (null != company) {
			Label lblcompany = (Label) this.getView().getControl("lblcompany");
			lblcompany.setText(company.getString("name"));
		}
        
        //岗位——取任职岗位名称，若无，则显示职务名称
        DynamicObject position = (DynamicObject) model.getValue("bposition");
        if (null != position) {
        	model.setValue("lblposition", position.getString("name"));
		} else {
			DynamicObject job = (DynamicObject) model.getValue("bjob");
			if (null != job) {
				model.setValue("lblposition", job.getString("name"));
			}
		}
	
       
	}

	private void setPersonFields(DynamicObject depPerson) {
		IDataModel model = this.getModel();

		if (null == depPerson) {
			TransferCommonPlugin.setBeforeTransferInfoNull(model);
			return;
		}

		// 设置调出前个人信息
		Long personId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("person"));
		Long empId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("employee"));
		
		model.setValue("person", personId);
		model.setValue("bdepemp", depPerson.getPkValue());
		model.setValue("bemployee", empId);
		
		QFilter empFilter = new QFilter("employee.id", "=", empId);
		HRBaseServiceHelper jobRelServiceHelper = new HRBaseServiceHelper("hers_empjobrel");
		// The latest job relation of the employee, by "startdate desc", supplies the source job,
		// level, grade, company, org and position.
		DynamicObject lastJobRel = jobRelServiceHelper.queryOriginalOne(
				"id,joblevel,jobgrade,job,company,adminorg,position",
				new QFilter[] { empFilter }, "startdate desc");
		
		DynamicObject empposorgrel=TransferCommonPlugin.getEmppos(depPerson);
		
		//赋值
		setPersonJobInfo(lastJobRel,empposorgrel);
		TransferCommonPlugin.setJobChangePanelVisibility(this.getView());
	}

	private void setPersonJobInfo(DynamicObject lastJobRel, DynamicObject empposorgrel) {
        // isViewToModify is passed on, so the helper knows whether the page is entering edit mode.
        TransferCommonPlugin.setPersonJobInfo(this, lastJobRel,empposorgrel, isViewToModify);
    }

	private void setParttimeInfo() {
		long empId = getEmpId();
		// Part-time posts are looked up as of the transfer-in date, so changing that date in
		// ptransferDateChange reloads them.
		DynamicObject[] parttimeEmppos = TransferCommonPlugin.getParttimeEmppos(empId, (Date) this.getModel().getValue("ptransferindate"));
		TransferCommonPlugin.setParttimeInfo(this.getView(), parttimeEmppos);
	}

	private void qrCodeOp() {
		IDataModel model = this.getModel();
		QRCode qrCode = (QRCode) this.getView().getControl("qrcode");
		// The same code drives the QR control and is stored in "barcode".
		String barCode = TransferCommonPlugin.getBarCode(model);
		qrCode.setUrl(barCode);
		model.setValue("barcode", barCode);
	}

	private void setJobChangeInfo() {
		// The before/after labels are only drawn in view status; in edit status the fields
		// themselves are shown.
		if (!TransferCommonPlugin.isViewStatus(this.getView())) {
			return;
		}

		IDataModel model = this.getModel();
		setChangeInfo(model, "job", "before", "after");
		setChangeInfo(model, "joblevel", "before", "after");
		setChangeInfo(model, "jobgrade", "before", "after");

		setChangeInfo(model, "jobscm", "before", "after");
		setChangeInfo(model, "position", "source", "target");
		setChangeInfo(model, "company", "source", "target");
		setChangeInfo(model, "adminorg", "source", "target");
		setChangeInfo(model, "leader", "before", "after");

		setChangeInfo(model, "jobhrbu", "before", "after");
		setChangeInfo(model, "hrbu", "before", "after");

		setChangeInfo(model, "city", "before", "after");
	}

	private void setChangeInfo(IDataModel model, String fieldName, String before, String after) {
		// Field names follow the prefix convention. Example: "company" reads "bcompany" and
		// "acompany". The before value is passed to the after label too, so both can be compared.
		String fieldKeyBeforeChange = "b" + fieldName;
		DynamicObject fieldBefore = (DynamicObject) model.getValue(fieldKeyBeforeChange);
		TransferCommonPlugin.setBeforeLabel(fieldName, before, fieldBefore, this.getView());

		String fieldKeyAfterChange = "a" + fieldName;
		DynamicObject fieldAfter = (DynamicObject) model.getValue(fieldKeyAfterChange);
		TransferCommonPlugin.setAfterLabel(fieldName, after, fieldBefore, fieldAfter, this.getView());
	}

	private void setTracer() {
		if (null == this.getModel().getValue("intracer")) {
			// The current user id comes from the request context as a string and is parsed to
			// long. An existing tracer is never replaced.
			long currentUserId = Long.parseLong(RequestContext.get().getUserId());
			this.getModel().setValue("intracer", currentUserId);
		}
	}

	/**
	 * 调动前后公司相同时清空调入公司并提示，返回是否相同
	 */
	private boolean isCompanyRemained() {
		DynamicObject comSource = (DynamicObject) this.getModel().getValue("bcompany");
		DynamicObject comTarget = (DynamicObject) this.getModel().getValue("acompany");
		// The companies count as equal if they are the same reference or equal objects. Both null
		// counts as equal too, so with no companies chosen the operation is cancelled and
		// "acompany" is cleared.
		boolean comRemained = (comSource == comTarget) || ((null != comSource) && comSource.equals(comTarget));
		if (comRemained) {
			this.getModel().setValue("acompany", null);
			this.getView().showErrorNotification(
				ResManager.loadKDString("跨公司调动中，调动前后公司不可相同，请重新选择！", "CrossTransferInEdit_2", "hr-hers-formplugin", new Object[0]));
		}
		return comRemained;
	}

	private void checkPersonValidBeforeOp(BeforeDoOperationEventArgs event) {
		// Skips the person queries when an earlier check already cancelled the operation.
		if (event.isCancel()) {
			return;
		}

		FormOperate operate = (FormOperate) event.getSource();
		String skipCheck = "";
		try {
			// The option variable may be missing. The exception is logged and the check goes on
			// with an empty value.
			skipCheck = operate.getOption().getVariableValue("op_afterconfirm");
		} catch (Exception exception) {
			logger.warn("", exception);
		}

		// "true" is written by normalValidateFail before its confirm dialog. When the operation is
		// invoked again after confirmation, the person checks are skipped.
		if ("true".equals(skipCheck)) {
			return;
		}

		long empId = getEmpId();
		long depempId = getDepEmpId();
		String outBillno = (String) this.getModel().getValue("outbillno");
		// 查询劳动关系
		DynamicObject entrelInfo = QueryEmpentrelData.queryEmpentrelByEmp(empId);
		// 判断是否有离职历史
		DynamicObject entrelDimissionHis = PersonnelChangeServiceHelper.getQuit(empId);
		// 判断是否存在进行中的【本公司内部调动】
		DynamicObject transferingBill = TransferPersonValidateHelper.getTransferingBill(depempId, "hers_intratransferbill");
		// The strong checks cover the linked out bill, an ongoing intra-company transfer, the
		// labor relation and any quit history. "0" means pass; any other code becomes an error
		// message and cancels the operation.
		String validity = TransferPersonValidateHelper.strongValidate(outBillno, transferingBill, entrelInfo, entrelDimissionHis);
		if (!"0".equals(validity)) {
			strongValidateFail(event, validity);
			return;
		}

		String inBillno = this.getModel().getValue("billno").toString();
		transferingBill = TransferPersonValidateHelper.getTransferingBill(depempId, "hers_transferinbill");
		// Then a second strong check runs against any other transfer-in bill in progress for the
		// same position record, identified by this bill's number.
		validity = TransferPersonValidateHelper.strongValidateInBill(inBillno, transferingBill);
		if (!"0".equals(validity)) {
			strongValidateFail(event, validity);
			return;
		}

		// A failed normal check asks for confirmation instead of blocking outright.
		validity = TransferPersonValidateHelper.normalValidateInBill(depempId, inBillno);
		if (!"0".equals(validity)) {
			normalValidateFail(event, operate, validity);
			return;
		}
	}

	private void normalValidateFail(BeforeDoOperationEventArgs event, FormOperate operate, String validity) {
		event.setCancel(true);
		String message = TransferPersonValidateHelper.getValidMsg(validity);
		// The callback id "operation" plus the operation key lets confirmCallBack pass the answer
		// to invokeOpAfterConfirm. The option is marked so the repeated run skips these checks.
		this.getView().showConfirm(message, MessageBoxOptions.YesNo,
			new ConfirmCallBackListener("operation" + operate.getOperateKey(), this));
		operate.getOption().setVariableValue("op_afterconfirm", "true");
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Answering No to the person-change prompt clears the person. Other ids are handled only
		// if they contain "operation".
		if ("personChange".equals(callBackId)) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
				TransferCommonPlugin.setPersonNull(this);
			}
			return;
		}

		if (callBackId.contains("operation")) {
			TransferCommonPlugin.invokeOpAfterConfirm(messageBoxClosedEvent, callBackId, this.getView());
		}
	}

	private void strongValidateFail(BeforeDoOperationEventArgs event, String validity) {
		String msg = TransferPersonValidateHelper.getValidMsg(validity);
		this.getView().showErrorNotification(msg);
		event.setCancel(true);
	}

	private long getEmpId() {
		return HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("bemployee"));
	}

	private long getDepEmpId() {
		return HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("bdepemp"));
	}

	private void getSuperiorName(Long personId) {
        List<Long> leaderIds = new ArrayList<>();
        // A null or zero person id skips the service call; the empty list then leads to the "no
        // information" text.
        if (personId != null && personId != 0L) {
            leaderIds = getSuperiorIds(personId);
        }
        getDirectSuperior(leaderIds);
    }

    private List<Long> getSuperiorIds(Long personId) {
        List<Long> leaderIds = null;
        // The administrative-report service returns a map, and only the list of the first entry
        // found by its iterator is used.
        Map<Long,List<Long>> leaderIdMap = (Map<Long,List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss","IHBSSService", "getSuperiorByAdministrativeReport",
            new Object[] { personId, null, null });
        if (!leaderIdMap.isEmpty()) {
            Set<Map.Entry<Long,List<Long>>> entries = leaderIdMap.entrySet();
            Map.Entry<Long,List<Long>> next =  entries.iterator().next();
            leaderIds = next.getValue();
        }
        logger.info("LaborPersonInfoPlugin, get superiorIds=" + leaderIds);

        return leaderIds;
    }

    /**
     * The first id is shown as the direct superior and the second, if present and found, in the
     * second label. Example: with ids [7] only the first label shows; with [7, 9] both show if
     * person 9 exists.
     */
    private void getDirectSuperior(List<Long> leaderIds) {
        if (leaderIds == null || leaderIds.isEmpty()) {
            showNoData();
        } else {
            IFormView formView = this.getView();
            Long leaderId = leaderIds.get(0);
            DynamicObject leaderInfo = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name", leaderId);
            // A first id with no person record is treated like an empty list.
            if (leaderInfo == null) {
                showNoData();
			} else {
                String leaderName = leaderInfo.getString("name");
                Label superiorNameLabel = (Label) formView.getControl("lblsuperior");
                superiorNameLabel.setText(leaderName);
                formView.setVisible(true,new String[]{"lblsuperior", "vectorap1"});
                Label lblSupTag = (Label) formView.getControl("labelap111");
                lblSupTag.setText(ResManager.loadKDString("直接上级：", "CrossTransferInEdit_4", "hr-hers-formplugin", new Object[0]));
                if (leaderIds.size() <= 1) {
                    hideInfo();
                } else {
                    Long leader2 = leaderIds.get(1);
                    DynamicObject leaderInfo2 = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name", leader2);
                    if (leaderInfo2 != null) {
                        String leaderName2 = leaderInfo2.getString("name");
                        Label superiorNameLabel2 = (Label) formView.getControl("lblsuperior1");
                        superiorNameLabel2.setText(leaderName2);
                        formView.setVisible(true,new String[]{"lblsuperior1", "vectorap11"});
                    } else {
                        hideInfo();
                    }
				}
			}
		}
    }

	private void showNoData() {
		IFormView formView = this.getView();
		// Hides the first superior name and its icon, then changes the tag text to the "no
		// information" wording.
		formView.setVisible(false,new String[]{"lblsuperior"});
		formView.setVisible(false,new String[]{"vectorap1"});
		Label lblSupTag = (Label) formView.getControl("labelap111");
        lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息", "CrossTransferInEdit_3", "hr-hers-formplugin", new Object[0]));
        hideInfo();
	}

	/**
	 * Hides only the second superior label and its icon.
	 */
	private void hideInfo(){
		IFormView formView = this.getView();
		formView.setVisible(false,new String[]{"lblsuperior1"});
		formView.setVisible(false,new String[]{"vectorap11"});
	}
}
