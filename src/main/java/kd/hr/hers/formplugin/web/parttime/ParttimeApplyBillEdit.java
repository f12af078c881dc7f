/*
 * Drives the edit form of a part-time application bill. Field changes fill the primary-employment
 * fields from the chosen employee and derive the part-time company, admin org, city, HR business
 * unit and leader from the chosen position or admin org. Save, submit, submit-and-effect, delete
 * and discard are guarded before they run. Checks come in two tiers: a strong tier that shows an
 * error, and a normal tier whose pending-transfer check asks a yes/no question. Several flows
 * cancel the operation, show a confirm box, and let confirmCallBack re-invoke the cached operation
 * with an option that skips the checks. The page cache carries that operation key, a
 * save/submit-in-progress flag, the employee's hire date and a guard that mutes propertyChanged
 * while fields are being cleared.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.parttime.enums.ParttimeStatusEnum;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;
import kd.hr.hers.business.parttime.validator.ParttimePersonValidateHelper;

/**
 * @Description 兼职申请单表单编辑页
*/
public class ParttimeApplyBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Key of the container around the status label; setBillStatus shows it only when auditstatus
     * has a value.
     */
    private static final String FLEX_STATUS="flexstatus";

    /**
     * Key of the image control for the first superior's head picture in the read-only person
     * panel.
     */
    private static final String IMG_SUPHEAD="imgsuphead";

    /**
     * Key of the image control for the second superior's head picture, hidden when no second
     * superior name is found.
     */
    private static final String IMG_SUPHEAD_SECOND="imgsuphead1";

    /**
     * Key of the superior container, hidden as a whole when no first superior name is found.
     */
    private static final String FLEX_SUPERIOR="flexsuperior";

	private static Log logger=LogFactory.getLog(ParttimeApplyBillEdit.class);

    // 自定义按钮标识
    private static final String BAR_UNSUBMIT = "bar_unsubmit";
    private static final String BAR_DISCARD = "bar_discard";
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BAR_SUBMIT ="bar_submit";
    private static final String BAR_SUBMITEFFECT ="bar_submiteffect";
    private static final String BAR_REFRESH = "bar_refresh";

    // 回调标识
    private static final String CALLBACK_VALITRANSFERING = "valitransfering";
    /**
     * Confirm id handled in confirmCallBack: No closes the page while a save/submit is in
     * progress, or clears aposition otherwise; Yes re-runs the cached operation with checks
     * skipped.
     */
    private static final String CALLBACK_PARTTIMESAVE = "parttimesave";
    /**
     * Confirm id of the submit-and-effect prompt built in beforeDoOperation; only a Yes answer
     * re-invokes submiteffect.
     */
    private static final String CALLBACK_SUBMITEFFECT = "part_time_submit_effect";

    // 缓存key值
    private static final String CACHE_OPERATEKEY = "operatekey";
    /**
     * Holds "1" while a save, submit or submit-and-effect is passing its checks and "0" otherwise;
     * confirmCallBack reads it to choose between re-running the operation and clearing the form.
     */
    private static final String CACHE_ISSAVESUBMITOP = "issavesubmitop";

    private static final String OP_SUBMITEFFECT="submiteffect";
    private static final String OP_INVALID = "invalid";

    /**
     * Confirm id raised by checkPrimaryEmppos when the stored primary employment differs from the
     * employee's current one.
     */
    private static final String CALLBACK_PRIMARYEMPPOSORGREL = "primaryempposorgrel";

    // operation参数key
    private static final String OPTION_RESETDEMEMP = "resetdememp";
    /**
     * Set to "1" on operations re-invoked from a confirm callback; beforeDoOperation then skips
     * every check and lets the operation run.
     */
    private static final String OPTION_NO_VALIDATE = "novalidate";

    /**
     * Cache key of the employee's hire date, stored as the string form of its epoch milliseconds
     * so it can be parsed back with Long.parseLong.
     */
    private static final String CACHE_STARTDATE = "startdate";
    /**
     * Cache key of the guard that setParttimeInfoNull sets to "1" while it writes nulls, and back
     * to "0" when done.
     */
    private static final String CACHE_ISSETINFONULL = "issetinfonull";

    /**
     * Set when aposition changes. positionChange then writes aadminorg, and that aadminorg change
     * uses up this flag instead of calling adminorgChange, which would clear aposition again. It is
     * reset once positionChange returns, also when it wrote no new aadminorg.
     */
    private boolean positionPropertyChange=false;  //是否由兼职岗位变化触发，在行政组织变化中使用。

    /**
     * Tracks which of primaryemployee, partperson and primarydepemp have fired a change in the
     * current round. Every value is "1", so the map size counts distinct fields;
     * clearPersonFlagMap empties it once all three are present.
     */
    private Map<String,String>  personFlagMap=new HashMap<>();

    /**
     * 注册兼职岗位的f7过滤监听
     *
     * @param e
     */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//添加监听
		    BasedataEdit ppositionF7 = (BasedataEdit) this.getView().getControl("aposition");
		    // The listener is this plugin, so opening the aposition lookup calls beforeF7Select,
		    // which applies filterPosition.
		    ppositionF7.addBeforeF7SelectListener(this);
	}

    /**
     * 给兼职岗位字段设置过滤条件
     */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // 兼职岗位过滤
        if (HRStringUtils.equals(fieldKey, "aposition")) {
            filterPosition(evt);
        }

	}

    /**
     * 加载数据之后，初始化兼职人员信息
     * @param e
     */
	@Override
	public void afterLoadData (EventObject e) {
		// Copies the applicant into partperson; that setValue fires propertyChanged for partperson
		// like a user edit.
		setPersonInfoEdit ();
	}

	@Override
	public void afterBindData (EventObject e) {
		super.afterBindData(e);
		// 查看或编辑提交后生效状态显示申请人信息
       showPersonInfo ();
       setBillStatus (getView());
       setBarCode();
       // Reset last, because setBarCode may write a new barcode and setPersonInfoEdit writes
       // partperson; without it, merely opening the bill would count as an unsaved change.
       getModel().setDataChanged(false);
	}

    /**
    * 监听需要业务逻辑的字段
    * @param e
    */
   @Override
    public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeDataArray = e.getChangeSet();
	 	// While setParttimeInfoNull runs, each of its setValue calls would re-enter this method,
	 	// for example a null partperson calling setParttimeInfoNull again; the "1" guard stops
	 	// every such cascade.
	 	String isSetInfoNull = getPageCache().get(CACHE_ISSETINFONULL);
		if (!HRStringUtils.isEmpty(isSetInfoNull) && HRStringUtils.equals(isSetInfoNull,"1")) {
			return;
		}
		switch (propertyName) {
			case "primaryemployee":
				// Marks primaryemployee as changed so the partperson and primarydepemp cases know
				// whether to clear themselves when the employee is now empty.
				personFlagMap.put(propertyName,"1");
				if(changeDataArray[0].getNewValue()==null){
					return;
				}
				Set<String> validateItemsPrimary = new HashSet<>();
				validateItemsPrimary.add("quit");
				validateItemsPrimary.add("transfering");
				// Of this set, the strong tier runs only "quit"; a failure shows an error and
				// clears every primary field. On a pass the normal tier runs "transfering", which
				// may show a yes/no confirm instead of an error.
				boolean strongValidatePrimary = billStrongValidate(validateItemsPrimary);
				if (!strongValidatePrimary) {
					setParttimeInfoNull();
				} else {
					billNormalValidate(validateItemsPrimary);
				}
				break;
			case "partperson":
				personFlagMap.put(propertyName,"1");
				DynamicObject person = (DynamicObject) changeDataArray[0].getNewValue();
				String isSetEmployeeForPart = personFlagMap.get("primaryemployee");
				// If primaryemployee changed in this round and is now empty, partperson is cleared
				// as well and the method returns before clearPersonFlagMap. That setValue
				// re-enters this case with a null value.
				if(HRStringUtils.equals(isSetEmployeeForPart,"1")){
					Object primaryEmployee = this.getModel().getValue("primaryemployee");
					if(primaryEmployee==null){
						this.getModel().setValue("partperson",null);
						return;
					}
				}
				// Clearing the part-time person empties every primary-employment field too, since
				// they all describe that person's main job.
				if(person==null){
					setParttimeInfoNull();
				}
				clearPersonFlagMap();
				break;
			case "primarydepemp":
				personFlagMap.put(propertyName,"1");
				// Same rule as for partperson: a primary department-employee with no primary
				// employee is cleared instead of being used.
				String isSetEmployee = personFlagMap.get("primaryemployee");
				if(HRStringUtils.equals(isSetEmployee,"1")){
					Object primaryEmployee = this.getModel().getValue("primaryemployee");
					if(primaryEmployee==null){
						this.getModel().setValue("primarydepemp",null);
						return;
					}
				}
				DynamicObject depPerson = (DynamicObject) changeDataArray[0].getNewValue();
				// Fills company, admin org, position, job, city, labour status and HR data from
				// the employee's current employment; a null value clears all of them instead.
				setPersonFieldsValue(depPerson);
				clearPersonFlagMap();
				break;
			case "position":
				// Only warns when the primary position equals the chosen part-time position;
				// nothing is cleared, and posAdminorgValidate blocks the save later.
				positionValidate ();
				break;
			case "aadminorg":
				if(positionPropertyChange){
					positionPropertyChange=false;
				}else {
				    adminorgChange(changeDataArray[0]);
				}
				break;
			case "aposition":
				positionPropertyChange=true;
				// Checks run only for a newly chosen position; clearing it skips them. The strong
				// tier here runs "transfer" and "parttimesame", and the normal tier runs nothing
				// from this set.
				if (changeDataArray[0].getNewValue() != null) {
					Set<String> validateItemsPos = new HashSet<>();
					validateItemsPos.add("transfer");
					validateItemsPos.add("parttimesame");
					validateItemsPos.add("parttiming");
					boolean strongValidatePos = billStrongValidate(validateItemsPos);
					if (strongValidatePos) {
						billNormalValidate(validateItemsPos);
					}
				}
				// Runs even when the new value is null, in which case positionChange writes
				// nothing; setAdminorgLeader then refreshes the leader from whatever aadminorg now
				// holds.
				this.positionChange();
				positionPropertyChange=false;
				setAdminorgLeader();
				break;
			case "effectdate":
				//兼职开始日期校验
				if(changeDataArray[0].getNewValue()==null){
					return;
				}
				Date effectDate = (Date)this.getModel().getValue(propertyName);
        		// Today is truncated to midnight by formatting to a day string and parsing it
        		// back, so the later comparison looks at days only. If parsing fails, the error is
        		// logged and the full current time is kept.
        		Date now =new Date();
				String formatNow = HRDateTimeUtils.format(now, "yyyy-MM-dd");
				try {
					 now = HRDateTimeUtils.parseDate(formatNow, "yyyy-MM-dd");
				}catch (ParseException parseException){
					logger.error(parseException);
				}

				// The hire date is normally cached by setPersonFieldsValue; when the cache is
				// empty it is read from the employee's employment relation and cached for later
				// edits and for beforeDoOperation.
				String startDateTime = getPageCache().get("startdate");
				if (HRStringUtils.isEmpty(startDateTime)) {
					long employeeId= HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("primaryemployee"));
					DynamicObject empentrel = ParttimeServiceHelper.getEmpentrel(employeeId);
					if (empentrel != null) {
						Date startDate = empentrel.getDate("startdate");
						startDateTime = String.valueOf(startDate.getTime());
						getPageCache().put("startdate", startDateTime);
					}
				}
				if(!HRStringUtils.isEmpty(startDateTime)){
					// A true result from dayAfter(hire date, effect date) rejects the entry. For
					// example, an effect date one day before the hire date shows the error with
					// the formatted hire date appended and clears effectdate.
					boolean isafter=HRDateTimeUtils.dayAfter(new Date(Long.parseLong(startDateTime)), effectDate);
					if(isafter){
						String startDate = HRDateTimeUtils.format(new Date(Long.parseLong(startDateTime)), "yyyy-MM-dd");
						this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u5f00\u59cb\u65e5\u671f\u4e0d\u53ef\u65e9\u4e8e\u5165\u804c\u65e5\u671f(", "ParttimeApplyBillEdit_0",
							"hr-hers-formplugin",new Object[0])+ startDate+")");
						// Setting effectdate to null re-enters this method, which returns at the
						// null check above without further messages.
						this.getModel().setValue("effectdate",null);
						return;
					}
				}
				//兼职生效日期小于当前日期提示校验
				boolean isafter=HRDateTimeUtils.dayAfter(now, effectDate);
				if(isafter){
					this.getView().showTipNotification(ResManager.loadKDString("\u517c\u804c\u5f00\u59cb\u65e5\u671f\u65e9\u4e8e\u5f53\u524d\u65e5\u671f\uff0c\u8bf7\u518d\u6b21\u786e\u8ba4", "ParttimeApplyBillEdit_1",
							"hr-hers-formplugin",new Object[0]));
				}
			default:
				break;
		}
	}

   /**
    * Called only from the partperson and primarydepemp cases, so the three-key state is reached
    * only after both of those have fired following primaryemployee; one last empty-employee check
    * then clears the form.
    */
   private void clearPersonFlagMap(){
	// primaryemployee、partperson、primarydepemp三个字段都已变化后，清空标记并在主任职人员为空时清空相关字段
	if(personFlagMap.size()==3){
		personFlagMap.clear();
		Object primaryEmployee = this.getModel().getValue("primaryemployee");
		if(primaryEmployee==null){
			setParttimeInfoNull();
		}
	}
}
    /**
     * 操作执行前的校验
     * @param args
     */
	@Override
	public void beforeDoOperation (BeforeDoOperationEventArgs args) {
        super.beforeDoOperation (args);
        // The operation key and its option come from the FormOperate, so re-invoked operations are
        // recognised by the options set in confirmCallBack.
        FormOperate formOperate = (FormOperate)args.getSource ();
        // 按钮标识
        String operateKey = formOperate.getOperateKey ();
        // 参数设置
        OperateOption option = formOperate.getOption ();
        String errorMsg = "";
        IFormView view = this.getView ();
        // 获取兼职申请单
        Long billId = (Long)this.getModel ().getValue ("id");
        // Single-bill id list for the delete and discard checks; they query the stored audit
        // status of this bill.
        List<Long> ids = Collections.singletonList (billId);
        switch (operateKey){
            case "save":
			case "submit":
			case OP_SUBMITEFFECT:
                // Cached so a confirm callback can re-invoke the same operation after the user
                // answers.
                this.getPageCache().put("operatekey", operateKey);
                // Re-invocations carry novalidate "1": all checks are skipped, and the flag goes
                // to "0" so a later No in a callback is not treated as an interrupted save.
                if (HRStringUtils.equals(option.getVariableValue(OPTION_NO_VALIDATE, "0")
                    , "1")) {
                    this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
                    break;
                }
                this.getPageCache().put(CACHE_ISSAVESUBMITOP, "1");
                // 校验是否存在人员主任职信息变更
				if (!HRStringUtils.equals(option.getVariableValue(OPTION_RESETDEMEMP, "0")
						, "1")) {
					OperationStatus status = this.getView().getFormShowParameter().getStatus();
					if (status.getValue() != OperationStatus.ADDNEW.getValue()) {
						boolean isChange = this.checkPrimaryEmppos();
						if (isChange) {
							this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
							args.setCancel(true);
							this.getPageCache().remove("operatekey");
							return;
						}
					}
				}

				//兼职职位和兼职岗位均为空时，保存和提交均不允许
				DynamicObject job = (DynamicObject)this.getModel().getValue("bjob");
				DynamicObject position = (DynamicObject)this.getModel().getValue("aposition");
				if(job==null && position==null){
					this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
					this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u517c\u804c\u5c97\u4f4d", "ParttimeApplyBillEdit_2",
							"hr-hers-formplugin",new Object[0]));
					args.setCancel(true);
					this.getPageCache().remove("operatekey");
					return ;
				}

				//兼职岗位、行政组织与主任职相同校验
				boolean isPass = this.posAdminorgValidate();
				if(!isPass){
					this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
					args.setCancel(true);
					this.getPageCache().remove("operatekey");
					return;
				}

				//校验兼职开始日期是否早于入职日期
				String startDateTime = getPageCache().get("startdate");
				if (HRStringUtils.isEmpty(startDateTime)) {
					long employeeId= HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue("primaryemployee"));
					DynamicObject empentrel = ParttimeServiceHelper.getEmpentrel(employeeId);
					if (empentrel != null) {
						Date startDate = empentrel.getDate("startdate");
						startDateTime = String.valueOf(startDate.getTime());
						getPageCache().put("startdate", startDateTime);
					}
				}
				if(!HRStringUtils.isEmpty(startDateTime)){
					Date effectDate = (Date)this.getModel().getValue("effectdate");
					// An empty start date has nothing to compare, as in the field edit.
					boolean isafter=effectDate != null && HRDateTimeUtils.dayAfter(new Date(Long.parseLong(startDateTime)), effectDate);
					if(isafter){
						String startDate = HRDateTimeUtils.format(new Date(Long.parseLong(startDateTime)), "yyyy-MM-dd");
						this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u5f00\u59cb\u65e5\u671f\u4e0d\u53ef\u65e9\u4e8e\u5165\u804c\u65e5\u671f(", "ParttimeApplyBillEdit_0",
								"hr-hers-formplugin",new Object[0])+ startDate+")");
						this.getModel().setValue("effectdate",null);
						this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
						args.setCancel(true);
						this.getPageCache().remove("operatekey");
						return ;
					}
				}

                // 提交或生效操作需要进行数据校验
                Set<String> validateItems = new HashSet<>();
                // Strong tier: quit, transfer, parttimesame. Normal tier: transfering.
                // billStrongValidate and billNormalValidate each pick their own items from this
                // one set.
                validateItems.add("quit");
                validateItems.add("transfer");
                validateItems.add("parttimesame");
                validateItems.add("transfering");
                validateItems.add("parttiming");
                // 强校验
                boolean validate = this.billStrongValidate(validateItems);
                // 弱校验
                if (validate) {
                    validate = this.billNormalValidate(validateItems);
                } else {
                    this.getPageCache().remove("operatekey");
                    this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
                }
                // A normal-tier failure means the transfering yes/no confirm is open. The
                // operation key and flag "1" are left in the cache so a Yes in the
                // CALLBACK_VALITRANSFERING branch can re-run the operation.
                if (!validate) {
                    args.setCancel(true);
                    return;
                }else{
					//提交并生效前先弹出确认提示，确认后再执行操作
					if(operateKey.equals(OP_SUBMITEFFECT)){
						ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
								CALLBACK_SUBMITEFFECT, this);
						String personName = ((DynamicObject) this.getModel().getValue("partperson")).getString ("name");
						String personNumber = ((DynamicObject) this.getModel().getValue("partperson")).getString ("number");
						String effectdate= HRDateTimeUtils.getTrancateDateFromDate(this.getModel().getDataEntity().getDate("effectdate"));
						String department= Optional.ofNullable((DynamicObject) this.getModel().getValue("aadminorg"))
								.map(d->d.getString("name")).orElse("");
						// Falls back to the bjob name when no part-time position is set; the
						// job-or-position check above ensures one of them exists.
						String aPositionName=Optional.ofNullable((DynamicObject)this.getModel().getValue("aposition"))
								.map(d->d.getString("name")).orElseGet(()->((DynamicObject)this.getModel ().getValue("bjob")).getString ("name"));
						StringBuilder msgDetails=new StringBuilder();
						msgDetails.append(personName).append('(').append(personNumber).append(')')
								.append(ResManager.loadKDString("\u5c06\u5728","ParttimeApplyBillEdit_20",
										"hr-hers-formplugin",new Object[0]))
								.append(effectdate).append(ResManager.loadKDString("\u517c\u804c\u5230","ParttimeApplyBillEdit_21",
										"hr-hers-formplugin",new Object[0])).append(department)
								.append('-').append(aPositionName).append(
								ResManager.loadKDString("\u8bf7\u518d\u6b21\u786e\u8ba4\uff01","ParttimeApplyBillEdit_22",
										"hr-hers-formplugin",new Object[0]));
						this.getView().showConfirm(
								ResManager.loadKDString("\u63d0\u4ea4\u5e76\u751f\u6548\u5355\u636e\u63d0\u9192","ParttimeApplyBillEdit_23",
										"hr-hers-formplugin",new Object[0]), msgDetails.toString(),
								MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
						// The flag is reset and the key dropped because the re-invocation carries
						// novalidate and does not need them.
						this.getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
						this.getPageCache().remove("operatekey");
						args.setCancel(true);
						return;
					}
				}
                break;
            case "delete":
                errorMsg = ResManager.loadKDString("\u6682\u5b58\u7684\u5355\u636e\u624d\u80fd\u5220\u9664\uff0c\u8bf7\u5148\u64a4\u9500\u81f3\u6682\u5b58\u72b6\u6001\u518d\u884c\u5220\u9664\u64cd\u4f5c",
                        "ParttimeApplyBillEdit_17", "hr-hers-formplugin",new Object[0]);
                // Cancels the delete when the stored bill's auditstatus is anything but "A"; the
                // check also shows the error message.
                boolean checkResultDelete = this.deleteAndDiscardCheck(view, ids,
                        "hers_parttimeapplybill", errorMsg);
                args.setCancel(checkResultDelete);
                break;
            case "discard":
                errorMsg = ResManager.loadKDString("\u6682\u5b58\u7684\u5355\u636e\u624d\u80fd\u5e9f\u5f03\uff0c\u8bf7\u5148\u64a4\u9500\u81f3\u6682\u5b58\u72b6\u6001\u518d\u884c\u5e9f\u5f03\u64cd\u4f5c",
                        "ParttimeApplyBillEdit_19", "hr-hers-formplugin",new Object[0]);
                // Same status rule as delete, with the discard message.
                boolean checkResultDisPard = this.deleteAndDiscardCheck(view, ids,
                        "hers_parttimeapplybill", errorMsg);
                args.setCancel(checkResultDisPard);
                break;
            default:
                break;
        }
	}

    /**
     *操作后刷新，注意执行顺序
     * @param afterDoOperationEventArgs
     */
	@Override
	public void afterDoOperation (AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation (afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey ();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult ();
        if (operationResult != null && operationResult.isSuccess ()) {
            switch (operateKey) {
                case "save":
                    // The cases fall through on purpose. A successful save switches to view, then
                    // sets the status label and refreshes; submit and submiteffect set the status
                    // label and refresh; invalid and unsubmit only refresh.
                    this.getView().setStatus(OperationStatus.VIEW);
				case "submit":
                case OP_SUBMITEFFECT:
                    setBillStatus (this.getView());
                case OP_INVALID:
				case "unsubmit":
				  //重新加载该页面
                this.getView().invokeOperation("refresh");
                default:
                    break;
            }
        }

	}

	/**
     * 自定义弹窗回调
     *
     * @param messageBoxClosedEvent
     */
 	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId ();
		// Read once here; the branches below use it to tell a callback raised during a save/submit
		// flow from one raised by a field edit.
		String isSaveSubmitOp = getPageCache().get(CACHE_ISSAVESUBMITOP);

        switch (callBackId) {
            case CALLBACK_VALITRANSFERING:
                // No during a field edit clears the primary employment just chosen; No during a
                // save/submit only drops the pending operation, keeping the form as it is.
                if (HRStringUtils.equals(String.valueOf(MessageBoxResult.No)
                    , messageBoxClosedEvent.getResultValue())) {
                    if (!HRStringUtils.equals(isSaveSubmitOp,"1")) {
                        setParttimeInfoNull();
                    } else {
                        getPageCache().put(CACHE_ISSAVESUBMITOP, "0");
                        getPageCache().remove(CACHE_OPERATEKEY);
                    }
                }else if (HRStringUtils.equals(String.valueOf(MessageBoxResult.Yes)
                    , messageBoxClosedEvent.getResultValue())) {
                	// Only "parttiming" is passed, which billNormalValidate does not keep, so
                	// billValidate gets an empty set and returns true. The cached operation is
                	// then re-run with novalidate "1". Yes after a field edit keeps the values and
                	// does nothing.
                	if (HRStringUtils.equals(isSaveSubmitOp,"1")) {
						Set<String> validateItemsPrimary = new HashSet<>();
						validateItemsPrimary.add("parttiming");
						boolean normalValidate = this.billNormalValidate(validateItemsPrimary);
						if (normalValidate) {
							String operateKey = getPageCache().get(CACHE_OPERATEKEY);
							if (!HRStringUtils.isEmpty(operateKey)) {
								OperateOption option = OperateOption.create();
								option.setVariableValue(OPTION_NO_VALIDATE, "1");
								this.getView().invokeOperation(operateKey, option);
							}
						}
					}
                }
                break;
            case CALLBACK_PARTTIMESAVE:
                if (HRStringUtils.equals(String.valueOf(MessageBoxResult.No)
                    , messageBoxClosedEvent.getResultValue())) {
                	// No during a save/submit closes the page without the unsaved-data prompt; No
                	// after a field edit clears aposition.
                	if (HRStringUtils.equals(isSaveSubmitOp, "1")) {
						this.getModel().setDataChanged(false);
						this.getView().close();
					} else {
                    	this.getModel().setValue("aposition", null);
					}
                }else {

                    // Any answer other than No, during a save/submit, re-runs the cached operation
                    // with all checks skipped.
                    if (HRStringUtils.equals(isSaveSubmitOp,"1")) {
						String operateKey = getPageCache().get(CACHE_OPERATEKEY);
						if (!HRStringUtils.isEmpty(operateKey)) {
							OperateOption option = OperateOption.create();
							option.setVariableValue(OPTION_NO_VALIDATE, "1");
							this.getView().invokeOperation(operateKey, option);
						}
					}

                }
                break;
            case CALLBACK_PRIMARYEMPPOSORGREL:
                if (HRStringUtils.equals(String.valueOf(MessageBoxResult.No)
                    , messageBoxClosedEvent.getResultValue())) {
                    // Refusing the new primary employment closes the form without the
                    // unsaved-changes prompt.
                    this.getModel().setDataChanged(false);
                    this.getView().close();
                } else {
                    // The depemp id of the current employment was cached by checkPrimaryEmppos;
                    // zero means no current record, so nothing is replaced.
                    long newDepempId = Long.parseLong(this.getPageCache().get("changedepemp"));
                    if (newDepempId == 0) {
                        return;
                    }
                    // This fires the primarydepemp case of propertyChanged, which reloads company,
                    // admin org, position, job, city and labour data; the archive query below
                    // fills the remaining ids.
                    this.getModel().setValue("primarydepemp", newDepempId);
                    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
                            "hers_ermanfile");

                    QFilter filter = new QFilter("depemp", "=", newDepempId);
                    QFilter[] filters = {filter};
                    // The employee archive linked to the new depemp supplies employee,
                    // company-employee, HR org, affiliated admin org, group and dependency ids.
                    DynamicObject erFile = hrBaseServiceHelper.queryOne("id,vid,person.id,"
                            + "person.name,person.number,person.headsculpture,employee.id,depemp"
                            + ".id,cmpemp.id,empposrel,org.id,affiliateadminorg.id,empgroup.id,"
                            + "dependency.id,dependencytype.id", filters);
                    if (erFile == null) {
                        this.getView().showErrorNotification(ResManager.loadKDString(
                                "\u4e0d\u5b58\u5728\u8be5\u4eba\u5458\u7684\u4eba\u5458\u6863\u6848", "ParttimeApplyBillEdit_3",
                                "hr-hers-formplugin", new Object[0]));
                        return;
                    }
                    this.getModel().setValue("primaryemployee", erFile.getLong("employee.id"));
                    this.getModel().setValue("primarycmpemp", erFile.getLong("cmpemp.id"));
                    // The part-time company-employee is set to the same id as the primary one.
                    this.getModel().setValue("acmpemp", erFile.getLong("cmpemp.id"));
                    this.getModel().setValue("primaryhrbu", erFile.getLong("org.id"));
                    this.getModel().setValue("primarydepemp", erFile.getLong("depemp.id"));
                    this.getModel()
                        .setValue("primaryaftadminorg", erFile.getLong("affiliateadminorg.id"));
                    this.getModel().setValue("primaryempgroup", erFile.getLong("empgroup.id"));
                    this.getModel().setValue("dependency", erFile.getLong("dependency.id"));
                    this.getModel().setValue("dependencytype", erFile.getLong("dependencytype.id"));
                    // Re-run with resetdememp "1" so checkPrimaryEmppos is skipped; every other
                    // check runs again against the refreshed fields.
                    String operateKey = getPageCache().get(CACHE_OPERATEKEY);
                    if (!HRStringUtils.isEmpty(operateKey)) {
                        OperateOption option = OperateOption.create();
                        option.setVariableValue(OPTION_RESETDEMEMP, "1");
                        this.getView().invokeOperation(operateKey, option);
                    }
                }
                break;
			case CALLBACK_SUBMITEFFECT:
				// Only Yes re-invokes submiteffect; the first attempt was already cancelled, so
				// any other answer leaves the bill as it was.
				if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
					OperateOption option = OperateOption.create();
					option.setVariableValue(OPTION_NO_VALIDATE, "1");
					this.getView().invokeOperation(OP_SUBMITEFFECT, option);
				}
			default:
                break;
        }

	}

    /**
     * 根据申请人设置兼职人员及行政组织负责人
     */
    private void setPersonInfoEdit() {
        // The applicant in person becomes the part-time person, and the admin-org leader is
        // refreshed. The data-changed flag is reset so this automatic fill does not mark the form
        // dirty.
        DynamicObject person = (DynamicObject) this.getModel().getValue("person");
        if (person != null) {
            Long personId = person.getLong("id");
            this.getModel().setValue("partperson", personId);
            this.setAdminorgLeader();
			this.getModel().setDataChanged(false);
        }
    }

    /**
     * 申请人信息展示，直接反映在查看和编辑页
     */
    private void  showPersonInfo() {
        // The read-only person panel is filled only outside new or edit mode, or when the bill is
        // no longer in status "A"; see isViewStatus.
        boolean isViewStatus=isViewStatus ();
        if(isViewStatus){
            // 人员信息
            DynamicObject employee = (DynamicObject) this.getModel().getValue("primaryemployee");
            DynamicObject person = (DynamicObject) this.getModel().getValue("person");
            Long personId = HRDyObjectPropUtil.getId(person);
            Long employeeId = HRDyObjectPropUtil.getId(employee);
            // When the employee has no current employment record, an invalid one is used so the
            // panel can still show data.
            DynamicObject empposorgrel = ParttimeServiceHelper.getEmpposorgrel(employeeId);
            if (empposorgrel == null) {
                empposorgrel = ParttimeServiceHelper.getEmpposorgrelInvalid(employeeId);
            }
            Long empposId = HRDyObjectPropUtil.getId(empposorgrel);// 人员任职信息
            // The top-info map uses upper-case keys such as PERSONNAME and POSITIONNAME; a null
            // map leaves the panel untouched.
            Map<String, Object> infoMap = HersDataFactory.getPersonDataInstance()
                .queryPersonalFileTopInfo(empposId);
            if (infoMap != null) {
                String personName = (String)infoMap.get("PERSONNAME");
                String personGender = (String)infoMap.get("PERSONGENDER");
                String positionName = (String)infoMap.get("POSITIONNAME");
                String jobName = (String)infoMap.get("JOBNAME");
                String adminOrgName = (String)infoMap.get("ADMINORGNAME");
                String labortypeName = (String)infoMap.get("LABORTYPENAME");
                String empNumber = (String)infoMap.get("PERSONNUM");
                String personHeadImage = (String)infoMap.get("PERSONHEADIMAGE");
                //性别
                getView().setVisible(Boolean.FALSE, new String[] {"imagemale"});
                getView().setVisible(Boolean.FALSE, new String[] {"imagefemale"});
                Label labelPersonaName = (Label)this.getView().getControl("lblpername");
                labelPersonaName.setText(personName);
                if ("1".equals(personGender)) {
                    getView().setVisible(Boolean.TRUE, new String[] {"imagemale"});
                } else if ("2".equals(personGender)) {
                    getView().setVisible(Boolean.TRUE, new String[] {"imagefemale"});
                }
                //岗位
                Label lblPosition = (Label)this.getView().getControl("lblposition");
                // Shows the position name, else the job name, else a placeholder text.
                if (!HRStringUtils.isEmpty(positionName)) {
                    lblPosition.setText(positionName);
                } else if (HRStringUtils.isEmpty(positionName) && !HRStringUtils.isEmpty(jobName)) {
                    lblPosition.setText(jobName);
                } else {
                    lblPosition.setText(
                        ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f", "ParttimeApplyBillEdit_4",
                            "hr-hers-formplugin", new Object[0]));
                }
                //行政组织
                Label lblDepartment = (Label)this.getView().getControl("lbldepartment");
                if (!HRStringUtils.isEmpty(adminOrgName)) {
                    lblDepartment.setText(adminOrgName);
                } else {
                    lblDepartment.setText(
                        ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f", "ParttimeApplyBillEdit_4",
                            "hr-hers-formplugin", new Object[0]));
                }
                //用工类型
                Label lblLabortype = (Label)this.getView().getControl("lbllabortype");
                // An empty labour type shows a fixed default text instead of the placeholder used
                // by the other labels.
                if (!HRStringUtils.isEmpty(labortypeName)) {
                    lblLabortype.setText(labortypeName);
                } else {
                    lblLabortype.setText(
                        ResManager.loadKDString("\u6b63\u5f0f\u5458\u5de5", "ParttimeApplyBillEdit_6",
                            "hr-hers-formplugin", new Object[0]));
                }

                //用工关系
                Label lblLaborstatus = (Label)this.getView().getControl("lbllaborstatus");
				Object value = this.getModel().getValue("blaborrelstatus");
				// Labour status and company come from the bill's own fields, not from the info
				// map; an empty field hides its label.
				if(null != value){
					String localeValue = ((DynamicObject) this.getModel ().getValue ("blaborrelstatus")).getLocaleString("name")
							.getLocaleValue();
					lblLaborstatus.setText(localeValue);
				}else{
					this.getView().setVisible(Boolean.FALSE, new String[] {"lbllaborstatus"});
				}
                //所属公司
				Label lblCompany = (Label)getView().getControl("lblcompany");
				Object companyObj = this.getModel().getValue("company");
				if(null != companyObj){
					String localeValue = ((DynamicObject) this.getModel ().getValue ("company")).getLocaleString("name")
							.getLocaleValue();
					lblCompany.setText(localeValue);
				}else{
					this.getView().setVisible(Boolean.FALSE, new String[] {"lblcompany"});
				}

                //上级
                Label lblSuperior = (Label)this.getView().getControl("lblleadername");
				Label lblSuperiorSecond = (Label)this.getView().getControl("lblleadername1");
				Image imgSupHead = (Image)this.getView().getControl(IMG_SUPHEAD);
				Image imgSupHeadSecond = (Image)this.getView().getControl(IMG_SUPHEAD_SECOND);

				List<Long> leaderIds = null;
				// The service returns a map keyed by id, each value a list of superior person ids;
				// only the first entry is read, and its first two ids become the first and second
				// superior.
				Map<Long, List<Long>> leaders = (Map<Long, List<Long>>)HRMServiceHelper.invokeBizService("hrmp",
					"hbss", "IHBSSService",
					"getSuperiorByAdministrativeReport", new Object[]{personId, null, empposId});
				if (!leaders.isEmpty()) {
					Set<Map.Entry<Long, List<Long>>> entries = leaders.entrySet();
					Map.Entry<Long, List<Long>> next = entries.iterator().next();
					leaderIds = next.getValue();
				}
				logger.info("parttime bill, get superiorIds = "+ leaderIds);
				String superiorName = null;
				String superiorNameSecond = null;
				String headSculpture = null;
				String headSculptureSecond = null;
				if (null != leaderIds && !leaders.isEmpty()) {
					Long leader = leaderIds.get(0);

					DynamicObject leaderDy = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture", leader);
					if (leaderDy != null) {
						superiorName = leaderDy.getString("name");
						headSculpture = leaderDy.getString("headsculpture");
					}
					if (leaderIds.size() >1 ) {

						Long leaderSecond = leaderIds.get(1);
						DynamicObject leaderDySecond = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture", leaderSecond);
						if (leaderDySecond != null) {
							superiorNameSecond = leaderDySecond.getString("name");
							headSculptureSecond = leaderDySecond.getString("headsculpture");
						}
					}

				}
				// The second superior is hidden entirely when no name was found; with a name but
				// no head picture, the image URL is still set and the image is then hidden.
				if (!HRStringUtils.isEmpty(superiorNameSecond)) {
					lblSuperiorSecond.setText(superiorNameSecond);
					imgSupHeadSecond.setUrl(HRImageUrlUtil.getImageFullUrl(headSculptureSecond));
					if (HRStringUtils.isEmpty(headSculptureSecond)) {
						getView().setVisible(Boolean.FALSE, new String[] {IMG_SUPHEAD_SECOND});
					}
				}else{
					getView().setVisible(Boolean.FALSE, new String[] {"lblleadername1"});
					getView().setVisible(Boolean.FALSE, new String[] {IMG_SUPHEAD_SECOND});
				}

				if (!HRStringUtils.isEmpty(superiorName)) {
					lblSuperior.setText(superiorName);
					imgSupHead.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
					if (HRStringUtils.isEmpty(headSculpture)) {
						getView().setVisible(Boolean.FALSE, new String[] {IMG_SUPHEAD});
					}
				}else {
					// Without a first superior, the tag label text is replaced and the whole
					// superior container is hidden.
					Label lblSupTag = (Label)this.getView().getControl("lblsuptag");
					lblSupTag.setText(
						ResManager.loadKDString("\u76f4\u63a5\u4e0a\u7ea7\uff1a\u6682\u65e0\u4fe1\u606f","ParttimeApplyBillEdit_7",
					"hr-hers-formplugin", new Object[0]));
					getView().setVisible(Boolean.FALSE, new String[] {FLEX_SUPERIOR});
				}

                //工号
                Label lblEmpNumber = (Label)this.getView().getControl("lblpernumber");
                if (!HRStringUtils.isEmpty(empNumber)) {
                    lblEmpNumber.setText(empNumber);
                } else {
                    lblEmpNumber.setText(
                        ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f", "ParttimeApplyBillEdit_4",
                            "hr-hers-formplugin", new Object[0]));
                }
                //人员头像
                Image imgPersonHead = (Image)this.getView().getControl("imghead");
                if (!HRStringUtils.isEmpty(personHeadImage)) {
                    imgPersonHead.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
                }else {
                    // A built-in default portrait is shown when the person has no head picture.
                    imgPersonHead.setUrl("/images/pc/emotion/default_person_82_82.png");
                }

            }
        }
    }
    /**
     * 有审核状态时展示单据状态label，否则隐藏
     *
     * @param view
     */
    private void setBillStatus (IFormView view) {
        IDataModel model = view.getModel();
        // auditstatus is passed to ParttimeStatusEnum.valueOf, so it must match an enum constant
        // name exactly or valueOf throws IllegalArgumentException.
        String auditStatus = (String) model.getValue("auditstatus");
        if (HRStringUtils.isEmpty(auditStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {FLEX_STATUS});
            return;
        }
        this.getView().setVisible(Boolean.TRUE, new String[] {FLEX_STATUS});
        // A label definition is built in code, styled by the enum constant's handle method, and
        // then pushed to the view to replace lblpartstatus.
        LabelAp statusLabel =
            new HRLabelAp.Builder("lblpartstatus").setFontSize(14).build ();
        ParttimeStatusEnum.valueOf(auditStatus).handle(view, model, statusLabel);
        view.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * 是否是查看或者已提交状态
     */
    private boolean isViewStatus() {
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Returns false only in ADDNEW or EDIT mode with auditstatus "A"; every other combination,
        // including EDIT on a submitted bill, counts as view.
        BillOperationStatus status = formShowParameter.getBillStatus();
        String auditStatus = (String) this.getModel().getValue("auditstatus");
        if (BillOperationStatus.ADDNEW.equals(status) || BillOperationStatus.EDIT.equals(status)) {
            if (auditStatus.equals("A")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 修改申请行政组织，联动变更其他行政组织字段
     * @param changeData 行政组织改变数据
     */
    private void adminorgChange(ChangeData changeData) {
        // aposition is cleared first because the position list is filtered by aadminorg. Clearing
        // it fires the aposition case, whose positionChange writes nothing for a null value.
        DynamicObject  adminorg= (DynamicObject)changeData.getNewValue();
        this.getModel().setValue("aposition", null);
        if (adminorg == null) {
            this.getModel().setValue("acity", null);
            this.getModel().setValue("acompany", null);
            this.getModel().setValue("affiliateadminorg", null);
            this.getModel().setValue("hrbu", null);
            this.getModel().setValue("aadminorgleader", null);
            return;
        }
        // A zero id from an empty city or company reference is stored as null.
        long cityId = HRDyObjectPropUtil.getId((DynamicObject)adminorg.get("city"));
        this.getModel().setValue("acity", cityId != 0 ? cityId : null);
        long companyId = HRDyObjectPropUtil.getId((DynamicObject)adminorg.get("company"));
        this.getModel().setValue("acompany", companyId != 0 ? companyId : null);
        long adminorgId = HRDyObjectPropUtil.getId(adminorg);
        this.getModel().setValue("affiliateadminorg", adminorgId != 0 ? adminorgId : null);

        // The HR business unit comes from the admin org via a remote service; its "hrbu" entry may
        // be null, in which case hrbu and empgroup keep their old values.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService",
				"getHRBUFromManageRelStratgy", new Object[]{adminorgId,null,1010L});
        DynamicObject hrbu = (DynamicObject) result.get("hrbu");
                if (hrbu != null) {
                    long hrbuId = hrbu.getLong("id");
                    this.getModel().setValue("hrbu", hrbuId);
                    // 业务单位与主任职一致时同步任职组
                    this.setEmpgroup(hrbuId);
                }

        this.setAdminorgLeader();
    }

    /**
     * 设置行政组织领导
     */
    private void setAdminorgLeader() {
        // Without an admin org the leader field is left as it is; this method never clears it in
        // that case.
        DynamicObject adminorg = (DynamicObject)this.getModel().getValue("aadminorg");
        if (adminorg == null) {
            return;
        }
        // The service returns the leader's person id; null or 0 clears the leader name, otherwise
        // the name is read from hers_person.
        Long leader = (Long)HRMServiceHelper.invokeBizService("hrmp", "haos",
            "IHAOSService", "getAdminOrgLeaderInfo",
            new Object[] {adminorg.getPkValue().toString()});
        if (leader != null && leader != 0) {
            DynamicObject leaderDy = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name", leader);
            this.getModel().setValue("aadminorgleader", leaderDy.getString("name"));
        } else {
            this.getModel().setValue("aadminorgleader", null);
        }
    }

    /**
     * 根据兼职岗位带出公司、行政组织、业务单位和城市
     */
    private void positionChange() {
        // Nothing changes when aposition is empty. The HR business unit is resolved before
        // aadminorg is written. Writing aadminorg fires its change, which positionPropertyChange
        // absorbs.
        DynamicObject positionObject = (DynamicObject)this.getModel().getValue("aposition");
        if (positionObject != null) {

            long companyId = HRDyObjectPropUtil.getId(positionObject.getDynamicObject("company"));
            long adminorgId = HRDyObjectPropUtil.getId(positionObject.getDynamicObject("adminorg"));
            //行政组织联动变更HR业务单位
			Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "haos", "IHAOSService",
					"getHRBUFromManageRelStratgy", new Object[]{adminorgId,null,1010L});
			DynamicObject hrbu = (DynamicObject) result.get("hrbu");
                    if (hrbu != null) {
                        long hrbuId = hrbu.getLong("id");
                        this.getModel().setValue("hrbu", hrbuId);
                        // 业务单位与主任职一致时同步任职组
                        this.setEmpgroup(hrbuId);
                    }

            this.getModel().setValue("acompany", companyId);
            this.getModel().setValue("aadminorg", adminorgId);
            this.getModel().setValue("affiliateadminorg", adminorgId);
            // Read back from the model because only the id was written; the loaded admin org
            // supplies the city.
            DynamicObject adminorg = (DynamicObject)this.getModel().getValue("aadminorg");
            long cityId = HRDyObjectPropUtil.getId((DynamicObject)adminorg.get("city"));
            this.getModel().setValue("acity", cityId != 0 ? cityId : null);
        }
    }

    /**
     * Copies the primary employment group only when the part-time HR unit equals the primary one.
     * For example, hrbu 100 and primaryhrbu 100 copy primaryempgroup into empgroup; hrbu 100 and
     * primaryhrbu 200 leave empgroup untouched.
     */
    private void setEmpgroup(long hrbuId) {
        long primaryHrbu = HRDyObjectPropUtil
            .getId((DynamicObject)this.getModel().getValue("primaryhrbu"));
        if (hrbuId == primaryHrbu) {
            long primaryEmpgroupId = HRDyObjectPropUtil
                .getId((DynamicObject)this.getModel().getValue("primaryempgroup"));
            this.getModel().setValue("empgroup", primaryEmpgroupId);
        }
    }

    /**
     * 过滤兼职岗位，去除主任职岗位，只显示所填写的兼职行政组织下的岗位
     * @param evt 控件f7选择之前事件对象
     */
    private void filterPosition(BeforeF7SelectEvent evt) {
        // Excludes the primary position and restricts the list to positions of aadminorg; when
        // neither field is set, the list gets an empty filter list.
        DynamicObject primaryPosition = (DynamicObject)this.getModel().getValue("position");
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        List<QFilter> filters = new ArrayList<>();
        if (primaryPosition != null) {
            filters.add(new QFilter("id", "!=", primaryPosition.getPkValue()));
        }
        DynamicObject adminorg = (DynamicObject)this.getModel().getValue("aadminorg");
        if (adminorg != null) {
            filters.add(new QFilter("adminorg", "=", adminorg.getPkValue()));
        }
        showParameter.getListFilterParameter().setQFilters(filters);
    }

    /**
     * 设置部分字段（人员相关）的值（主任职所在公司,行政组织，岗位，职位，工作地点等字段）
     *
     * @param depPerson 选择的主任职人员
     */
    private void setPersonFieldsValue(DynamicObject depPerson) {
        // A null person and an employee with no current employment record both clear every primary
        // field.
        if (depPerson == null) {
            setParttimeInfoNull();
            return;
        }
        long employeeId = HRDyObjectPropUtil.getId(depPerson.getDynamicObject("employee"));
        IDataModel model = this.getModel();
        DynamicObject empposorgrel = ParttimeServiceHelper.getEmpposorgrel(employeeId);
        if (empposorgrel == null) {
            setParttimeInfoNull();
            return;
        }
        // Each id field uses the same rule: 0 means no reference and is stored as null.
        Long companyId = (Long)empposorgrel.get("company");
        model.setValue("company", companyId != 0 ? companyId : null);
        Long adminorgId = (Long)empposorgrel.get("adminorg");
        model.setValue("adminorg", adminorgId != 0 ? adminorgId : null);
        Long positionId = (Long)empposorgrel.get("position");
        model.setValue("position", positionId != 0 ? positionId : null);
        Long jobId = (Long)empposorgrel.get("job");
        model.setValue("job", jobId != 0 ? jobId : null);
        model.setValue("bjob", jobId != 0 ? jobId : null);
        // 主任职无职位时兼职岗位必填
        if(jobId != 0){
            isSetRequired(false);
        }else{
            isSetRequired(true);
        }

        DynamicObject job = getJob(jobId);
        if (job != null) {
            Long jobScmId = (Long)job.get("jobscm");
            model.setValue("bjobscm", jobScmId != 0 ? jobScmId : null);
        }
        Long workplaceId = (Long)empposorgrel.get("workplace");
        model.setValue("primarycity", workplaceId != 0 ? workplaceId : null);

        DynamicObject empentrel = ParttimeServiceHelper.getEmpentrel(employeeId);
        if (empentrel != null) {
            Date startDate = empentrel.getDate("startdate");
            // Caches the hire date in epoch milliseconds for the effect-date checks; without an
            // employment relation the cache entry is removed.
            getPageCache().put("startdate", String.valueOf(startDate.getTime()));
            Long laborreltype = (Long)empentrel.get("laborreltype");
            model.setValue("blaborreltype", laborreltype != 0 ? laborreltype : null);
            Long laborrelstatus = (Long)empentrel.get("laborrelstatus");
            model.setValue("blaborrelstatus", laborrelstatus != 0 ? laborrelstatus : null);
        } else {
            getPageCache().remove("startdate");
            model.setValue("blaborreltype", null);
            model.setValue("blaborrelstatus", null);
        }

        // The department-employee primary key locates the primary employee archive, which supplies
        // HR org, affiliated admin org and employment group.
        Long depempId = (Long)depPerson.getPkValue();
        DynamicObject erManFile = ParttimeServiceHelper.getPrimaryErManFile(depempId);
        if (erManFile != null) {
            long orgId = erManFile.getLong("org");
            long affiliateAdminorgId = erManFile.getLong("affiliateadminorg");
            long empGroupId = erManFile.getLong("empgroup");
            model.setValue("primaryhrbu", orgId);
            model.setValue("primaryaftadminorg", affiliateAdminorgId);
            model.setValue("primaryempgroup", empGroupId);
        }
    }

    /**
     * 主任职为空，相关字段设置为null
     */
    private void setParttimeInfoNull() {
        // The guard is set before any setValue, so the property changes fired below are ignored by
        // propertyChanged; it goes back to "0" only after the last field is cleared.
        getPageCache().put("issetinfonull", "1");
        getPageCache().remove("startdate");
        IDataModel model = this.getModel();
		// partperson and person are cleared together with the primary fields, so the form returns
		// to an empty applicant.
		model.setValue("partperson", null);
        model.setValue("company", null);
        model.setValue("adminorg", null);
        model.setValue("position", null);
        model.setValue("job", null);
        model.setValue("bjob", null);
        model.setValue("bjobscm", null);
        model.setValue("primarycity", null);
        model.setValue("blaborreltype", null);
        model.setValue("blaborrelstatus", null);
        model.setValue("primarydepemp", null);
        model.setValue("primarycmpemp", null);
        model.setValue("primaryemployee", null);
        model.setValue("person", null);
        model.setValue("primaryhrbu", null);
        model.setValue("primaryaftadminorg", null);
        model.setValue("primaryempgroup", null);
		getPageCache().put("issetinfonull", "0");
	}

    /**
     * 生成barCode
     */
    private void setBarCode() {
        // Generated only when barcode is empty. The prefix is billno up to the first '-' (char
        // code 45); for example, "AB-0001" gives prefix "AB", and the next number for today is
        // generated from it.
        String barCode = (String)this.getModel().getValue("barcode");
        if (HRStringUtils.isEmpty(barCode)) {
            String billno = (String)this.getModel().getValue("billno");
            String prefix = billno.substring(0, billno.indexOf(45));
            barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), prefix);
            this.getModel().setValue("barcode", barCode);
        }
    }

    /**
     * 获取职位
     * @param jobId 职位id
     * @return 职位dy
     */
    private DynamicObject getJob(Long jobId) {
        // Loads only the jobscm field of the job, which is all setPersonFieldsValue needs.
        HRBaseServiceHelper jobServiceHelper = new HRBaseServiceHelper("hbss_job");
        return jobServiceHelper.queryOriginalOne("jobscm", jobId);
    }

    /**
     * 兼职岗位不可与主任职岗位相同
     */
    private void positionValidate() {
        // Warning only; the same comparison blocks saving in posAdminorgValidate.
        DynamicObject position = (DynamicObject)this.getModel().getValue("position");
        DynamicObject aPosition = (DynamicObject)this.getModel().getValue("aposition");
        if (position != null && aPosition != null) {
            if (HRDyObjectPropUtil.getId(position) == HRDyObjectPropUtil.getId(aPosition)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u5c97\u4f4d\u4e0e\u4e3b\u4efb\u804c\u5c97\u4f4d\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9",
                    "ParttimeApplyBillEdit_8", "hr-hers-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Positions are compared when both are set. Otherwise the part-time admin org must differ from
     * the primary one, and two empty org fields pass.
     */
    private boolean posAdminorgValidate() {
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        DynamicObject aPosition = (DynamicObject) this.getModel().getValue("aposition");
        if (position != null && aPosition != null) {
            if (HRDyObjectPropUtil.getId(position) == HRDyObjectPropUtil.getId(aPosition)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u5c97\u4f4d\u4e0e\u4e3b\u4efb\u804c\u5c97\u4f4d\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9",
                        "ParttimeApplyBillEdit_8", "hr-hers-formplugin", new Object[0]));
                return false;
            }
        }else{
			DynamicObject adminorg = (DynamicObject) this.getModel().getValue("adminorg");
			DynamicObject aAdminorg = (DynamicObject) this.getModel().getValue("aadminorg");
			if (adminorg != null && aAdminorg != null) {
				if (HRDyObjectPropUtil.getId(adminorg) == HRDyObjectPropUtil.getId(aAdminorg)) {
					this.getView().showErrorNotification(ResManager.loadKDString("\u517c\u804c\u90e8\u95e8\u4e0e\u4e3b\u4efb\u804c\u90e8\u95e8\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9",
							"ParttimeApplyBillEdit_9", "hr-hers-formplugin", new Object[0]));
					return false;
				}
			}
		}
        return true;

    }

    /**
     * 申请单强校验
     */
    private boolean billStrongValidate(Set<String> validateItems) {
        // Keeps only the strong items from the given set; an empty result passes in billValidate.
        Set<String> strongValidateItems = new HashSet<>();
        if (validateItems.contains("quit")) {
            strongValidateItems.add("quit");
        }
        if (validateItems.contains("transfer")) {
            strongValidateItems.add("transfer");
        }
        if (validateItems.contains("parttimesame")) {
            strongValidateItems.add("parttimesame");
        }
        return this.billValidate(strongValidateItems);
    }

    /**
     * 申请单弱校验
     */
    private boolean billNormalValidate(Set<String> validateItems) {
        // Keeps only "transfering"; any other item is dropped here.
        Set<String> normalValidateItems = new HashSet<>();
        if (validateItems.contains("transfering")) {
            normalValidateItems.add("transfering");
        }
        return this.billValidate(normalValidateItems);
    }

    /**
     * 单据校验
     */
    private boolean billValidate(Set<String> validateItems) {
        // An empty set passes immediately, for example when the callback asks only for
        // "parttiming".
        if (validateItems.isEmpty()) {
            return true;
        }
        DynamicObject employee = (DynamicObject)this.getModel().getValue("primaryemployee");
        // No primary employee fails without a message.
        if (employee == null) {
            return false;
        }
        long employeeId = (Long)employee.getPkValue();
        String personName = employee.getLocaleString("person.name").getLocaleValue();
        long positionId = HRDyObjectPropUtil
            .getId((DynamicObject)this.getModel().getValue("aposition"));
        long jobId = HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("bjob"));
        long adminorgId = HRDyObjectPropUtil.getId((DynamicObject)this.getModel().getValue("aadminorg"));
        String billno = (String)this.getModel().getValue("billno");
        // Each helper returns "0" on success. Checks run in the order quit, transfer,
        // parttimesame, transfering, and the first failure stops with its message.
        if (validateItems.contains("quit")) {
            String valiResult = ParttimePersonValidateHelper.quitValidate(employeeId);
            if (!HRStringUtils.equals(valiResult, "0")) {
                String errorMsg = ParttimePersonValidateHelper.getValidateMsg(personName,
                    valiResult);
                this.getView().showErrorNotification(errorMsg);
                return false;
            }
        }
        if (validateItems.contains("transfer")) {
            String valiResult = ParttimePersonValidateHelper
                .transferValidate(employeeId, positionId, jobId, adminorgId);
            if (!HRStringUtils.equals(valiResult, "0")) {
                String errorMsg = ParttimePersonValidateHelper.getValidateMsg(personName,
                    valiResult);
                this.getView().showErrorNotification(errorMsg);
                return false;
            }
        }
        if (validateItems.contains("parttimesame")) {
            String valiResult = ParttimePersonValidateHelper
                .parttimeValidate(billno, employeeId, positionId, jobId, adminorgId);
            if (!HRStringUtils.equals(valiResult, "0")) {
                String errorMsg = ParttimePersonValidateHelper.getValidateMsg(personName,
                    valiResult);
                this.getView().showErrorNotification(errorMsg);
                return false;
            }
        }
        // Unlike the others, a pending transfer opens a yes/no confirm with the
        // CALLBACK_VALITRANSFERING id and returns false, so the caller's operation waits for the
        // answer.
        if (validateItems.contains("transfering")) {
            String valiResult = ParttimePersonValidateHelper.transferingValidate(employeeId);
            if (!HRStringUtils.equals(valiResult, "0")) {
                String errorMsg = ParttimePersonValidateHelper.getValidateMsg(personName,
                    valiResult);
                ConfirmCallBackListener callBack = new ConfirmCallBackListener(
                        CALLBACK_VALITRANSFERING);
                this.getView().showConfirm(errorMsg, MessageBoxOptions.YesNo, callBack);
                return false;
            }
        }
        return true;
    }

    /**
     * 兼职申请单保存时人员信息变更校验
     * @return 是否有变化
     */
    private boolean checkPrimaryEmppos() {
        // A true result cancels the operation. An empty primary admin org returns true without a
        // message.
        DynamicObject adminorg = (DynamicObject)this.getModel().getValue("adminorg");
        if (adminorg == null) {
            return true;
        }
        // 对比单据上的主任职信息与申请人最新任职信息，有变化则提示
        DynamicObject job = (DynamicObject)this.getModel().getValue("job");
        DynamicObject position = (DynamicObject)this.getModel().getValue("position");
        long adminorgId = HRDyObjectPropUtil.getId(adminorg);
        long jobId = HRDyObjectPropUtil.getId(job);
        long positionId = HRDyObjectPropUtil.getId(position);
        long employeeId = HRDyObjectPropUtil
            .getId((DynamicObject)this.getModel().getValue("primaryemployee"));
        //离职校验
        String valiResult = ParttimePersonValidateHelper.quitedValidate(employeeId);
        if (!HRStringUtils.equals(valiResult, "0")) {
            String errorMsg = ParttimePersonValidateHelper.getValidateMsg("", valiResult);
            this.getView().showErrorNotification(errorMsg);
            return true;
        }
        DynamicObject empposDy = ParttimeServiceHelper.getEmpposorgrel(employeeId);
        // 确认后替换主任职信息时使用
        long depempId = empposDy.getLong("depemp");
        // Cached before the comparison so the CALLBACK_PRIMARYEMPPOSORGREL Yes branch can load the
        // current department-employee.
        getPageCache().put("changedepemp", String.valueOf(depempId));
        ConfirmCallBackListener callBack;
        // The position is compared first, then job and admin org; any difference shows the same
        // yes/no confirm and returns true.
        long primaryPosId = (Long)empposDy.get("position");
        if (primaryPosId != positionId) {
            callBack = new ConfirmCallBackListener(
                    CALLBACK_PRIMARYEMPPOSORGREL);
            this.getView().showConfirm(ResManager.loadKDString(
                "\u4e3b\u4efb\u804c\u4fe1\u606f\u5df2\u53d1\u751f\u53d8\u5316\uff0c\u662f\u5426\u7ee7\u7eed\u53d1\u8d77\u517c\u804c\u7533\u8bf7\uff1f", "ParttimeApplyBillEdit_11",
                "hr-hers-formplugin", new Object[0]), MessageBoxOptions.YesNo, callBack);
            return true;
        }
        long primaryJobId = (Long)empposDy.get("job");
        long primaryAdminorgId = (Long)empposDy.get("adminorg");
        if (primaryJobId != jobId || primaryAdminorgId != adminorgId) {
            callBack = new ConfirmCallBackListener(
                CALLBACK_PRIMARYEMPPOSORGREL);
            this.getView().showConfirm(ResManager.loadKDString(
                "\u4e3b\u4efb\u804c\u4fe1\u606f\u5df2\u53d1\u751f\u53d8\u5316\uff0c\u662f\u5426\u7ee7\u7eed\u53d1\u8d77\u517c\u804c\u7533\u8bf7\uff1f", "ParttimeApplyBillEdit_11",
                "hr-hers-formplugin", new Object[0]), MessageBoxOptions.YesNo, callBack);
            return true;
        }
        return false;
    }

    /**
     * Drives the mandatory flag of the part-time position control; called from
     * setPersonFieldsValue according to whether the primary job exists.
     */
    private void isSetRequired(Boolean required){
        FieldEdit control = (FieldEdit) this.getView().getControl("aposition");
        control.setMustInput(required);
    }

    /**
     * Returns true, after showing errorMsg, when any bill with the given ids has an auditstatus
     * other than "A"; no match returns false.
     */
    public boolean deleteAndDiscardCheck(IFormView view, List<Long> ids, String entity, String errorMsg) {
        AtomicBoolean checkResult = new AtomicBoolean(false);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
        QFilter filter = new QFilter("id", "in", ids);
        QFilter[] filters = {filter};
        DynamicObject[] signBills = hrBaseServiceHelper.query("auditstatus", filters);
        Arrays.stream(signBills).parallel().filter(bill -> !HRStringUtils.equals(bill.getString("auditstatus"), "A")).findAny().ifPresent(bill -> {
            view.showErrorNotification(errorMsg);
            checkResult.set(true);
        });
        return checkResult.get();
    }

    /**
     * Returns true, after showing errorMsg, when any bill with the given ids is in status "C" and
     * has an eventeffectdate.
     */
    public boolean unSubmitCheck(IFormView view, List<Long> ids, String entity, String errorMsg) {
        AtomicBoolean checkResult = new AtomicBoolean(false);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
        QFilter filter = new QFilter("id", "in", ids);
        QFilter[] filters = {filter};
        DynamicObject[] signBills = hrBaseServiceHelper.query("auditstatus,eventeffectdate", filters);
        Arrays.stream(signBills).parallel().filter(bill -> {
            boolean isAuditPass = HRStringUtils.equals(bill.getString("auditstatus"), "C");
            boolean isEffect = null != bill.getDate("eventeffectdate");
            return isAuditPass && isEffect;
        }).findAny().ifPresent(bill -> {
            view.showErrorNotification(errorMsg);
            checkResult.set(true);
        });
        return checkResult.get();
    }
}
