/*
 * Drives the cross-company transfer-out bill form. When a bill loads it fills the person card and
 * the before/after job labels, and as the user edits the target company, department and position
 * it keeps those three consistent. It also filters the department and position lookups, validates
 * save-type operations, and opens the linked transfer-in bill after a permission check. Two flags
 * are shared across handlers: isViewToModify marks a modify/edit operation in progress, and
 * dontCatchPropChange suppresses propertyChanged while the plugin's own cascading setValue calls
 * run.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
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
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 * 跨公司调出插件
 *
 */
public class CrossTransferOutEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
	/**
	 * Used by getSuperiorIds to log the superior ids it returns.
	 */
	private static final Log logger = LogFactory.getLog(CrossTransferOutEdit.class);
	private static final String KEY_INBILLNOLINK = "inbillnolink";
	/**
	 * Set in beforeDoOperation for modify/edit and cleared at the end of afterDoOperation; while
	 * true, propertyChanged ignores edits and showPersonInfo does not refill person fields.
	 */
	private boolean isViewToModify = false;
	/**
	 * Raised by pcomChange, pdepChange and positionChange around their own setValue calls, so
	 * those writes do not re-enter propertyChanged; without it, setting apadminorg inside
	 * positionChange would run pdepChange as well.
	 */
	private boolean dontCatchPropChange = false;

	/**
	 * Builds the denial message naming whichever scope is missing; the three conditions cannot
	 * overlap. Example: org granted, admin org denied, adminOrgName "Sales" gives the description
	 * "行政组织-Sales" inside the outer sentence. With both granted the description stays empty, so
	 * callers use this only after a failed check.
	 */
	public static String getOrgPermMsg(boolean hasOrgPermission, boolean hasAdminOrgPermission, String adminOrgName, String orgName) {
		String permDescription = "";
		if (!hasAdminOrgPermission && !hasOrgPermission) {
			permDescription = MessageFormat.format(ResManager.loadKDString(
					"行政组织-{0} 和 人事业务单元-{1}", "CrossTransferOutEdit_2", "hr-hers-formplugin",
					new Object[0]), adminOrgName, orgName);
		}

		if (!hasAdminOrgPermission && hasOrgPermission) {
			permDescription = MessageFormat.format(ResManager.loadKDString(
					"行政组织-{0}", "CrossTransferOutEdit_3", "hr-hers-formplugin",
					new Object[0]), adminOrgName);
		}

		if (hasAdminOrgPermission && !hasOrgPermission) {
			permDescription = MessageFormat.format(ResManager.loadKDString(
					"人事业务单元-{0}", "CrossTransferOutEdit_4", "hr-hers-formplugin",
					new Object[0]), orgName);
		}

		String msg =
				 MessageFormat.format(ResManager.loadKDString(
						"检测到你没有 {0} 的权限，请联系管理员授权后再查看", "CrossTransferOutEdit_5",
						"hr-hers-formplugin", new Object[0]), permDescription);
		return msg;

	}

	/**
	 * bleader and apleader are registered but beforeF7Select adds no filter for them; it narrows
	 * only the department and position lookups.
	 */
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit leaderBeforeEdit = (BasedataEdit)this.getView().getControl("bleader");
		leaderBeforeEdit.addBeforeF7SelectListener(this);
		BasedataEdit leaderAfterEdit = (BasedataEdit)this.getView().getControl("apleader");
		leaderAfterEdit.addBeforeF7SelectListener(this);
		BasedataEdit departmentTargetEdit=(BasedataEdit)this.getView().getControl("apadminorg");
		departmentTargetEdit.addBeforeF7SelectListener(this);
		BasedataEdit positionTargetEdit=(BasedataEdit)this.getView().getControl("apposition");
		positionTargetEdit.addBeforeF7SelectListener(this);

		this.addClickListeners(new String[]{"inbillnolink"});
	}

	/**
	 * Clicking the transfer-in bill number label opens that bill.
	 */
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control)evt.getSource()).getKey();
		if ("inbillnolink".equals(key)) {
			this.showInBill();
		}
	}

	/**
	 * Opens the linked transfer-in bill read-only in a new main tab, captioned with the person's
	 * name; it stops when hasInBillPerm fails, and that method has already shown the error.
	 */
	private void showInBill() {
		long inBillId = (Long)this.getModel().getValue("transferinbill");
		if (!hasInBillPerm(inBillId,this.getView())){
			return;
		}
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setFormId("hers_transferinbill");
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		String caption = ResManager.loadKDString("跨公司调入申请单", "CrossTransferOutEdit_0", "hr-hers-formplugin", new Object[0]);
		billShowParameter.setCaption(caption + " - " + TransferCommonPlugin.getPersonName(this.getModel()));
		billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.setBillStatus(BillOperationStatus.VIEW);
		billShowParameter.setPkId(inBillId);
		this.getView().showForm(billShowParameter);
	}

	/**
	 * Runs two checks in order: first the function permission on the transfer-in bill entity, then
	 * the org and admin-org data scope of the specific bill. The bill is loaded with only its org
	 * and aadminorg fields for the second check. It returns true only when both scopes pass;
	 * otherwise it shows the message from getOrgPermMsg.
	 */
	public static boolean hasInBillPerm(long inBillId,IFormView view) {
		if ( !HersPermissionServiceHelper.hasPermission("hers_transferinbill", "47150e89000000ac")){
			view.showErrorNotification(HRBaseUtils.getNoPermMsg());
			return false;
		}
		DynamicObject inBill = new HRBaseServiceHelper("hers_transferinbill").
				queryOne("id,org.id,org.name,aadminorg.id,aadminorg.name",inBillId);
		boolean hasOrgPermission = HersPermissionServiceHelper.hasOrgPermission(inBill);
		boolean hasAdminOrgPermission = HersPermissionServiceHelper.hasAdminOrgPermission(inBill,"aadminorg");
		if (hasAdminOrgPermission && hasOrgPermission){
			return true;
		}else {
			String orgName = inBill.getString("org.name");
			String adminOrgName=inBill.getString("aadminorg.name");
			String msg = getOrgPermMsg(hasOrgPermission, hasAdminOrgPermission, adminOrgName, orgName);
			view.showErrorNotification(msg);
			return false;
		}
	}

	// 设置调入相关信息
	private void setInBillInfo() {
		// An id of 0 means no transfer-in bill is linked, so the whole panel is hidden.
		long inBillId = (Long)this.getModel().getValue("transferinbill");
		if (0L == inBillId) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"inbillpanel"});
		} else {
			HRBaseServiceHelper inBillHelper = new HRBaseServiceHelper("hers_transferinbill");
			DynamicObject inBill = inBillHelper.queryOne("org,auditstatus,tracer", inBillId);
			// The audit status is read live from the transfer-in bill, so the out bill shows that
			// bill's current state.
			this.getModel().setValue("inauditstatus", inBill.getString("auditstatus"));
			Label outBillNo = (Label)this.getView().getControl("inbillnolink");
			outBillNo.setText((String)this.getModel().getValue("inbillno"));
		}
	}



	/**
	 * Reapplies the company filter to the target company lookup on every data bind.
	 */
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setCompanyFilter();
	}

	/**
	 * New bills get the fixed transfer type and the last position date.
	 */
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		this.setDefaultValue();
		TransferCommonPlugin.setLastPositionDate(this.getModel());
	}

	/**
	 * Order matters: showPersonInfo refills the person fields before the card, the job labels and
	 * the transfer-in panel read them. setJobChangeInfo does nothing outside view status.
	 */
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		this.showPersonInfo();
		this.setPersonCardInfo();
		this.setJobChangeInfo();
		this.setInBillInfo();
		this.setDefaultValue();
		TransferCommonPlugin.setLastPositionDate(this.getModel());
	}

	private void setCompanyFilter() {
		BasedataEdit companyTargetEdit = (BasedataEdit)this.getView().getControl("apcompany");
		companyTargetEdit.setQFilters(TransferCommonPlugin.getCompanyFilter());
	}

	/**
	 * A modify/edit only raises isViewToModify. Other operations, unless exempted by donotCheck,
	 * are cancelled when the target company equals the current company, the effective date is
	 * invalid, or the position conflicts with a part-time post. The checks do not stop at the
	 * first failure, so each one runs.
	 */
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		FormOperate formOperate = (FormOperate)e.getSource();
		String operateKey = formOperate.getOperateKey();
		if ("modify".equals(operateKey) || "edit".equals(operateKey)) {
			this.isViewToModify = true;
		} else {
			if (TransferCommonPlugin.donotCheck(operateKey)) {
				return;
			}

			if (TransferCommonPlugin.isCompanyRemained("bcompany", "apcompany", this.getView())
					|| !TransferCommonPlugin.isEffectDateValid(this.getView(), "ptransferoutdate")) {
				e.setCancel(true);
			}

			if (TransferCommonPlugin.isPosParttimeConflict("apposition", this.getView())) {
				e.setCancel(true);
			}

			// For save-type operations the proposed target values are copied into the final
			// acompany, aadminorg and aposition fields; this copy happens even when a check above
			// has cancelled the operation.
			if (this.isOpWithSave(operateKey)) {
				this.getModel().setValue("acompany", this.getModel().getValue("apcompany"));
				this.getModel().setValue("aadminorg", this.getModel().getValue("apadminorg"));
				this.getModel().setValue("aposition", this.getModel().getValue("apposition"));
			}
		}

	}

	/**
	 * A close returns before isViewToModify is cleared. After a successful save-type operation,
	 * the form re-checks the bar code, updates the caption, refreshes, and rebuilds the person
	 * fields and job labels.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String operateKey = e.getOperateKey();
		if ("close".equals(operateKey)) {
			return;
		}

		OperationResult operationResult = e.getOperationResult();
		if (null != operationResult && operationResult.isSuccess()) {
			boolean isModifyToView = false;
			if (this.isOpWithSave(operateKey)) {
				TransferCommonPlugin.checkBarCode(this.getView());
				FormShowParameter showParameter = this.getView().getFormShowParameter();
				String caption = ResManager.loadKDString("跨公司调出申请单", "CrossTransferOutEdit_1", "hr-hers-formplugin", new Object[0]);
				showParameter.setCaption( caption + " - " + TransferCommonPlugin.getPersonName(this.getModel()));
				this.getView().invokeOperation("refresh");
				isModifyToView = true;
			}

			if ("discard".equals(operateKey)) {
				this.getView().invokeOperation("refresh");
			}

			if (isModifyToView) {
				this.showPersonInfo();
				this.setJobChangeInfo();
			}

			// The refills and refresh write to the model, so the form is marked unchanged to avoid
			// a spurious unsaved-changes state after save or modify.
			if (isModifyToView || this.isViewToModify) {
				this.getModel().setDataChanged(false);
			}
		}

		this.isViewToModify = false;
	}

	/**
	 * Save, submit, submit-and-effect and unsubmit all persist the bill and are treated alike.
	 */
	public boolean isOpWithSave(String operateKey) {
		return "save".equals(operateKey) || "unsubmit".equals(operateKey) || "submit".equals(operateKey)
				|| "submiteffect".equals(operateKey);
	}

	private void setDefaultValue() {
		this.setTransferType();
	}

	private void setTransferType() {
		// Applied both to new bills and to loaded bills, so the transfer type cannot keep another
		// value.
		this.getModel().setValue("transfertype", 1020L);
	}



	/**
	 * Handles an edit only when the change set is non-empty, the form is not in view status, no
	 * modify is in progress and no plugin cascade is running.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeDataArray = e.getChangeSet();
		if (changeDataArray.length < 1) {
			return;
		}
		if ( !TransferCommonPlugin.isViewStatus(this.getView())  && !this.isViewToModify  && !this.dontCatchPropChange) {
			switch (propertyName) {
				case "bcompany":
					TransferCommonPlugin.setCityByOrg(this.getModel(), "bcompany", "bcity");
					break;
				case "apcompany":
					this.pcomChange();
					break;

				case "apadminorg":
					this.pdepChange(changeDataArray);
					break;
				case "apposition":
					// If the chosen position conflicts with a part-time post, the department and
					// company are not derived from it.
					if (TransferCommonPlugin.isPosParttimeConflict("apposition", this.getView())) {
						return;
					}
					this.positionChange();
					break;
				case "bdepemp":
					// The new value may be null when the field is cleared; setPersonFields then
					// resets the before-transfer fields.
					DynamicObject depPerson = (DynamicObject)changeDataArray[0].getNewValue();
					this.setPersonFields(depPerson);
					break;
				case "ptransferoutdate":
					TransferCommonPlugin.ptransferDateChange(this.getView());
					break;
				case "inspectdeadline":
					TransferCommonPlugin.checkInspectDate(this.getView(), "ptransferoutdate");
					break;
				default:
					// ptransferoutdate has its own case above, so this branch recomputes the
					// deadline for the other three inspection inputs.
					if (this.isInspectDeadlineRelative(propertyName)) {
						TransferCommonPlugin.calculateInspectDeadline(this.getModel(), "ptransferoutdate");
					}
			}
		}

	}

	// 申请调出公司变动
	private void pcomChange() {
		// If the new target company equals the current company, nothing is cleared and the flag is
		// lowered before returning.
		this.dontCatchPropChange = true;
		if (TransferCommonPlugin.isCompanyRemained("bcompany", "apcompany", this.getView())) {
			this.dontCatchPropChange = false;
			return;
		}

		// The department and position belong to the previous company, so they are cleared. Because
		// apadminorg is now null, the check below holds and the employment file follows the new
		// company.
		this.getModel().setValue("apadminorg", null);
		this.getModel().setValue("apposition", null);
		TransferCommonPlugin.setCityByOrg(this.getModel(), "apcompany", "apcity");
		if (this.getModel().getValue("apadminorg") == null) {
			DynamicObject apcompanyNew = (DynamicObject)this.getModel().getValue("apcompany");
			TransferCommonPlugin.changeERManFile(this.getModel(), apcompanyNew);
		}

		this.dontCatchPropChange = false;
	}

	// 申请调出部门变动
	private void pdepChange(ChangeData[] changeDataArray) {
		// Steps run in order: leader from the department, drop a mismatched position, refilter
		// positions, derive the company, then city and employment file. The file uses the
		// department taken from the change set, not a re-read of the field.
		this.dontCatchPropChange = true;
		TransferCommonPlugin.setLeaderByDepartment(this.getModel(), "apadminorg", "apleader");
		DynamicObject departmentNew = this.setPosWhenDepChg(changeDataArray);
		this.filterPosition();
		this.setComByDep();
		TransferCommonPlugin.setCityByOrg(this.getModel(), "apadminorg", "apcity");
		TransferCommonPlugin.changeERManFile(this.getModel(), departmentNew);
		this.dontCatchPropChange = false;
	}

	// 申请调出部门变动时如果和选择的申请调出岗位不匹配，清空申请调出岗位
	private DynamicObject setPosWhenDepChg(ChangeData[] changeDataArray) {
		// Example: if the position belongs to department 100 and the new department is 200, the
		// position is cleared; if it already belongs to 200, it is kept.
		DynamicObject positionObject = (DynamicObject)this.getModel().getValue("apposition");
		DynamicObject departmentNew = (DynamicObject)changeDataArray[0].getNewValue();
		if (positionObject != null) {
			DynamicObject adminorgObject = positionObject.getDynamicObject("adminorg");
			if (HRDyObjectPropUtil.getId(adminorgObject) != HRDyObjectPropUtil.getId(departmentNew)) {
				this.getModel().setValue("apposition", null);
			}
		}

		return departmentNew;
	}

	// 根据调出部门带出并过滤调出公司
	private void setComByDep() {
		// A company id of 0 means the department carries no company, so the target company is left
		// as is.
		DynamicObject dep = (DynamicObject)this.getModel().getValue("apadminorg");
		if (null == dep) {
			return;
		}

		long comId = dep.getLong("company.id");
		if (0L != comId) {
			this.getModel().setValue("apcompany", comId);
			// A transfer out must change company, so a department whose company equals the current
			// company is cleared again.
			if (TransferCommonPlugin.isCompanyRemained("bcompany", "apcompany", this.getView())) {
				this.getModel().setValue("apadminorg", null);
			}
		}
	}

	// 申请调出岗位变动
	private void positionChange() {
		// A chosen position dictates both the department and the company. City and employment file
		// follow only when the position has a department (id not 0). Clearing the position
		// re-enables the department field.
		this.dontCatchPropChange = true;
		DynamicObject positionObject = (DynamicObject)this.getModel().getValue("apposition");
		if (positionObject != null) {
			long adminorgId = positionObject.getLong("adminorg.id");
			this.getModel().setValue("apadminorg", adminorgId);
			this.getModel().setValue("apcompany", positionObject.getLong("company.id"));
			if (0L != adminorgId) {
				TransferCommonPlugin.changeERManFile(this.getModel(),
						(DynamicObject)this.getModel().getValue("apadminorg"));
				TransferCommonPlugin.setCityByOrg(this.getModel(), "apadminorg", "apcity");
			}
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[]{"apadminorg"});
		}

		this.dontCatchPropChange = false;
	}

	// 根据调出公司过滤调出岗位
	private void filterPosition() {
		// Positions are narrowed by both the current target company and department ids.
		long companyId = HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("apcompany"));
		long departmentId = HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("apadminorg"));
		TransferCommonPlugin.filterPosition(this, companyId, departmentId, "apposition");
	}

	private boolean isInspectDeadlineRelative(String propertyName) {
		// True when the property is any of the four inspection inputs. For example,
		// "inspectduration" gives true and "apcity" gives false.
		return !propertyName.equals("inspectduration") && !propertyName.equals("inspectdurationunit")
				&& !propertyName.equals("ptransferoutdate") && !propertyName.equals("isinspection") ? false : true;
	}

	// 设置调出人员任职经历信息
	private void setPersonFields(DynamicObject depPerson) {
		// A null record clears the before-transfer fields. Otherwise the person, company employee
		// and employee are taken from the department-employee record. The latest job relation is
		// taken by newest start date, and the part-time posts are those valid on the transfer-out
		// date.
		IDataModel model = this.getModel();
		if (null == depPerson) {
			TransferCommonPlugin.setBeforeTransferInfoNull(model);
		} else {
			Long personId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("person"));
			Long empId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("employee"));
			model.setValue("person", personId);
			model.setValue("bcmpemp", HRDyObjectPropUtil.getId(TransferCommonPlugin.getCmpEmp(personId, this)));
			model.setValue("bdepemp", depPerson.getPkValue());
			model.setValue("bemployee", empId);
			QFilter empFilter = new QFilter("employee.id", "=", empId);
			HRBaseServiceHelper jobRelServiceHelper = new HRBaseServiceHelper("hers_empjobrel");
			DynamicObject lastJobRel = jobRelServiceHelper.queryOriginalOne("id,joblevel,jobgrade,job,company,adminorg,position", new QFilter[]{empFilter}, "startdate desc");
			DynamicObject empposorgrel = TransferCommonPlugin.getEmppos(depPerson);
			DynamicObject[] parttimeEmppos = TransferCommonPlugin.getParttimeEmppos(empId, (Date)this.getModel().getValue("ptransferoutdate"));
			TransferCommonPlugin.setPersonJobInfo(this, lastJobRel, empposorgrel, this.isViewToModify);
			TransferCommonPlugin.setParttimeInfo(this.getView(), parttimeEmppos);
		}
	}

	/**
	 * The department lookup is limited to the current target company; the position lookup to both
	 * the company and the department. The local dep first holds the company.
	 */
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String fieldKey = event.getProperty().getName();
		DynamicObject dep;
		if (HRStringUtils.equals(fieldKey, "apadminorg")) {
			dep = (DynamicObject)this.getModel().getValue("apcompany");
			TransferCommonPlugin.filterDepByCom(event, dep);
		} else if (HRStringUtils.equals(fieldKey, "apposition")) {
			dep = (DynamicObject)this.getModel().getValue("apadminorg");
			DynamicObject company = (DynamicObject)this.getModel().getValue("apcompany");
			TransferCommonPlugin.filterPosition(event, company, dep);
		}

	}

	/**
	 * Confirmations whose callback id contains "operation" resume the pending operation through
	 * invokeOpAfterConfirm.
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (callBackId.contains("operation")) {
			TransferCommonPlugin.invokeOpAfterConfirm(messageBoxClosedEvent, callBackId, this.getView());
		}

	}

	/**
	 * Without a department-employee record nothing is shown. Person fields are refilled only in
	 * editable status outside a modify, and the card is skipped for unsaved new bills.
	 */
	private void showPersonInfo() {
		DynamicObject depPerson = (DynamicObject)this.getModel().getValue("bdepemp");
		if (null == depPerson) {
			return;
		}

		if (!this.isViewToModify  && !TransferCommonPlugin.isViewStatus(this.getView())) {
			this.setPersonFields(depPerson);
		}

		if (!TransferCommonPlugin.isAddNew(this.getView())) {
			this.setPersonCardInfo();
		}

	}

	/**
	 * Reads person and bemployee from the model and fills name, number, photo, gender icon, direct
	 * superior, labor relation and the org, company and position labels.
	 */
	private void setPersonCardInfo() {
		IDataModel model = this.getModel();
		DynamicObject person = (DynamicObject)model.getValue("person");
		long personId = person.getLong("id");
		long empId = ((DynamicObject)model.getValue("bemployee")).getLong("id");
		model.setValue("name", person.getString("name"));
		model.setValue("worknumber", person.getString("number"));
		QFilter personFilter = new QFilter("person.id", "=", personId);
		String imageUrl = person.getString("headsculpture");
		Image image;
		// With no photo path the image control is left untouched.
		if (!HRStringUtils.isEmpty(imageUrl)) {
			image = (Image)this.getView().getControl("head");
			image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));
		}

		HRBaseServiceHelper nontsPropServiceHelper = new HRBaseServiceHelper("hers_pernontsprop");
		DynamicObject nontsProp = nontsPropServiceHelper.queryOriginalOne("gender", new QFilter[]{personFilter});
		// Both icons are hidden first, so a gender other than "1" or "2", or no record, shows
		// neither.
		this.getView().setVisible(Boolean.FALSE, new String[]{"imagemale", "imagefemale"});
		if (null != nontsProp) {
			String gender = nontsProp.getString("gender");
			if ("1".equals(gender)) {
				this.getView().setVisible(Boolean.TRUE, new String[]{"imagemale"});
			}

			if ("2".equals(gender)) {
				this.getView().setVisible(Boolean.TRUE, new String[]{"imagefemale"});
			}
		}

		// 设置人员直接上级
		this.getSuperiorName(personId);

		HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
		DynamicObject entrel = entrelServiceHelper.queryOriginalOne(
				"laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name",
				new QFilter[]{new QFilter("employee.id", "=", empId)}, "startdate desc");
		Label lblreltype = (Label)this.getView().getControl("laborreltype");
		Label lblrelstatus = (Label)this.getView().getControl("laborrelstatus");
		// The labor relation comes from the employee's newest relation by start date; without one
		// the labels are blanked so stale text does not remain.
		if (null != entrel) {
			lblreltype.setText(entrel.getString("laborreltype.name"));
			lblrelstatus.setText(entrel.getString("laborrelstatus.name"));
		} else {
			lblreltype.setText("");
			lblrelstatus.setText("");
		}

		DynamicObject adminorg = (DynamicObject)model.getValue("badminorg");
		if (null != adminorg) {
			Label lbladmingorg = (Label)this.getView().getControl("lbladmingorg");
			lbladmingorg.setText(adminorg.getString("name"));
		}

		DynamicObject company = (DynamicObject)model.getValue("bcompany");
		if (null != company) {
			Label lblcompany = (Label)this.getView().getControl("lblcompany");
			lblcompany.setText(company.getString("name"));
		}

		// The position name is shown when present, otherwise the job name.
		DynamicObject position = (DynamicObject)model.getValue("bposition");
		if (null != position) {
			model.setValue("lblposition", position.getString("name"));
		} else {
			DynamicObject job = (DynamicObject)model.getValue("bjob");
			if (null != job) {
				model.setValue("lblposition", job.getString("name"));
			}
		}

	}

	private void setJobChangeInfo() {
		// Change labels are built only in view status.
		if (!TransferCommonPlugin.isViewStatus(this.getView())) {
			return;
		}

		IDataModel model = this.getModel();
		// Company, department and position use source/target wording; leader, HR unit and city use
		// before/after.
		this.setChangeInfo(model, "company", "source", "target");
		this.setChangeInfo(model, "adminorg", "source", "target");
		this.setChangeInfo(model, "position", "source", "target");
		this.setChangeInfo(model, "leader", "before", "after");
		this.setChangeInfo(model, "hrbu", "before", "after");
		this.setChangeInfo(model, "city", "before", "after");
	}

	/**
	 * The before value is read from "b" + name and the after value from "ap" + name. If the model
	 * throws a KDException for that key, it falls back to "a" + name. Example: "city" reads
	 * "bcity", then "apcity", or "acity" on failure.
	 */
	private void setChangeInfo(IDataModel model, String fieldName, String before, String after) {
		String fieldKeyBeforeChange = "b" + fieldName;
		DynamicObject fieldBefore = (DynamicObject)model.getValue(fieldKeyBeforeChange);
		TransferCommonPlugin.setBeforeLabel(fieldName, before, fieldBefore, this.getView());
		String fieldKeyAfterChange = "ap" + fieldName;
		DynamicObject fieldAfter;
		try {
			fieldAfter = (DynamicObject)model.getValue(fieldKeyAfterChange);
		} catch (KDException e) {
			fieldKeyAfterChange = "a" + fieldName;
			fieldAfter = (DynamicObject)model.getValue(fieldKeyAfterChange);
		}

		TransferCommonPlugin.setAfterLabel(fieldName, after, fieldBefore, fieldAfter, this.getView());
	}

	/**
	 * A null or 0 person id leaves the list empty, which getDirectSuperior treats as no superior.
	 */
	private void getSuperiorName(Long personId) {
		List<Long> leaderIds = new ArrayList();
		if (personId != null && personId != 0L) {
			leaderIds = this.getSuperiorIds(personId);
		}

		this.getDirectSuperior(leaderIds);
	}

	/**
	 * Takes the id list of the first entry in the map returned by the service; an empty map
	 * returns null.
	 */
	private List<Long> getSuperiorIds(Long personId) {
		List<Long> leaderIds = null;
		Map<Long, List<Long>> leaderIdMap = (Map)HRMServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSService",
				"getSuperiorByAdministrativeReport", new Object[]{personId, null, null});
		if (!leaderIdMap.isEmpty()) {
			Set<Map.Entry<Long, List<Long>>> entries = leaderIdMap.entrySet();
			Map.Entry<Long, List<Long>> next = (Map.Entry)entries.iterator().next();
			leaderIds = (List)next.getValue();
		}

		logger.info("LaborPersonInfoPlugin, get superiorIds=" + leaderIds);
		return leaderIds;
	}

	/**
	 * The first id fills the direct superior label, and a second id, when its person is found,
	 * fills the second row. If the first person is not found the "no information" state is shown;
	 * with a single id the second row is hidden.
	 */
	private void getDirectSuperior(List<Long> leaderIds) {
		if (leaderIds != null && !leaderIds.isEmpty()) {
			IFormView formView = this.getView();
			Long leaderId = leaderIds.get(0);
			DynamicObject leaderInfo = (new HRBaseServiceHelper("hers_person")).queryOriginalOne("id,name", leaderId);
			if (leaderInfo == null) {
				this.showNoData();
				return;
			}

			String leaderName = leaderInfo.getString("name");
			Label superiorNameLabel = (Label)formView.getControl("lblsuperior");
			superiorNameLabel.setText(leaderName);
			formView.setVisible(true, new String[]{"lblsuperior", "vectorap1"});
			Label lblSupTag = (Label)formView.getControl("labelap111");
			lblSupTag.setText(ResManager.loadKDString("直接上级：", "CrossTransferOutEdit_7", "hr-hers-formplugin", new Object[0]));
			if (leaderIds.size() <= 1) {
				this.hideInfo();
				return;
			}

			Long leader2 = leaderIds.get(1);
			DynamicObject leaderInfo2 = (new HRBaseServiceHelper("hers_person")).queryOriginalOne("id,name", leader2);
			if (leaderInfo2 != null) {
				String leaderName2 = leaderInfo2.getString("name");
				Label superiorNameLabel2 = (Label)formView.getControl("lblsuperior1");
				superiorNameLabel2.setText(leaderName2);
				formView.setVisible(true, new String[]{"lblsuperior1", "vectorap11"});
			} else {
				this.hideInfo();
			}
		} else {
			this.showNoData();
		}

	}

	/**
	 * Hides the first superior row, changes the tag text to the "no information" wording and hides
	 * the second row too.
	 */
	private void showNoData() {
		IFormView formView = this.getView();
		formView.setVisible(false, new String[]{"lblsuperior"});
		formView.setVisible(false, new String[]{"vectorap1"});
		Label lblSupTag = (Label)formView.getControl("labelap111");
		lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息", "CrossTransferOutEdit_6", "hr-hers-formplugin",new Object[0]));
		this.hideInfo();
	}

	/**
	 * Hides only the second superior row and its icon.
	 */
	private void hideInfo() {
		IFormView formView = this.getView();
		formView.setVisible(false, new String[]{"lblsuperior1"});
		formView.setVisible(false, new String[]{"vectorap11"});
	}



}
