/*
 * Drives the edit page of a transfer bill. When a bill is created it fills the tracer, the status
 * codes, the fill-in date and the fill-in user. When a bill is loaded or bound it copies the
 * stored person into the selectable personfake field, sets up the inspection fields, the current
 * position start date, the QR code and whether org and person can be edited. Picking a person
 * resolves that person's employee, department-employee and company-employee records. A strong
 * check then clears a person who fails, and a weak check asks the user Yes or No; the outcome is
 * kept in the page cache. Before most operations the inspection data and the person checks run
 * again, and answering Yes re-invokes the operation with a flag that skips the checks. The many
 * static helpers take a view or model as an argument, so they work without a plugin instance.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hers.business.file.dataservice.depemp.QueryEmpentrelData;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.transfer.validator.TransferPersonValidateHelper;

/**
 * Listens for F7 selection on personfake. It keeps one per-page flag, isViewToModify, that lives
 * from a modify or edit request until the next afterDoOperation.
 */
public class TransferCommonPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener{
	private static final Log logger = LogFactory.getLog(TransferCommonPlugin.class);

	/**
	 * Callback id for the Yes/No box raised when a newly picked person fails the weak check;
	 * confirmCallBack handles it.
	 */
	public static final String PERSON_CHANGE = "personChange";
	/**
	 * Prefix joined to an operate key to form a callback id, for example "operation" + "save"
	 * gives "operationsave"; invokeOpAfterConfirm strips it again.
	 */
	public static final String OPERATION = "operation";
	/**
	 * Operate-option variable; when it holds "true", checkPersonValidBeforeOp returns without
	 * checking.
	 */
	public static final String OPPARAM_AFTERCONFIRM = "op_afterconfirm";

	public static final String MALE ="1";
	public static final String FEMALE = "2";

	/**
	 * Maps the names of job-relation fields to the target fields on this bill. It is passed to
	 * HRJobRelateFieldUtils.positionChange and cannot be changed once the static block has built
	 * it.
	 */
	public static final Map<String, String> AFTER_MAP;

	/**
	 * Page-cache key holding the code from the last person check; "0" means the check passed and
	 * the person fields may be written.
	 */
	public static final String CACHE_KEY_PERSON_VALIDITY = "person_validity";

