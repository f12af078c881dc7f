/*
 * Keeps an education edit form consistent and blocks saving incomplete data. Two certification
 * checkboxes each enable or disable one approval field, and choosing one particular school record
 * switches a free-text school field between required and cleared. afterBindData sets the starting
 * enable state from the stored checkbox values, and propertyChanged repeats that on every change.
 * beforeDoOperation cancels any operation whose key contains "save" when validate finds a checked
 * box whose approval field is empty.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 
 * 移动端-个人档案-新增和编辑界面插件
 *
 */
public class MobEduSavePlugin extends AbstractMobFormPlugin {
	private static final String FIELD_DIPLOMANAPPROVE = "diplomanapprove";
	private static final String FIELD_DEGREEAPPROVE = "degreeapprove";
	private static final String FIELD_ISAUTHENEDUCATION = "isautheneducation";
	private static final String FIELD_ISAUTHENDEGREE = "isauthendegree";
	private static final String FIELD_GRADUATESCHOOL = "graduateschool";
	private static final String FIELD_SCHOOLRECORD = "schoolrecord";
	/**
	 * Id of the school record that is handled as "other"; it is compared against the id of the
	 * selected graduate school.
	 */
	private static final long ID_OTHERSCHOOL = 127030;
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		// Both checkbox values are cast to primitive boolean, so they must be non-null; this code
		// only disables fields, and the enabled state otherwise comes from the form design.
		boolean isAuthenEducation = (boolean)getModel().getValue(FIELD_ISAUTHENEDUCATION);
		boolean isAuthenDegree = (boolean)getModel().getValue(FIELD_ISAUTHENDEGREE);

		if (!isAuthenEducation) {
			this.getView().setEnable(false, FIELD_DIPLOMANAPPROVE);
		}

		if (!isAuthenDegree) {
			this.getView().setEnable(false, FIELD_DEGREEAPPROVE);
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		
		// Matching uses contains, so any operation key that includes "save" is validated, and a
		// failed check cancels that operation.
		if (operateKey.contains("save")) {
			if (!this.validate()) {
				args.setCancel(true);
			}
		}
	}
	
	/**
	 * 数据校验
	 */
	private boolean validate() {
		boolean valiPass = true;
		
		boolean isAuthenEducation = (boolean)getModel().getValue(FIELD_ISAUTHENEDUCATION);
		if (isAuthenEducation) {
			FieldEdit fieldEdit = (FieldEdit) this.getControl(FIELD_DIPLOMANAPPROVE);
			// If the approval control is not on the form, the check is skipped and the save
			// passes.
			if(fieldEdit != null){
				String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();

				Object fieldObj = getModel().getValue(FIELD_DIPLOMANAPPROVE);
				// A value whose toString is empty counts as missing, just as null does.
				if (fieldObj == null || HRStringUtils.isEmpty(fieldObj.toString())) {
					this.getView().showErrorNotification(displayName + ResManager.loadKDString("不能为空", "MobEduSavePlugin_0", "hr-hers-formplugin", new Object[0]));
					return false;
				}
			}
		}
		
		boolean isAuthenDegree = (boolean)getModel().getValue(FIELD_ISAUTHENDEGREE);
		if (isAuthenDegree) {
			FieldEdit fieldEdit = (FieldEdit) this.getControl(FIELD_DEGREEAPPROVE);
			if(fieldEdit != null){
				String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();

				Object fieldObj = getModel().getValue(FIELD_DEGREEAPPROVE);
				if (fieldObj == null || HRStringUtils.isEmpty(fieldObj.toString())) {
					this.getView().showErrorNotification(displayName + ResManager.loadKDString("不能为空", "MobEduSavePlugin_0", "hr-hers-formplugin", new Object[0]));
					valiPass = false;
				}
			}
		}
		
		return valiPass;
	}

	/**
	 * 属性值改变联动事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		
		switch (name) {
		case FIELD_ISAUTHENEDUCATION:
			boolean isAuthenEducation = (boolean)getModel().getValue(name);
			if (isAuthenEducation) {
				this.getView().setEnable(true, FIELD_DIPLOMANAPPROVE);
			} else {
				this.getView().setEnable(false, FIELD_DIPLOMANAPPROVE);
			}
			break;
		case FIELD_ISAUTHENDEGREE:
			boolean isAuthenDegree = (boolean)getModel().getValue(name);
			if (isAuthenDegree) {
				this.getView().setEnable(true, FIELD_DEGREEAPPROVE);
			} else {
				this.getView().setEnable(false, FIELD_DEGREEAPPROVE);
			}
			break;
		case FIELD_GRADUATESCHOOL:	// 毕业院校
			//毕业院校选择“其他”，填写其他院校变为必填
			DynamicObject school = (DynamicObject)getModel().getValue(name);
			// Clearing the school leaves schoolId null, which takes the else branch.
			Long schoolId = school == null ? null : (Long)school.get("id");
			FieldEdit schoolRecordEdit = (FieldEdit)getView().getControl(FIELD_SCHOOLRECORD);
			// Choosing the "other" record enables the free-text school field and makes it
			// mandatory.
			if (schoolId != null && schoolId.longValue() == ID_OTHERSCHOOL) {
				getView().setEnable(true, FIELD_SCHOOLRECORD);
				schoolRecordEdit.setMustInput(true);
			} else {
				// Any other choice clears the free-text value before disabling it, so text typed
				// for "other" is not kept with a different school.
				getModel().setValue(FIELD_SCHOOLRECORD, null);
				getView().setEnable(false, FIELD_SCHOOLRECORD);
				schoolRecordEdit.setMustInput(false);
			}
			break;
		default:
			break;
		}
	}

}
