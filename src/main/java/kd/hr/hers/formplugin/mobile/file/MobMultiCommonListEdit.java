/*
 * Edit form plugin for one row of a mobile personnel file list, driven by the "entitymap" custom
 * parameter that flags which fields are shown, editable and required. After data binding it hides
 * and disables fields by those flags and then applies the audit status and the top hint. Any
 * operation whose key contains "save" is checked for date order and required values, and the data
 * is written inside beforeDoOperation itself. The data is added or modified depending on page
 * status and on whether an effective record exists. A successful save refreshes the ancestor views
 * and closes the page. The model's field names are cached in the page cache so binding, the
 * editability rules and date checks share one list.
 */
package kd.hr.hers.formplugin.mobile.file;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.helper.HERSPageHelper;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

public class MobMultiCommonListEdit extends AbstractMobFormPlugin {
	private static final String BTN_SAVE = "btn_save";
	//页面缓存中的字段值
	private static final String KEY_MODELFIELD = "modelfield";
	/**
	 * Operation panel, made visible only when the audit status is "A" or "G".
	 */
	private static final String FLEX_OPERATE = "flexoperate";
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Without this config map the page cannot decide visibility, so it reports an error and
		// closes before any field is touched.
		Map<String, Object> mobCnfMap =(Map<String, Object>) getView().getFormShowParameter().getCustomParam("entitymap");
		if (mobCnfMap == null) {
			getView().showErrorNotification(ResManager.loadKDString("配置方案数据有误，请重新设置", "MobMultiCommonListEdit_0", "hr-hers-formplugin", new Object[] {}));
			getView().close();
			return;
		}
		List<String> showFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldshow");
		List<String> editFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldedit");
		//表头字段隐藏
		List<String> pageShowFieldKeys = getModelFieldKeys();
		// The copy is taken before the removals below, so the disabled set starts from every model
		// field and not from the show-filtered list. Example: fields a, b, c with show [a] and
		// edit [a, b] hide b, c and the "bli", "cli" rows, and disable only c.
		List<String> pageEditFieldKeys = new ArrayList<String>(pageShowFieldKeys);
		for (String showFieldKey : showFieldKeyList) {
			pageShowFieldKeys.remove(showFieldKey);
		}
		//非编辑项设为只读
		for (String editFieldKey : editFieldKeyList) {
			pageEditFieldKeys.remove(editFieldKey);
		}
		// Each field sits in a row container whose key is the field key plus "li", which must be
		// hidden with the field.
		List<String> fieldLines = Lists.newArrayListWithCapacity(pageShowFieldKeys.size());
		for (String pageShowFieldKey : pageShowFieldKeys) {
			fieldLines.add(pageShowFieldKey+"li");
		}
		getView().setVisible(Boolean.FALSE, pageShowFieldKeys.toArray(new String[0]));
		getView().setVisible(Boolean.FALSE, fieldLines.toArray(new String[0]));
		getView().setEnable(Boolean.FALSE, pageEditFieldKeys.toArray(new String[0]));
		String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
		//页面可编辑
		setPageEditable(auditStatus);
		//设置页面顶部提示词是否显示
		setTopWordShow();
	}
	
    private void setPageEditable(String auditStatus){
        // An empty or null status leaves the field states set by afterBindData unchanged.
        if(!HRStringUtils.isEmpty(auditStatus)) {
        	switch (auditStatus) {
				case "A":
				case "G":
					getView().setVisible(Boolean.TRUE, FLEX_OPERATE);
					break;
					
				default:
					// Every model field is disabled here, including fields the config marked
					// editable.
					List<String> modelFieldKeys = getModelFieldKeys();
					getView().setEnable(Boolean.FALSE, modelFieldKeys.toArray(new String[0]));
					getView().setVisible(Boolean.FALSE, FLEX_OPERATE);
					break;
			}
        }
    }
    
    //设置顶部的提示词
    private void setTopWordShow() {
    	OperationStatus status = this.getView().getFormShowParameter().getStatus();
    	// The hint area appears only when the page was opened to add a new row.
    	if (status.equals(OperationStatus.ADDNEW)) {
    		getView().setVisible(Boolean.TRUE, "flexwords");
		} else {
			getView().setVisible(Boolean.FALSE, "flexwords");
		}
    }
    
    
    /**
     * @Description 页面缓存获取字段值
     * @return java.util.List<java.lang.String>
     */
    private List<String> getModelFieldKeys(){
		// Returns the cached list when present; otherwise it builds the list from the entity's
		// property names and caches it, so later calls on the page skip the metadata walk.
		HRPageCache pageCache = new HRPageCache(getPageCache());
		List<String> modelFieldKeys = (List<String>) pageCache.get(KEY_MODELFIELD, List.class);
		if(modelFieldKeys != null){
			return modelFieldKeys;
		}
		modelFieldKeys = new ArrayList<String>();
		DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            modelFieldKeys.add(name);
        }
		pageCache.put(KEY_MODELFIELD, modelFieldKeys);
		return modelFieldKeys;
    }
    
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String key = formOperate.getOperateKey();
		// Matches any operation key containing "save", not only an exact key.
		if (key.contains("save")) {
        	// The && short-circuits, so required fields are checked only when the dates pass, and
        	// at most one error notification is shown.
        	boolean valiDate = valiDate() && valiMusInputData();
        	boolean cancel = args.isCancel();
        	// The save button is disabled before writing and is re-enabled only after a successful
        	// operation in afterDoOperation. It stays disabled when the operation does not
        	// succeed.
        	if (valiDate && !cancel) {
        		getView().setEnable(Boolean.FALSE, BTN_SAVE);
				saveData();
			} else {
				// Cancelling stops the platform operation, so afterDoOperation sees no successful
				// save.
				args.setCancel(true);
				return;
			}
		}
	}
	
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.contains("save")) {
            boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if(success){
            	getView().setEnable(Boolean.TRUE, BTN_SAVE);
            	// Parents are refreshed before closing, while this view can still reach them.
            	updatePage();
				getView().close();
            }
        }
    }
	
	/**
	 * @Description 检查两个日期的限制规则
	 * @return boolean
	 */
	private boolean valiDate() {
		// Forms not listed here have no date rule and pass.
		boolean valiPass = true;
		String formId = getView().getFormShowParameter().getFormId();
		String preField = null;
    	String nextField = null;
    	switch (formId) {
		case "hers_mobedulist_mob":
			preField = "admissiondate";
			nextField = "gradutiondate";
			valiPass = isValiPass(preField, nextField);
			break;
		case "hers_mobempproexplist_mob":
			preField = "startdate";
			nextField = "enddate";
			valiPass = isValiPass(preField, nextField);
			break;
		case "hers_mobpercrelist_mob":
			preField = "issuedate";
			nextField = "expirationdate";
			valiPass = isValiPass(preField, nextField);
			break;
		case "hers_mobperextcerlist_mob":
			preField = "obtaintime";
			nextField = "validitytime";
			valiPass = isValiPass(preField, nextField);
			break;
		case "hers_mobperocpquallist_mob":
			preField = "registratedate";
			nextField = "enddate";
			valiPass = isValiPass(preField, nextField);
			// The second pair is checked only when the first passes, so gettime ≤ registratedate ≤
			// enddate is enforced in two steps with one error at a time.
			if (valiPass) {
				preField = "gettime";
				nextField = "registratedate";
				valiPass = isValiPass(preField, nextField);
			}
			break;
		case "hers_mobperworkextlist_mob":
			preField = "startdate";
			nextField = "enddate";
			valiPass = isValiPass(preField, nextField);
			break;
		default:
			break;
		}
		return valiPass;
	}
	
	/**
	 * @Description 检查两个日期是否符合规则
	 * @param preField
	 * @param nextField
	 * @return boolean
	 */
	private boolean isValiPass(String preField, String nextField) {
		boolean valiPass = true;
		List<String> modelFieldKeys = getModelFieldKeys();
		// A pair is skipped unless both fields exist on this form's model, so one rule set can
		// serve forms lacking a field.
		if (modelFieldKeys.contains(preField) && modelFieldKeys.contains(nextField)) {
			Date preDate = (Date) getModel().getValue(preField);
			Date nextDate = (Date) getModel().getValue(nextField);
			// Either date missing passes. Equal dates give a difference of zero and pass. A
			// negative difference is reported as the first field being later than the second.
			if (preDate != null && nextDate != null && HRDateTimeUtils.dateDiff(preDate, nextDate) < 0L) {
				FieldEdit preFieldEdit = (FieldEdit) this.getControl(preField);
				FieldEdit nextFieldEdit = (FieldEdit) this.getControl(nextField);
				String preName = preFieldEdit.getProperty().getDisplayName().getLocaleValue();
				String nextName = nextFieldEdit.getProperty().getDisplayName().getLocaleValue();
				getView().showErrorNotification(preName + ResManager.loadKDString("不能晚于", "MobMultiCommonListEdit_1", "hr-hers-formplugin", new Object[] {}) + nextName);
				valiPass = false;
			}
		}
		return valiPass;
	}

	/**
	 * @Description 是否必录数据为空
	 * @return boolean
	 */
	private boolean valiMusInputData() {
		boolean valiPass = true;
		Map<String, Object> mobCnfMap = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("entitymap");
		if (mobCnfMap == null) {
			// With no config there are no required flags, so the check passes.
			return true;
		}
		List<String> inputFieldKeyList = MobPersonFileServiceHelper.getClassifyFieldKey(mobCnfMap, "isfieldinput");
		FieldEdit fieldEdit = null;
		for (String inputFieldKey : inputFieldKeyList) {
			fieldEdit = (FieldEdit) this.getControl(inputFieldKey);
			// Required keys without a control on this form are ignored.
			if (fieldEdit == null) {
				continue;
			}
			String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();
			Object fieldObj = getModel().getValue(inputFieldKey);
			// A value counts as empty when it is null or its string form is empty. The loop stops
			// at the first empty field.
			if (fieldObj == null || HRStringUtils.isEmpty(fieldObj.toString())) {
				getView().showErrorNotification(displayName + ResManager.loadKDString("不能为空", "MobMultiCommonListEdit_2", "hr-hers-formplugin", new Object[] {}));
				valiPass = false;
				break;
			}
		}
		return valiPass;
	}

	private void saveData(){
		OperationStatus status = getView().getFormShowParameter().getStatus();
		ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
		String entityName = HERSPageHelper.getExtendFormKey(this.getView());
		//取入参人员，没有则取表单中的人员
		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		boolean containPersonKey = getModel().getDataEntityType().getProperties().containsKey("person");
		if(containPersonKey){
			if(personId == null){
				personId = ((DynamicObject)getModel().getValue("person")).getLong("id");
			}else {
				getModel().setValue("person", personId);
			}
		}
		Long bo = (Long)getModel().getValue("bo");
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter boFilter = new QFilter("bo", "=", bo);
		QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
		QFilter[] filters = {personFilter, boFilter, effectStatusFilter};
		//根据bo，人员，数据状态查询出是否有数据
		DynamicObject infoObj = serviceHelper.queryOriginalOne("id", filters);

		Map<String, Object> mobCnfMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entitymap");
		boolean isEntityCheck = (boolean)mobCnfMap.get("isentitycheck");
		//查询是否已经存在信息变更单
		Long changeBillNo = 0L;
		if (isEntityCheck) {
			changeBillNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
		}
		// The changed flag is cleared before the data is written through the transaction helper.
		getModel().setDataChanged(false);
		if(OperationStatus.ADDNEW == status){
			transactionHelper.addNewData(getModel(), entityName);
			// A null result means no change bill existed before saving. For a new row the tips
			// page is then shown without re-querying.
			if (changeBillNo == null) {
				showChangeTipsPage();
			}else {
               getView().showSuccessNotification(ResManager.loadKDString("保存成功", "MobMultiCommonListEdit_3", "hr-hers-formplugin", new Object[] {}));
			}
		}else if(OperationStatus.EDIT == status){
			// An edit with no effective record behind it is stored as new data instead of
			// modified.
			if(infoObj == null){
				transactionHelper.addNewData(getModel(), entityName);
			}else{
				transactionHelper.modifyDataByMul(getModel(), entityName);
			}
            if (isEntityCheck) {
                Long changeBillNoEdit = MobPersonFileServiceHelper.queryChangeBillNo(personId);
                // The tips page appears only when a change bill exists after saving but did not
                // before, i.e. this save created it.
                if (changeBillNo == null && changeBillNoEdit != null) {
    				showChangeTipsPage();
    			}else {
                	getView().showSuccessNotification(ResManager.loadKDString("保存成功", "MobMultiCommonListEdit_3", "hr-hers-formplugin", new Object[] {}));
    			}
            }else {
            	getView().showSuccessNotification(ResManager.loadKDString("保存成功", "MobMultiCommonListEdit_3", "hr-hers-formplugin", new Object[] {}));
            }
		}
	}
	
	/**
	 * @Description 更新父页面+我的档案
	 */
	private void updatePage(){
		// The list page and its own parent are both refreshed, and sendFormAction pushes each
		// update to the client.
		IFormView parentView = getView().getParentView();
		String parentFormId = parentView.getFormShowParameter().getFormId();
		//更新列表页面
		parentView.updateView();
		getView().sendFormAction(parentView);
		//更新上上级页面
		parentView.getParentView().updateView();
		getView().sendFormAction(parentView.getParentView());
		
		//列表页的上级页面中查找我的档案页面并刷新
		if (parentFormId.contains("list")) {
			// The walk starts at the parent itself and climbs to the first ancestor whose form id
			// contains "myfilemain". If none is found it ends at null and nothing more is
			// refreshed.
			while(parentView != null && (!parentView.getFormShowParameter().getFormId().contains("myfilemain"))){
				parentView = parentView.getParentView();
			}
			if (parentView != null) {
				parentView.updateView();
				getView().sendFormAction(parentView);
			}
		}
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// The grandparent is refreshed on every close, with or without a save, so after a
		// successful save it is updated a second time.
		IFormView grandParentView = getView().getParentView().getParentView();
		if (grandParentView != null) {
			grandParentView.updateView();
			getView().sendFormAction(grandParentView);
		}
	}
	
	/**
	 * @Description 显示变更提示页
	 */
	private void showChangeTipsPage(){
		String msg = ResManager.loadKDString("系统已为你创建信息变更申请单，记得及时去首页提交哦", "MobMultiCommonListEdit_4", "hr-hers-formplugin", new Object[] {});
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		// Floating style shows the message over the current page rather than replacing it.
		showParameter.getOpenStyle().setShowType(ShowType.Floating);
		showParameter.setFormId("hers_mobchangemsg");
		showParameter.setCustomParam("message", msg);
		getView().showForm(showParameter);
	}
}