	/**
	 * True while a modify or edit request is in progress; while it is set, propertyChanged ignores
	 * field changes and afterDoOperation clears the dirty flag.
	 */
	private boolean isViewToModify = false;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The personfake control must exist on the form, otherwise the cast result is null and
		// adding the listener fails.
		BasedataEdit personF7 = this.getView().getControl("personfake");
		personF7.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		// Defaults go in first, so setInspection reads the isinspection value of the freshly
		// created bill.
		setDefaultValue();
		setInspection(this);
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// Copies the stored person into the personfake field shown to the user, or clears the HR
		// BU fields when no department-employee is stored.
		writePerson();
		setInspection(this);
		// Loads the start date of the person's current primary position, which isEffectDateValid
		// later compares against.
		setLastPositionDate(this.getModel());
	}

	@Override
	public void afterBindData(EventObject e){
		super.afterBindData(e);
		qrCodeOp();
		setOrgPersonAvailability();
	}

	/**
	 * Org and person can be edited only while the show parameter carries no primary key, that is
	 * for a bill not yet saved.
	 */
	private void setOrgPersonAvailability() {
		BillShowParameter param = (BillShowParameter)getView().getFormShowParameter();
		boolean isEnable = null == param.getPkId();
		getView().setEnable(isEnable, "org","personfake");
	}

	private void setDefaultValue(){
		setTracer();
		setStatus();
		setBaseFieldValue();
	}

	/**
	 * Sets the fill-in date to now and the fill-in user to the current user; it runs for every new
	 * bill.
	 */
	public void setBaseFieldValue() {
		IDataModel model = this.getModel();
		Date date = new Date();
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		model.setValue("fillindate",date);
		model.setValue("filliner",userId);
	}

	private void setStatus(){
		IDataModel model = this.getModel();
		// Each status is written only when empty, so a value already on the model is kept.
		if(HRStringUtils.isEmpty((String)model.getValue("billstatus"))){
			model.setValue("billstatus","A");
		}
		if(HRStringUtils.isEmpty((String)model.getValue("transferstatus"))){
			model.setValue("transferstatus","4");
		}
	}

	private void setTracer(){
		// The tracer is set only when the form was opened in ADDNEW status.
		if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
			long currentUserId = Long.parseLong(RequestContext.get().getUserId());
			this.getModel().setValue("tracer", currentUserId);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String operateKey = e.getOperateKey();
		// Returning here also skips the isViewToModify reset below.
		if("close".equals(operateKey)){
			return;
		}
		OperationResult operationResult = e.getOperationResult();
		if(null != operationResult && operationResult.isSuccess()){
			// After a successful save, unsubmit, submit or submiteffect, personfake and the QR
			// code are refreshed from the stored data.
			if(isModifyToView(operateKey)){
				writePerson();
				qrCodeOp();
			}
			if("invalid".equals(operateKey)){
				// A successful invalid operation sets transferstatus to code 3 on the model.
				this.getModel().setValue("transferstatus", "3");
			}
			// The refresh steps above write fields, so the model is marked unchanged afterwards;
			// otherwise the page would count as dirty right after saving.
			if(isModifyToView(operateKey)){
				this.getModel().setDataChanged(false);
			}
		}
		// This runs whether or not the operation succeeded. The flag lasts only from a modify or
		// edit request until the next operation, so a later failed save keeps the user's edits dirty.
		if (this.isViewToModify) {
			this.getModel().setDataChanged(false);
		}
		this.isViewToModify = false;
	}



	/**
	 * True only for save, unsubmit, submit and submiteffect, the operations after which the page
	 * refreshes its displayed person and QR code.
	 */
	public static boolean isModifyToView(String operateKey) {
		return "save".equals(operateKey) ||  "unsubmit".equals(operateKey)
				|| "submit".equals(operateKey) || "submiteffect".equals(operateKey);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		FormOperate formOperate = (FormOperate)e.getSource();
		// The flag is raised before the donotCheck early return, because modify and edit are among
		// the keys that skip checking.
		if("modify".equals(formOperate.getOperateKey()) || "edit".equals(formOperate.getOperateKey())){
			this.isViewToModify = true;
		}
		if(donotCheck(formOperate.getOperateKey())){
			return;
		}
		// The inspection check runs first; if it cancels, the person check is not run, so only one
		// error appears.
		checkInspection(e,this.getView());
		if(e.isCancel()){
			return;
		}
		checkPersonValidBeforeOp(e);
	}

	/**
	 * When isinspection is on, the operation is cancelled unless the duration is at least 1, a
	 * unit is chosen and a deadline is set. For example, duration 0 with a deadline set still
	 * cancels. When inspection is off nothing is checked.
	 */
	public static void checkInspection(BeforeDoOperationEventArgs e,IFormView view){
		boolean isInspection = (boolean)view.getModel().getValue("isinspection");
		if(isInspection){
			int duration = (int)view.getModel().getValue("inspectduration");
			String unit = (String)view.getModel().getValue("inspectdurationunit");
			Date inspectdeadline = (Date)view.getModel().getValue("inspectdeadline");
			if(duration < 1 || HRStringUtils.isEmpty(unit) || null == inspectdeadline){
				e.setCancel(true);
				view.showErrorNotification(ResManager.loadKDString("请完善考察期信息","TransferCommonPlugin_0","hr-hers-formplugin"));
			}
		}
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {

		// The changed field's key selects the reaction; a change set with no entries returns at
		// once.
		String propertyName = e.getProperty().getName();
		ChangeData[] changeDataArray = e.getChangeSet();
		if(changeDataArray.length < 1){
			return;
		}
		// 只监听当前单据处于编辑状态的重要字段变化
		if (!isViewStatus(getView()) && !this.isViewToModify) {
			switch (propertyName){
				case "personfake":
					// When dontCatchPersonChange is true, a new personfake value is accepted
					// without resolving or checking the person.
					if(!this.dontCatchPersonChange){
						setPersonInfo(this);
					}
					break;
				case "isinspection":
					// The isinspection case falls through into the empty default, so only
					// setInspection runs.
					setInspection(this);
				default:
			}
		}
	}

	/**
	 * With a stored department-employee, personfake is set to the stored person. Without one, only
	 * the three HR BU fields are cleared and personfake is left as it is.
	 */
	private void writePerson(){
		IDataModel dataModel = this.getModel();
		DynamicObject depemp = (DynamicObject) dataModel.getValue("bdepemp");
		if(null == depemp){
			setHRBUNull();
			return;
		}
		dataModel.setValue("personfake", this.getModel().getValue("person"));
	}

	private void setHRBUNull() {
		this.getModel().setValue("bjobhrbu", null);
		this.getModel().setValue("ajobhrbu", null);
		this.getModel().setValue("ahrbu", null);
	}

	/**
	 * Reads the dep-employee's position relations from hers_empposorgrel with businessstatus 1 and
	 * isprimary 1, ordered by startdate descending, and returns one record or null.
	 */
	public static DynamicObject getEmppos(DynamicObject depPerson){
		HRBaseServiceHelper empposorgrelServiceHelper = new HRBaseServiceHelper("hers_empposorgrel");
		QFilter depempFilter = new QFilter("depemp","=",HRDyObjectPropUtil.getId(depPerson));
		QFilter businessStatusFilter = new QFilter("businessstatus","=","1");
		QFilter isPrimaryFilter = new QFilter("isprimary","=","1");
		return empposorgrelServiceHelper.queryOriginalOne("id,company,adminorg,position,job,startdate,workplace",new QFilter[]{depempFilter,businessStatusFilter,isPrimaryFilter},"startdate desc");
	}

	/**
	 * Returns an empty array when no date is given. Otherwise it returns the employee's relations
	 * of position type 1020 whose start date is on or before the date and whose end date is on or
	 * after it, newest start first.
	 */
	public static DynamicObject[] getParttimeEmppos(long employeeId,Date ptransferDate){
		if(null == ptransferDate){
			return new DynamicObject[0];
		}
		HRBaseServiceHelper empposorgrelServiceHelper = new HRBaseServiceHelper("hers_empposorgrel");
		QFilter employeeFilter = new QFilter("employee","=",employeeId);
		QFilter startDateFilter = new QFilter("startdate","<=",ptransferDate);
		QFilter endDateFilter = new QFilter("enddate",">=",ptransferDate);
		QFilter postypeFilter = new QFilter("postype.id","=",1020L);
		return empposorgrelServiceHelper.queryOriginalArray("id,company,adminorg,position,job,startdate,workplace",new QFilter[]{employeeFilter,postypeFilter,startDateFilter,endDateFilter},"startdate desc");
	}

	/**
	 * Resolves the picked personfake value into person, employee, department-employee and
	 * company-employee ids, and writes them only when the strong check passes.
	 */
	public static void setPersonInfo(HRCoreBaseBillEdit plugin){
		IDataModel dataModel = plugin.getView().getModel();
		DynamicObject person = (DynamicObject)dataModel.getValue("personfake");
		long personId = 0l;
		String perName = null;
		if(person != null){
			String entityName = person.getDataEntityType().getName(); //判断是否从员任职切换过来
			// A record of entity hbss_person carries the person id as its own id; any other entity
			// carries it under person.id.
			if ("hbss_person".equals(entityName)){
				personId = person.getLong("id");
			}else{
				personId = person.getLong("person.id");
			}
			perName = person.getString("name");
			// If neither lookup gave an id, the record's person field is read as a last try; an id
			// of 0 after that clears all person data.
			personId = personId == 0 ? person.getLong("person") : personId;
		}

		if(personId == 0){
			setPersonNull(plugin);
			return;
		}
		// Each getter first returns the value already in bemployee, bdepemp or bcmpemp when it
		// belongs to this person. The database is queried otherwise.
		DynamicObject employee = getEmp(personId,plugin);
		long employeeId = HRDyObjectPropUtil.getId(employee);
		DynamicObject depemp = getDepEmp(personId,plugin);
		long depempId = HRDyObjectPropUtil.getId(depemp);
		DynamicObject cmpemp = getCmpEmp(personId,plugin);
		long cmpempId = HRDyObjectPropUtil.getId(cmpemp);
		// A missing employee or department-employee blocks the choice and clears personfake. A
		// missing company-employee does not block; its id 0 is written to bcmpemp.
		if(employeeId == 0 || depempId == 0){
			plugin.getView().showErrorNotification(ResManager.loadKDString("所选人员 - ","TransferCommonPlugin_1","hr-hers-formplugin") + perName + ResManager.loadKDString("，由于曾被特殊操作导致数据异常，请联系厂商运维修复","TransferCommonPlugin_2","hr-hers-formplugin"));
			dataModel.setValue("personfake",null);
			return;
		}
		//校验提示框提示
		if(dataModel.getProperty("personfake") != null){
			FieldTip tip = new FieldTip();
			tip.setFieldKey("personfake");
			tip.setSuccess(true);
			plugin.getView().showFieldTip(tip);
		}
		checkPersonValid(depempId,employeeId,plugin);
		// The fields are written once the strong check has passed. After a weak-check warning
		// they stay set until the user answers No, which clears the person.
		if("0".equals(plugin.getPageCache().get(CACHE_KEY_PERSON_VALIDITY))){
			dataModel.setValue("person", personId);
			dataModel.setValue("bdepemp", depempId);
			dataModel.setValue("bemployee", employeeId);
			dataModel.setValue("bcmpemp", cmpempId);
		}
	}

	/**
	 * Reuses the bcmpemp value already on the model when it belongs to personId. Otherwise it
	 * queries hers_cmpemp for that person with businessstatus 1 and returns one record or null.
	 */
	public static DynamicObject getCmpEmp(Long personId,AbstractBillPlugIn plugin){
		DynamicObject cmpemp = (DynamicObject)plugin.getView().getModel().getValue("bcmpemp");
		if(null != cmpemp && cmpemp.getLong("person.id") == personId){
			return cmpemp;
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_cmpemp");
		QFilter filter = new QFilter("person", "=", personId);
		filter.and(new QFilter("businessstatus", "=", "1"));
		QFilter[] filters = {filter};
		cmpemp = hrBaseServiceHelper.queryOne(filters);
		return cmpemp;
	}
	/**
	 * Same reuse-or-query steps as getCmpEmp, against hers_employee.
	 */
	private static DynamicObject getEmp(Long personId,AbstractBillPlugIn plugin){
		DynamicObject employee = (DynamicObject)plugin.getView().getModel().getValue("bemployee");
		if(null != employee && employee.getLong("person.id") == personId){
			return employee;
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_employee");
		QFilter filter = new QFilter("person", "=", personId);
		filter.and(new QFilter("businessstatus", "=", "1"));
		QFilter[] filters = {filter};
		employee = hrBaseServiceHelper.queryOne(filters);
		return employee;
	}
	/**
	 * Same as getEmp, against hers_depemp, and the query also requires isprimary 1 so that only
	 * the primary department-employee is returned.
	 */
	private static DynamicObject getDepEmp(Long personId,AbstractBillPlugIn plugin){
		DynamicObject depemp = (DynamicObject)plugin.getView().getModel().getValue("bdepemp");
		if(null != depemp && depemp.getLong("person.id") == personId){
			return depemp;
		}
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_depemp");
		QFilter filter = new QFilter("person", "=", personId);
		filter.and(new QFilter("businessstatus", "=", "1"));
		filter.and(new QFilter("isprimary", "=", "1"));
		QFilter[] filters = {filter};
		depemp = hrBaseServiceHelper.queryOne(filters);
		return depemp;
	}

	//校验调动人：强校验不通过则清空人员，弱校验不通过则弹框询问
	public static String checkPersonValid(long depempId,long empId,AbstractBillPlugIn plugin){
		String billno = (String)plugin.getView().getModel().getValue("billno");
		DynamicObject entrelInfo = QueryEmpentrelData.queryEmpentrelByEmp(empId);
		//离职历史数据
		DynamicObject entrelDimissionHis = PersonnelChangeServiceHelper.getQuit(empId);
		//转调信息
		DynamicObject transferingBill =  TransferPersonValidateHelper.getTransferingBill(depempId,"hers_intratransferbill");
		String validity = TransferPersonValidateHelper.strongValidate(billno,transferingBill,entrelInfo,entrelDimissionHis);
		plugin.getPageCache().put(CACHE_KEY_PERSON_VALIDITY, validity);
		// Any code other than "0" counts as a failure; getValidMsg turns the code into the text
		// shown to the user.
		if(!"0".equals(validity)){
			String msg = TransferPersonValidateHelper.getValidMsg(validity);
			plugin.getView().showErrorNotification(msg);
			setPersonNull(plugin);
			return validity;
		}else{
			plugin.getPageCache().put(CACHE_KEY_PERSON_VALIDITY, "0");
		}
		DynamicObject toTransferBill =  TransferPersonValidateHelper.getToTransferBill(depempId,"hers_intratransferbill");
		validity = TransferPersonValidateHelper.normalValidate(billno,toTransferBill,entrelInfo,null);
		if(!"0".equals(validity)){
			String message = TransferPersonValidateHelper.getValidMsg(validity);
			// The box does not wait: the method returns at once, and the answer arrives later in
			// confirmCallBack.
			plugin.getView().showConfirm(message,MessageBoxOptions.YesNo,new ConfirmCallBackListener(PERSON_CHANGE, plugin));
		}
		return validity;
	}

	/**
	 * The page is editable only when the bill status is EDIT or ADDNEW and auditstatus is "A" or
	 * "G"; every other pairing counts as view. For example, EDIT with auditstatus "B" returns
	 * true.
	 */
	public static boolean isViewStatus(IFormView view) {
		BillOperationStatus billStatus = getBillStatus(view);
		String auditStatus = (String)view.getModel().getValue("auditstatus");
		if((BillOperationStatus.EDIT.equals(billStatus) || BillOperationStatus.ADDNEW.equals(billStatus)) && ("A".equals(auditStatus) || "G".equals(auditStatus))){
			return false;
		}else{
			return true;
		}
	}

	public static boolean isAddNew(IFormView view) {
		BillOperationStatus billStatus = getBillStatus(view);
		return BillOperationStatus.ADDNEW.equals(billStatus);
	}

	public static boolean isModify(IFormView view) {
		BillOperationStatus billStatus = getBillStatus(view);
		return BillOperationStatus.ADDNEW.equals(billStatus);
	}

	/**
	 * The cast requires the view to have been opened with a BillShowParameter; other show
	 * parameters throw ClassCastException.
	 */
	public static BillOperationStatus getBillStatus(IFormView view) {
		BillShowParameter parameter = (BillShowParameter)view.getFormShowParameter();
		return parameter.getBillStatus();
	}

	/**
	 * Clears the person links, the before and after company, department, HR BU and group fields,
	 * and the before job fields. It also empties both work-role entries and refreshes their grids.
	 */
	public static void setPersonNull(AbstractBillPlugIn plugin){
		IDataModel model = plugin.getView().getModel();
		model.setValue("personfake",null);
		model.setValue("bdepemp",null);
		model.setValue("bemployee",null);
		model.setValue("bcmpemp",null);
		model.setValue("person",null);
		//组织及人员信息
		model.setValue("bcompany",null);
		model.setValue("acompany",null);
		model.setValue("badminorg",null);
		model.setValue("bcity",null);
		model.setValue("bhrbu",null);
		model.setValue("ahrbu",null);
		model.setValue("aaffiliateadminorg",null);
		model.setValue("baffiliateadminorg",null);
		model.setValue("bempgroup",null);
		model.setValue("aempgroup",null);
		//岗位职层信息
		model.setValue("bjobhrbu",null);
		model.setValue("bjob",null);
		model.setValue("bjobgrade",null);
		model.setValue("bjoblevel",null);
		model.setValue("bjobscm",null);
		model.getDataEntity(true);
		model.deleteEntryData("bworkroleentry");
		model.deleteEntryData("aworkroleentry");
		// Pushes the model changes to the client before the two entry grids are redrawn.
		plugin.getView().sendFormAction(plugin.getView());
		plugin.getView().updateView("bworkroleentry");
		plugin.getView().updateView("aworkroleentry");
	}

	/**
	 * Checks the person again before an operation, using the same strong and weak checks as
	 * checkPersonValid. A strong failure cancels with an error but keeps the person, and a weak
	 * failure cancels and asks the user.
	 */
	private void checkPersonValidBeforeOp(BeforeDoOperationEventArgs event){

		if(event.isCancel()){
			return;
		}
		FormOperate operate = (FormOperate) event.getSource();
		String skipCheck = "";
		try{
			// If reading the variable throws, the exception is logged and skipCheck stays empty,
			// so the checks run.
			skipCheck = operate.getOption().getVariableValue(OPPARAM_AFTERCONFIRM);
		}catch(Exception exception){
			logger.warn("", exception);
		}
		if ("true".equals(skipCheck)) {
			return;
		}
		long empId = this.getEmpId();
		long depempId = this.getDepEmpId();
		// Only the department-employee id is tested here; with no person chosen the operation is
		// cancelled before any query runs.
		if (0 == depempId) {
			event.setCancel(true);
			this.getView().showErrorNotification(ResManager.loadKDString("请先选择调动人", "TransferCommonPlugin_3" ,"hr-hers-formplugin"));
			return;
		}
		String billno = (String)this.getModel().getValue("billno");
		DynamicObject entrelInfo = QueryEmpentrelData.queryEmpentrelByEmp(empId);
		//离职历史数据
		DynamicObject entrelDimissionHis = PersonnelChangeServiceHelper.getQuit(empId);
		//转调信息校验，强校验阻断
		DynamicObject transferingBill =  TransferPersonValidateHelper.getTransferingBill(depempId,"hers_intratransferbill");
		String validity = TransferPersonValidateHelper.strongValidate(billno,transferingBill,entrelInfo,entrelDimissionHis);
		if(!"0".equals(validity)){
			String msg = TransferPersonValidateHelper.getValidMsg(validity);
			this.getView().showErrorNotification(msg);
			event.setCancel(true);
			return ;
		}
		//弱校验弹框询问
		DynamicObject toTransferBill =  TransferPersonValidateHelper.getToTransferBill(depempId,"hers_intratransferbill");
		validity = TransferPersonValidateHelper.normalValidate(billno,toTransferBill,entrelInfo,null);
		if(!"0".equals(validity)){
			event.setCancel(true);
			String message = TransferPersonValidateHelper.getValidMsg(validity);
			// The callback id carries the operate key, for example "operationsubmit", so that
			// answering Yes can invoke the same operation again.
			this.getView().showConfirm(message,MessageBoxOptions.YesNo,new ConfirmCallBackListener(OPERATION + operate.getOperateKey(), this));
			// The skip flag is also written to the current option, which was cancelled above.
			operate.getOption().setVariableValue(OPPARAM_AFTERCONFIRM,"true");
		}

	}

	private long getEmpId() {
		return HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("bemployee"));
	}

	private long getDepEmpId(){
		return HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("bdepemp"));
	}

	/**
	 * Returns true for exactly twelve keys: delete, invalid, modify, edit, unsubmit, the four
	 * record navigation keys, close, refresh and viewflowchart. These bypass both the inspection
	 * check and the person check.
	 */
	public static boolean donotCheck(String operateKey){
		if(	  HRStringUtils.equals(operateKey, "delete")
			||HRStringUtils.equals(operateKey, "invalid")
			||HRStringUtils.equals(operateKey, "modify")
			||HRStringUtils.equals(operateKey, "edit")
			||HRStringUtils.equals(operateKey, "unsubmit")
			||HRStringUtils.equals(operateKey, "first")
			||HRStringUtils.equals(operateKey, "previous")
			||HRStringUtils.equals(operateKey, "next")
			||HRStringUtils.equals(operateKey, "last")
			||HRStringUtils.equals(operateKey, "close")
			||HRStringUtils.equals(operateKey, "refresh")
			||HRStringUtils.equals(operateKey, "viewflowchart") ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Acts only on Yes. It removes the "operation" prefix from the callback id, so "operationsave"
	 * gives "save", and invokes that operation with a fresh option whose op_afterconfirm is
	 * "true".
	 */
	public static void invokeOpAfterConfirm(MessageBoxClosedEvent messageBoxClosedEvent,String callBackId,IFormView view){
		if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue(OPPARAM_AFTERCONFIRM, "true");
			view.invokeOperation(callBackId.replace(OPERATION,""),operateOption);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String fieldKey = event.getProperty().getName();
		if(HRStringUtils.equals(fieldKey, "aadminorg")){
			DynamicObject company = (DynamicObject)this.getModel().getValue("acompany");
			if(null == company){
				return;
			}
			ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
			List<QFilter> filters = new ArrayList<>();
			List<Long> orgIds = getOrgsByCompany(company);
			filters.add(new QFilter("id", "in", orgIds));
			showParameter.getListFilterParameter().setQFilters(filters);
		}
	}

	public static List<Long> getOrgsByCompany(DynamicObject company) {
		// The primary key is cast to Long, so the company record must have a Long primary key.
		Long companyId = (Long)company.getPkValue();
		List<Long> orgIds = new ArrayList<>();
		orgIds.add(companyId);
		// Asks the org service's getSubAdminOrgList for the single company id with argument "1"
		// and returns its list as it comes.
		return (List<Long>)HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService", "getSubAdminOrgList",new Object[]{orgIds,"1"});
	}

	static{
		// The map is filled in a local map and then wrapped read-only, so AFTER_MAP is never seen
		// half-filled.
		Map<String,String> temp = new HashMap<>();
		temp.put("position","aposition");
		temp.put("adminorg","aadminorg");
		temp.put("company","acompany");
		temp.put("job","ajob");
		temp.put("jobscm","ajobscm");
		temp.put("joblevel","ajoblevel");
		temp.put("jobgrade","ajobgrade");
		temp.put("hrbu","ajobhrbu");
		temp.put("isjobchange","isjobchange");
		AFTER_MAP = Collections.unmodifiableMap(temp);
	}

	/**
	 * Checked in propertyChanged; when true, a personfake change does not call setPersonInfo.
	 */
	private boolean dontCatchPersonChange = false;

	public static final String KEY_CURRENTPOSSTARTDATE = "currentposstartdate";
	public static final String KEY_ADMINORG = "adminorg";
	public static final String KEY_COMPANY = "company";

	/**
	 * Codes stored in inspectdurationunit; getField maps each to a Calendar field.
	 */
	private static final String WEEK = "1";
	private static final String MONTH = "2";
	private static final String DAY = "0";

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// No clears the picked person; Yes stores "0" as the check result. In both cases the
		// method returns without looking at operation callbacks.
		if(PERSON_CHANGE.equals(callBackId)){
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
				setPersonNull(this);
			}else {
				this.getPageCache().put(CACHE_KEY_PERSON_VALIDITY,"0");
			}
			return;
		}
		// Any other callback id containing the OPERATION prefix comes from
		// checkPersonValidBeforeOp and re-runs that operation on Yes.
		if(callBackId.contains(OPERATION)){
			invokeOpAfterConfirm(messageBoxClosedEvent,callBackId,this.getView());
		}
	}

	/**
	 * The effective date must fall after the start day of the current position. For a position
	 * starting on day D at any time, the limit is D+1 at 00:00, so an effective date on day D
	 * itself fails. On failure the checked date field is cleared and false is returned. A missing
	 * effective date or start date passes.
	 */
	public static boolean isEffectDateValid(IFormView view, String keyEffectDate){
		Date effectDate = (Date) view.getModel().getValue(keyEffectDate);
		if(null == effectDate){
			return true;
		}
		// The field's display name is looked up so that the message names the checked date field.
		String fieldName = view.getModel().getDataEntity(true).getDataEntityType().getProperties().get(keyEffectDate).getDisplayName().toString();
		Date currentPosStartDate = (Date)view.getModel().getValue(KEY_CURRENTPOSSTARTDATE);
		if(null != currentPosStartDate){
			Date adjustDate = adjustPosStartDate(currentPosStartDate);
			if(HRDateTimeUtils.dayBefore(effectDate,adjustDate)){
				view.showErrorNotification(fieldName + ResManager.loadKDString("应该晚于当前任职生效日期(" , "TransferCommonPlugin_4" ,"hr-hers-formplugin") + HRDateTimeUtils.formatDate(currentPosStartDate) + ResManager.loadKDString(")，请重新选择" , "TransferCommonPlugin_5" ,"hr-hers-formplugin"));
				view.getModel().setValue(keyEffectDate, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Only a tip: the user is warned, but the value is kept. A cleared date gives no tip.
	 */
	public static void isEarlyThanToday(IFormView view, String keyEffectDate){
		Date effectDate = (Date) view.getModel().getValue(keyEffectDate);
		if(null == effectDate){
			return;
		}
		String fieldName = view.getModel().getDataEntity(true).getDataEntityType().getProperties().get(keyEffectDate).getDisplayName().toString();
		// The effective date is moved forward one day before it is compared with the current time;
		// the check only shows a tip.
		if(HRDateTimeUtils.dayBefore(HRDateTimeUtils.addDay(effectDate,1), new Date())){
			view.showTipNotification(fieldName + ResManager.loadKDString("早于当前日期，请慎重选择" ,"TransferCommonPlugin_6" ,"hr-hers-formplugin"));
		}
	}

	/**
	 * Sets hour, minute and second to zero, then adds one day. For example, a start on day D at
	 * 15:30 gives day D+1 at 00:00.
	 */
	private static Date adjustPosStartDate(Date currentPosStartDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentPosStartDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	/**
	 * Fails when the inspection deadline falls before the effective date; it then shows an error,
	 * clears the deadline and returns false. A missing deadline or a missing effective date
	 * passes.
	 */
	public static boolean checkInspectDate(IFormView view,String keyEffectDate){
		Date inspectDate = (Date)view.getModel().getValue("inspectdeadline");
		if(null == inspectDate){
			return true;
		}
		Date effectDate = (Date)view.getModel().getValue(keyEffectDate);
		if(null == effectDate){
			return true;
		}
		String fieldName = view.getModel().getDataEntity(true).getDataEntityType().getProperties().get(keyEffectDate).getDisplayName().toString();
		if(HRDateTimeUtils.dayBefore(inspectDate,effectDate)){
			view.showErrorNotification(ResManager.loadKDString("考察期截止日期不可早于" ,"TransferCommonPlugin_7" ,"hr-hers-formplugin") + fieldName +ResManager.loadKDString("，请重新选择" ,"TransferCommonPlugin_8" ,"hr-hers-formplugin"));
			view.getModel().setValue("inspectdeadline", null);
			return false;
		}
		return true;
	}

	/**
	 * lastworkday is the day before the effective date: an effective date on day D gives D-1. With
	 * no effective date, lastworkday is left unchanged.
	 */
	public static void calculateLastWorkDay(IDataModel model,String keyEffectDate) {
		Date effectDate = (Date)model.getValue(keyEffectDate);
		if(null == effectDate){
			return;
		}
		Calendar result = Calendar.getInstance();
		result.setTime(effectDate);
		result.add(Calendar.DAY_OF_YEAR, -1);
		model.setValue("lastworkday", result.getTime());
	}

	/**
	 * Clears only the before company, department, leader, position and job fields; bcity and the
	 * HR BU fields other than bjobhrbu keep their values.
	 */
	public static void setBeforeTransferInfoNull(IDataModel model) {
		model.setValue("bcompany", null);
		model.setValue("badminorg", null);
		model.setValue("bleader", null);
		model.setValue("bposition", null);
		model.setValue("bjob", null);
		model.setValue("bjoblevel", null);
		model.setValue("bjobgrade", null);
		model.setValue("bjobhrbu", null);
		model.setValue("bjobscm", null);
	}

	public static long getDepartmentLeader(long departmentId) {
		// The service result is unboxed to long, so the service must return a non-null Long.
		return (Long)HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService", "getAdminOrgLeaderInfo", new Object[]{String.valueOf(departmentId)});
	}

	/**
	 * Loads only createorg and jobscm of the hbss_job record with the given id.
	 */
	public static DynamicObject getJob(long jobId) {
		HRBaseServiceHelper jobServiceHelper = new HRBaseServiceHelper("hbss_job");
		return jobServiceHelper.queryOriginalOne("createorg,jobscm",jobId);
	}

	/**
	 * The job's createorg is used as its HR BU; a null job gives 0.
	 */
	public static long getHRBUByJob(DynamicObject job) {
		if(null == job){
			return 0L;
		}
		return job.getLong("createorg");
	}
	public static long getJobscmByJob(DynamicObject job) {
		if(null == job){
			return 0L;
		}
		return job.getLong("jobscm");
	}

	/**
	 * The city comes from the org's city.id. A null org clears the city field.
	 */
	public static void setCityByOrg(IDataModel model, String keyOrg, String keyCity) {
		DynamicObject org = (DynamicObject)model.getValue(keyOrg);
		if(null == org){
			model.setValue(keyCity, null);
		}else{
			long cityId = org.getLong("city.id");
			model.setValue(keyCity, cityId);
		}
	}

	/**
	 * Fills the before fields from lastJobRel first. Values from empposorgrel then override
	 * company, department, position and job, and empposorgrel alone supplies the leader, current
	 * position start date and city. When both records are null, all before fields are cleared.
	 */
	public static void setPersonJobInfo(AbstractFormPlugin plugin, DynamicObject lastJobRel,DynamicObject empposorgrel,boolean isViewToModify){
		IFormView view = plugin.getView();
		IDataModel model = view.getModel();
		if(null == lastJobRel && null == empposorgrel){
			setBeforeTransferInfoNull(model);
			return;
		}

		// This is the target company already on the bill; the comparison at the end uses it to
		// decide whether the target department chain must be reset.
		long companyIdBeforeChange = HRDyObjectPropUtil.getId((DynamicObject) model.getValue("acompany")) ;
		long companyId = 0L;
		long departmentId = 0L;
		long jobId = 0L;

		if(null != lastJobRel){
			companyId = lastJobRel.getLong(KEY_COMPANY);
			model.setValue("bcompany", companyId == 0 ? null : companyId);
			departmentId = lastJobRel.getLong(KEY_ADMINORG);
			model.setValue("badminorg", departmentId == 0 ? null : departmentId);
			long posId = lastJobRel.getLong("position");
			model.setValue("bposition", posId == 0 ? null : posId);
			jobId = lastJobRel.getLong("job");
			model.setValue("bjob", jobId == 0 ? null : jobId);
			long jobLevelId = lastJobRel.getLong("joblevel");
			model.setValue("bjoblevel", jobLevelId == 0 ? null : jobLevelId);
			long jobGradeId = lastJobRel.getLong("jobgrade");
			model.setValue("bjobgrade", jobGradeId == 0 ? null : jobGradeId);
		}

		if(null != empposorgrel){
			companyId = empposorgrel.getLong(KEY_COMPANY);
			model.setValue("bcompany", companyId == 0 ? null : companyId);
			departmentId = empposorgrel.getLong(KEY_ADMINORG);
			model.setValue("badminorg", departmentId == 0 ? null : departmentId);
			long positionId = empposorgrel.getLong("position");
			model.setValue("bposition", positionId == 0 ? null : positionId);
			jobId = empposorgrel.getLong("job");
			// Unlike the other ids, the job id is written even when it is 0.
			model.setValue("bjob", jobId);
			if(0L != departmentId){
				Long leaderId = getDepartmentLeader(departmentId);
				model.setValue("bleader", leaderId);
			}else{
				model.setValue("bleader", null);
			}
			Date currentPosStartDate = empposorgrel.getDate("startdate");
			model.setValue(KEY_CURRENTPOSSTARTDATE, currentPosStartDate);
			// A new position start date can make the chosen transfer-out date invalid, so the date
			// is checked again here and cleared if it fails.
			isEffectDateValid(view,"ptransferoutdate");
			long workplace = empposorgrel.getLong("workplace");
			model.setValue("bcity", workplace);
		}

		// Job HR BU and job scheme are looked up from whichever job id was set last.
		DynamicObject job = getJob(jobId);
		if(null != job){
			model.setValue("bjobhrbu", getHRBUByJob(job));
			model.setValue("bjobscm", getJobscmByJob(job));
		}
		// Example: acompany id 5 and a resolved before company id 7 differ, so the target
		// department and position are cleared, unless a modify request is in progress.
		if(companyId != companyIdBeforeChange && ! isViewToModify){
			// 公司变了，清空目标公司的信息
			targetCompanyChanged(plugin);
		}
	}

	/**
	 * Clears the target department, then runs the same cascade as a department change.
	 */
	public static void targetCompanyChanged(AbstractFormPlugin plugin) {
		plugin.getView().getModel().setValue("aadminorg", null);
		targetDepartmentChanged(plugin);
	}

	/**
	 * The old position is read before it is cleared so that positionChange can use it with
	 * AFTER_MAP to handle the after job fields. ahrbu, the affiliate org and acity are then
	 * recomputed from the current aadminorg; when it is null, as after targetCompanyChanged, ahrbu
	 * and acity are cleared.
	 */
	public static void targetDepartmentChanged(AbstractFormPlugin plugin) {
		IFormView view = plugin.getView();
		IDataModel model = view.getModel();
		DynamicObject posOld = (DynamicObject)model.getValue("aposition");
		model.setValue("aposition", null);
		HRJobRelateFieldUtils.positionChange(plugin,AFTER_MAP,posOld);
		changeERManFile((DynamicObject)model.getValue("aadminorg"),model);
		setCityByOrg(model,"aadminorg", "acity");
	}


	/**
	 * Clears the target position and every after job field, then re-enables ajobhrbu so that a new
	 * job chain can be picked.
	 */
	public static void targetDeparmentChanged(IFormView view,IDataModel model){
		model.setValue("aposition", null);
		model.setValue("ajobhrbu", null);
		model.setValue("ajobscm", null);
		model.setValue("ajob", null);
		model.setValue("ajobgrade", null);
		model.setValue("ajoblevel", null);
		view.setEnable(Boolean.TRUE,"ajobhrbu");
	}


	/**
	 * Rebuilds the tranparttime entry with one row for each given relation; an empty array leaves
	 * the entry empty.
	 */
	public static void setParttimeInfo(IFormView view,DynamicObject[] parttimeEmppos){
		IDataModel model = view.getModel();
		long companyId = 0L;
		long departmentId = 0L;
		long jobId = 0;
		int count = model.getEntryRowCount("tranparttime");
		// Rows are deleted from last to first, so the indexes of the rows still to be deleted stay
		// valid.
		for(int i= count-1;i> -1;i--){
			model.deleteEntryRow("tranparttime", i);
		}
		for(DynamicObject parttime:parttimeEmppos){
			int rowIndex = model.createNewEntryRow("tranparttime");
			companyId = parttime.getLong(KEY_COMPANY);
			model.setValue("ptcompany", companyId == 0 ? null : companyId,rowIndex );
			departmentId = parttime.getLong(KEY_ADMINORG);
			model.setValue("ptadminorg", departmentId == 0 ? null : departmentId,rowIndex );
			long positionId = parttime.getLong("position");
			model.setValue("ptposition", positionId == 0 ? null : positionId,rowIndex );
			jobId = parttime.getLong("job");
			model.setValue("ptjob", jobId,rowIndex );
			if(0L != departmentId){
				Long leaderId = getDepartmentLeader(departmentId);
				model.setValue("ptleader", leaderId,rowIndex );
			}else{
				model.setValue("ptleader", null,rowIndex );
			}
			Date currentPosStartDate = parttime.getDate("startdate");
			model.setValue("ptstartdate", currentPosStartDate,rowIndex );
			long workplace = parttime.getLong("workplace");
			model.setValue("ptcity", workplace,rowIndex );
		}
	}

	/**
	 * deadline = start + duration units - 1 day. For example, a start on day 1 of month M with 3
	 * months gives day 1 of M+3, and one day back gives the last day of M+2; 2 weeks from day D
	 * gives D+13.
	 */
	public static void calculateInspectDeadline(IDataModel model,String keyStartDate){
		String durationUnit = (String) model.getValue("inspectdurationunit");
		// An empty unit becomes month and is written back, even when the duration or start date
		// check below then returns.
		if(StringUtils.isEmpty(durationUnit)){
			durationUnit = MONTH;
			model.setValue("inspectdurationunit", MONTH);	// 默认是月
		}
		int field = getField(durationUnit);
		int duration = (int) model.getValue("inspectduration");
		if(duration < 1 ){
			return;
		}
		Date startDate = (Date)model.getValue(keyStartDate);
		if(null == startDate){
			return;
		}
		Calendar result = Calendar.getInstance();
		result.setTime(startDate);
		result.add(field, duration);
		result.add(Calendar.DAY_OF_YEAR, -1);
		model.setValue("inspectdeadline", result.getTime());
	}

	/**
	 * Maps unit code "0" to days, "1" to weeks and "2" to months; any other code falls back to
	 * days.
	 */
	public static int getField(String durationUnit){
		switch(durationUnit){
			case DAY:
				return Calendar.DAY_OF_YEAR;
			case WEEK:
				return Calendar.WEEK_OF_YEAR;
			case MONTH:
				return Calendar.MONTH;
			default:
				return Calendar.DAY_OF_YEAR;
		}
	}

	/**
	 * Enables the duration, unit and deadline fields and shows the inspection fields and panel
	 * exactly when isinspection is on, making duration and deadline mandatory. When it is off,
	 * duration, unit, deadline and description are reset.
	 */
	public static void setInspection(AbstractBillPlugIn plugin){
		boolean isInspection = (boolean)plugin.getView().getModel().getValue("isinspection");
		FieldEdit duration = (FieldEdit)plugin.getControl("inspectduration");
		duration.setEnable("",isInspection,0);
		duration.setMustInput(isInspection);
		FieldEdit unit = (FieldEdit)plugin.getControl("inspectdurationunit");
		unit.setEnable("", isInspection,0);
		FieldEdit inspectdeadline = (FieldEdit)plugin.getControl("inspectdeadline");
		inspectdeadline.setEnable("", isInspection,0);
		inspectdeadline.setMustInput(isInspection);
		plugin.getView().setVisible(isInspection, new String[]{"inspectduration", "inspectduration", "inspectdeadline", "inspectdescription","flexpanelap"});
		if(! isInspection){
			plugin.getView().getModel().setValue("inspectduration", 0);
			plugin.getView().getModel().setValue("inspectdurationunit", 0);
			plugin.getView().getModel().setValue("inspectdeadline", null);
			plugin.getView().getModel().setValue("inspectdeadline", null);
			plugin.getView().getModel().setValue("inspectdescription", "");
		}
	}

	/**
	 * The label key is "lbl" + fieldName + before, for example "lbl" + "company" + "before" gives
	 * "lblcompanybefore". It shows the record's name in the current locale, falling back to the
	 * zh_CN value when that is empty; a null record shows the resource text for none.
	 */
	public static void setBeforeLabel(String fieldName,String before,DynamicObject fieldBefore,IFormView view){
		String lblKeyBeforeChange = "lbl" + fieldName + before;
		Label lblFieldBefore = (Label) view.getControl(lblKeyBeforeChange);
		if(null != fieldBefore){
			String tempName = fieldBefore.getLocaleString("name").getLocaleValue();
			if(HRStringUtils.isEmpty(tempName)){
				tempName = fieldBefore.getLocaleString("name").getLocaleValue_zh_CN();
			}
			lblFieldBefore.setText(tempName);
		}else{
			lblFieldBefore.setText(ResManager.loadKDString("无" ,"TransferCommonPlugin_9" ,"hr-hers-formplugin"));
		}
	}

	/**
	 * Uses two labels: the black one has the built key, and the green one has the same key
	 * followed by "green". A changed value is shown in the green label and an unchanged one in the
	 * black label, and the other label is blanked, so only one of them ever shows text.
	 */
	public static void setAfterLabel(String fieldName,String after,DynamicObject fieldBefore, DynamicObject fieldAfter, IFormView view) {
		String lblKeyAfterChange = "lbl"+fieldName+after;
		String lblKeyGreenAfterChange = lblKeyAfterChange+"green";
		Label lblFieldAfterBlack = (Label)view.getControl(lblKeyAfterChange);
		Label lblFieldAfterGreen = (Label)view.getControl(lblKeyGreenAfterChange);
		Label lblFieldAfter;
		if(isFieldChanged(fieldBefore,fieldAfter)){
			lblFieldAfterBlack.setText("");
			lblFieldAfter = lblFieldAfterGreen;
		}else{
			lblFieldAfterGreen.setText("");
			lblFieldAfter = lblFieldAfterBlack;
		}
		if(null != fieldAfter){
			String tempName = fieldAfter.getLocaleString("name").getLocaleValue();
			if(HRStringUtils.isEmpty(tempName)){
				tempName = fieldAfter.getLocaleString("name").getLocaleValue_zh_CN();
			}
			lblFieldAfter.setText(tempName);
		}else{
			lblFieldAfter.setText(ResManager.loadKDString("无" ,"TransferCommonPlugin_9" ,"hr-hers-formplugin"));
		}
	}

	/**
	 * Both null gives false. A null before value with a non-null after value gives true, because
	 * equals(null) is false.
	 */
	public static boolean isFieldChanged(DynamicObject fieldBefore, DynamicObject fieldAfter) {
		return (null == fieldAfter && null != fieldBefore)
				|| (null != fieldAfter && !fieldAfter.equals(fieldBefore));
	}

	public static List<QFilter> getCompanyFilter(){
		List<QFilter> filters = new ArrayList<>();
		// Excludes admin orgs whose type's standard type id is 1040.
		filters.add(new QFilter("adminorgtype.adminorgtypest.id", "!=", Long.valueOf(1040L)));
		return filters;
	}

	/**
	 * Replaces the F7 filters with the orgs that getOrgsByCompany returns for the company; with no
	 * company the list is left unfiltered.
	 */
	public static void filterDepByCom(BeforeF7SelectEvent event,DynamicObject company) {
		if(null != company){
			ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
			List<QFilter> filters = new ArrayList<>();
			long companyId = (Long)company.getPkValue();
			List<Long> orgIds = getOrgsByCompany(company);
			filters.add(new QFilter("id", "in", orgIds));
			showParameter.getListFilterParameter().setQFilters(filters);
		}
	}


	/**
	 * Without a company, the filter list is replaced by an empty one. Otherwise a chosen
	 * department takes precedence, and the position list is filtered by department alone, not by
	 * company.
	 */
	public static void filterPosition(BeforeF7SelectEvent event, DynamicObject company, DynamicObject department) {
		ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
		if (company == null) {
			showParameter.getListFilterParameter().setQFilters(new ArrayList<>());
			return;
		}
		QFilter filter;
		if (department != null) {
			filter = new QFilter(KEY_ADMINORG, "=", department.getPkValue());
		} else {
			filter = new QFilter(KEY_COMPANY, "=", company.getPkValue());
		}
		showParameter.getListFilterParameter().setFilter(filter);
	}


	/**
	 * Appends to the list's existing filters a limit to the HR orgs the permission service allows
	 * for hjms_jobscm, then rebuilds the filter parameter from that list.
	 */
	public static void filterJobBu(BeforeF7SelectEvent event) {
		ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
		List<QFilter> jobScmOrgFilters = showParameter.getListFilterParameter().getQFilters();
		List<Long> orgIds = HRPermissionServiceHelper.getPermHROrgs("YJ77I0+4B7J", "hjms_jobscm");
		jobScmOrgFilters.add(new QFilter("id", "in", orgIds));
		showParameter.setListFilterParameter(new ListFilterParameter(jobScmOrgFilters, null));
	}

	private void qrCodeOp(){
		IDataModel model = this.getModel();
		QRCode qrCode = this.getView().getControl("qrcode");
		String barCode = getBarCode(model);
		// getBarCode may have just written a new barcode; marking the model unchanged afterwards
		// keeps that write from making the page dirty.
		this.getModel().setDataChanged(false);
		qrCode.setUrl(barCode);
	}

	/**
	 * A stored barcode is returned as it is. When it is empty, the prefix is the part of billno
	 * before its first "-", for example "TR" from "TR-0001", and the next number for today is
	 * generated with that prefix and written to barcode. billno must then be non-null and contain
	 * "-".
	 */
	public static String getBarCode(IDataModel model){
		String barCode = (String)model.getValue("barcode");
		if(HRStringUtils.isEmpty(barCode)){
			String billno = (String)model.getValue("billno");
			String prefix = billno.substring(0,billno.indexOf("-"));
			barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(),prefix);
			model.setValue("barcode", barCode);
		}
		return barCode;
	}

	/**
	 * A mismatch arises only when the stored barcode was empty, since getBarCode otherwise returns
	 * it unchanged. The new value is then saved with op_afterconfirm "true", so the person checks
	 * are skipped for that save.
	 */
	public static void checkBarCode(IFormView view){
		String barcode = (String)view.getModel().getValue("barcode");
		String trueBarCode = getBarCode(view.getModel());
		if(!trueBarCode.equals(barcode)){
			view.getModel().setValue("barcode", trueBarCode);
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("op_afterconfirm", "true");
			view.invokeOperation("save",operateOption);
		}
	}

	/**
	 * With no job chosen the level list keeps its current filter; otherwise it is replaced by the
	 * job's level filter.
	 */
	public static void setLevelF7(BeforeF7SelectEvent event,DynamicObject job){
		if(job == null){
			return;
		}
		ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
		showParameter.getListFilterParameter().setFilter(HRJobRelateFieldUtils.getJobLevelFilter(job));
	}

	/**
	 * Same as setLevelF7, for the job grade list.
	 */
	public static void  filterJobGrade(BeforeF7SelectEvent event, DynamicObject job){
		if(job == null){
			return;
		}
		ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
		showParameter.getListFilterParameter().setFilter(HRJobRelateFieldUtils.getJobGradeFilter(job));
	}


	/**
	 * Passes the job scheme id to the list as the custom parameter selectedRowIds; with no scheme
	 * nothing is passed.
	 */
	public static void filterJob(BeforeF7SelectEvent event, DynamicObject jobScmDy) {
		if (jobScmDy != null){
			ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
			showParameter.setCustomParam("selectedRowIds", String.valueOf(jobScmDy.getLong("id")));
		}
	}

	/**
	 * First disables ajobscm, ajob, ajobgrade and ajoblevel. Then each is re-enabled only when the
	 * field before it in the chain has a value: ajobhrbu for ajobscm, ajobscm for ajob, and ajob
	 * for grade and level.
	 */
	public static void setJobFieldAvailability(IFormView view){
		view.setEnable(Boolean.FALSE, new String[]{"ajobscm","ajob","ajobgrade","ajoblevel"});
		if(null != view.getModel().getValue("ajobhrbu") ){
			view.setEnable(Boolean.TRUE, new String[]{"ajobscm"});
		}
		if(null != view.getModel().getValue("ajobscm")){
			view.setEnable(Boolean.TRUE, new String[]{"ajob"});
		}
		if(null != view.getModel().getValue("ajob")){
			view.setEnable(Boolean.TRUE, new String[]{"ajobgrade","ajoblevel"});
		}
	}

	public static void setLastPositionDate(IDataModel model){
		// Reads bdepemp at row index 0.
		DynamicObject depPerson = (DynamicObject)model.getValue("bdepemp",0);
		if(null == depPerson){
			return;
		}

		DynamicObject empposorgrel = getEmppos(depPerson);
		if(null != empposorgrel){
			model.setValue(KEY_CURRENTPOSSTARTDATE,empposorgrel.getDate("startdate"));
		}else{
			// With no current primary relation, the start date is set to epoch time 0, so
			// isEffectDateValid has a lower limit that almost any date passes.
			model.setValue(KEY_CURRENTPOSSTARTDATE,new Date(0));
		}
	}

	/**
	 * A new job HR BU clears the after job scheme, job, level and grade. Only ajobscm is enabled,
	 * and only when an HR BU is chosen.
	 */
	public static void jobHRBUAfterChange(IFormView view){
		Object hrbu = view.getModel().getValue("ajobhrbu");
		view.getModel().setValue("ajobscm", null);
		view.getModel().setValue("ajob", null);
		view.getModel().setValue("ajoblevel", null);
		view.getModel().setValue("ajobgrade", null);

		if(null == hrbu){
			view.setEnable(Boolean.FALSE, new String[]{"ajobscm"});
		}else{
			view.setEnable(Boolean.TRUE, new String[]{"ajobscm"});
		}
		view.setEnable(Boolean.FALSE, new String[]{"ajob"});
		view.setEnable(Boolean.FALSE, new String[]{"ajoblevel"});
		view.setEnable(Boolean.FALSE, new String[]{"ajobgrade"});
	}

	/**
	 * Asks the org service's getHRBUFromManageRelStratgy for the department's HR BU and writes its
	 * id to ahrbu. If the service gives no hrbu, ahrbu keeps its old value; a null department
	 * clears it. The service must return a map, and the affiliate org is set to the department
	 * even when that is null.
	 */
	public static void changeERManFile(DynamicObject departmentNew, IDataModel model) {
		if(departmentNew != null) {
			Map<String, Object> result = (Map) HRMServiceHelper.invokeBizService("hrmp", "haos","IHAOSService","getHRBUFromManageRelStratgy", new Object[]{departmentNew.getLong("id"),null,1010L});
			DynamicObject hrbu = (DynamicObject)result.get("hrbu");
            if (hrbu != null) {
            	model.setValue("ahrbu", hrbu.getLong("id"));
            }
		} else {
			model.setValue("ahrbu", null);
		}
		model.setValue("aaffiliateadminorg", departmentNew);
	}

	public static void setLeaderByDepartment(IDataModel model, String keyDep, String keyLeader) {
		DynamicObject departmentHBSS =  (DynamicObject)model.getValue(keyDep);
		Long leaderId = null;
		if(null != departmentHBSS){
			leaderId = getDepartmentLeader(HRDyObjectPropUtil.getId(departmentHBSS));
			// The service returns 0 when there is no leader; this is stored as an empty leader
			// field.
			if(leaderId.equals(0l)){
				leaderId = null;
			}
		}
		model.setValue(keyLeader, leaderId);
	}

	/**
	 * Adds a company filter and a department filter only for non-zero ids, so with both ids 0 the
	 * position list is left unfiltered.
	 */
	public static void filterPosition(AbstractBillPlugIn plugin, long companyId, long departmentId, String keyPosition) {
		List<QFilter> filters = new ArrayList();
		if (0L != companyId) {
			QFilter comFilter = new QFilter("company", "=", companyId);
			filters.add(comFilter);
		}

		if (0L != departmentId) {
			QFilter depFilter = new QFilter("adminorg", "=", departmentId);
			filters.add(depFilter);
		}
		BasedataEdit posTargetEdit = (BasedataEdit)plugin.getControl(keyPosition);
		posTargetEdit.setQFilters(filters);
	}

	public static String getPersonName(IDataModel model){
		DynamicObject person = (DynamicObject)model.getValue("person");
		// person must be set; a null person throws here.
		return person.getString("name");
	}

	public static void clearIfComEmpty(IDataModel model,String keyCom,String keyDep,String keyPos) {
		// When the company is empty, the department and position fields are cleared too, so that
		// they cannot point into another company.
		if(null == model.getValue(keyCom)){
			model.setValue(keyDep,null);
			model.setValue(keyPos,null);
		}
	}

	/**
	 * Same as changeERManFile(DynamicObject, IDataModel), except that a null org falls back to
	 * apcompany before the lookup.
	 */
	public static void changeERManFile(DynamicObject adminOrgNew, IFormView view) {
		if(adminOrgNew == null) {
			adminOrgNew = (DynamicObject)view.getModel().getValue("apcompany");
		}

        if(adminOrgNew != null) {
            Map<String, Object> result = (Map) HRMServiceHelper.invokeBizService("hrmp", "haos","IHAOSService","getHRBUFromManageRelStratgy", new Object[]{adminOrgNew.getLong("id"),null,1010L});
            DynamicObject hrbu = (DynamicObject)result.get("hrbu");
            if (hrbu != null) {
				view.getModel().setValue("ahrbu", hrbu.getLong("id"));
            }
        } else {
			view.getModel().setValue("ahrbu", null);
        }
		view.getModel().setValue("aaffiliateadminorg", adminOrgNew);
    }

    /**
     * Same steps as the IFormView overload, but it takes the model directly.
     */
    public static void changeERManFile(IDataModel model,DynamicObject adminOrgNew) {
        if(adminOrgNew == null) {
            adminOrgNew = (DynamicObject)model.getValue("apcompany");
        }

        if(adminOrgNew != null) {
            Map<String, Object> result = (Map) HRMServiceHelper.invokeBizService("hrmp", "haos","IHAOSService","getHRBUFromManageRelStratgy", new Object[]{adminOrgNew.getLong("id"),null,1010L});
            DynamicObject hrbu = (DynamicObject)result.get("hrbu");
            if (hrbu != null) {
                model.setValue("ahrbu", hrbu.getLong("id") );
            }
        } else {
            model.setValue("ahrbu", null);
        }
        model.setValue("aaffiliateadminorg", adminOrgNew);
    }

	public static void syncJobInfo(IDataModel model){
		// When no job change is marked, the after job fields mirror the before ones.
		if(!(boolean)model.getValue("isjobchange")){
			model.setValue("ajobhrbu", model.getValue("bjobhrbu"));
			model.setValue("ajobscm", model.getValue("bjobscm"));
			model.setValue("ajob", model.getValue("bjob"));
			model.setValue("ajobgrade", model.getValue("bjobgrade"));
			model.setValue("ajoblevel", model.getValue("bjoblevel"));
		}
	}

	public static boolean isCompanyRemained(String keyComSource,String keyComTarget,IFormView view){
		DynamicObject comSource = (DynamicObject)view.getModel().getValue(keyComSource);
		DynamicObject comTarget = (DynamicObject)view.getModel().getValue(keyComTarget);
		// Two nulls count as the same company, so both empty also clears the target and shows the
		// error.
		boolean comRemained = comSource == comTarget || null != comSource && comSource.equals(comTarget);
		if(comRemained){
			view.getModel().setValue(keyComTarget, null);
			view.showErrorNotification(ResManager.loadKDString("跨公司调动中，调动前后公司不可相同，请重新选择！" , "TransferCommonPlugin_10" ,"hr-hers-formplugin"));
		}
		return comRemained;
	}

	/**
	 * Only disables, never enables: ajob without a value disables grade and level, ajobscm without
	 * a value disables ajob, and ajobhrbu without a value disables ajobscm.
	 */
	public static void setJobFieldEnable(IFormView view){
		IDataModel model = view.getModel();
		if(null == model.getValue("ajob")){
			view.setEnable(Boolean.FALSE,new String[]{"ajobgrade"});
			view.setEnable(Boolean.FALSE,new String[]{"ajoblevel"});
		}
		if(null == model.getValue("ajobscm")){
			view.setEnable(Boolean.FALSE, new String[]{"ajob"});
		}
		if(null == model.getValue("ajobhrbu")){
			view.setEnable(Boolean.FALSE, new String[]{"ajobscm"});
		}
	}

	public static void setJobChangePanelVisibility(IFormView view){
		// The flag is true when the after job differs from the before job by HRObjectUtils.equals;
		// it is written to isjobchange and also controls whether the job change panels are shown.
		boolean isJobChange = ! HRObjectUtils.equals(view.getModel().getValue("ajob"),view.getModel().getValue("bjob"));
		view.getModel().setValue("isjobchange", isJobChange);
		view.setVisible(isJobChange, "jobchangeflex","jobchangeviewpanel");
	}

	/**
	 * Returns true, with an error, when the chosen target position matches the position of any
	 * part-time row; with no position chosen it returns false.
	 */
	public static boolean isPosParttimeConflict(String keyPos,IFormView view){
		DynamicObject pos = (DynamicObject)view.getModel().getValue(keyPos);
		if(null == pos){
			return false;
		}
		long posId = pos.getLong("id");
		DynamicObjectCollection parttimes = view.getModel().getEntryEntity("tranparttime");
		for (DynamicObject parttime : parttimes) {
			if(parttime.getLong("ptposition.id") == posId){
				view.showErrorNotification(ResManager.loadKDString("调入岗位不能和兼职岗位冲突" , "TransferCommonPlugin_12" ,"hr-hers-formplugin"));
				return true;
			}
		}
		return false;
	}

	public static void ptransferDateChange(IFormView view){
		// A failed check has already cleared ptransferoutdate, so calculateLastWorkDay then sees
		// null and leaves lastworkday unchanged.
		boolean isEffectValidated = isEffectDateValid(view,"ptransferoutdate");
		calculateLastWorkDay(view.getModel(),"ptransferoutdate");
		if(isEffectValidated){
			syncInOutDate(view);
			calculateInspectDeadline(view.getModel(),"ptransferoutdate");
			isEarlyThanToday(view,"ptransferoutdate");
		}
		// Part-time rows are reloaded only when the inspection deadline passes; if
		// ptransferoutdate was cleared, getParttimeEmppos returns nothing and the entry is
		// emptied.
		boolean isInspectValidated = checkInspectDate(view,"ptransferoutdate");
		if(isInspectValidated){
			long empId = HRDyObjectPropUtil.getId((DynamicObject)view.getModel().getValue("bemployee"));
			DynamicObject[] parttimeEmppos = getParttimeEmppos(empId,(Date)view.getModel().getValue("ptransferoutdate"));
			setParttimeInfo(view,parttimeEmppos);
		}
	}

	private static void syncInOutDate(IFormView view) {
		// Only the hers_intratransferbill form copies the transfer-out date into the transfer-in
		// date.
		if("hers_intratransferbill".equals(view.getFormShowParameter().getFormId())){
			Date date = (Date) view.getModel().getValue("ptransferoutdate");
			view.getModel().setValue("ptransferindate", date);
		}
	}
}
