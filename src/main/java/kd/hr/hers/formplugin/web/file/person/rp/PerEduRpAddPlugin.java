/*
 * Guards the save of an education record added for a person. Before a save, it hands the person id
 * from the parent view to HisValidateUtil.stopWhenUnchecked together with the operation args. It
 * then rejects the save when the admission date is later than the graduation date.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.HisValidateUtil;

/**
 * @Description 教育经历编辑插件类
 */

public class PerEduRpAddPlugin extends HRDynamicFormBasePlugin {

	// 入学日期
	private static final String ADMISSIONDATE = "admissiondate";
	// 毕业日期
	private static final String GRADUTIONDATE = "gradutiondate";
	// 学制
	private static final String SCHOOLSYSTEM = "schoolsystem";

	public PerEduRpAddPlugin(){}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		if (formOperate.getOperateKey().equals("save")) {
			// 唯一性检查
			String personId = (String) getView().getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
			HisValidateUtil.stopWhenUnchecked(personId, this.getView().getEntityId(), this.getView(), args);
			verifyDate(args);
			BigDecimal currentValue=(BigDecimal) getView().getModel().getValue(SCHOOLSYSTEM);
			if(BigDecimal.ZERO.compareTo(currentValue) == 0) {
			}
		}
	}

	/**
	 * 设置学制
	 */
	private void setSchoolsystem() {
		String oldSchoolSystem = String.valueOf(getView().getModel().getValue(SCHOOLSYSTEM));
		// 如果为空，不做任何操作
		if (HRStringUtils.isEmpty(oldSchoolSystem)) {
		} else {
			Date startDate = (Date) getView().getModel().getValue(ADMISSIONDATE);
			Date endDate = (Date) getView().getModel().getValue(GRADUTIONDATE);
			// School system becomes graduation year minus admission year, floored at zero, and
			// months are ignored. Example: admission 2016 and graduation 2020 give 4, while a
			// graduation year before the admission year gives 0.
			int start = HRDateTimeUtils.getYear(startDate);
			int end = HRDateTimeUtils.getYear(endDate);
			int schoolsystem = end - start;
			if(schoolsystem < 0){
				getView().getModel().setValue(SCHOOLSYSTEM, 0);
			}else {
				getView().getModel().setValue(SCHOOLSYSTEM, schoolsystem);
			}
		}
	}

	/**
	 * 日期校验
	 * @param args
	 */
	private void verifyDate(BeforeDoOperationEventArgs args) {
		IDataModel model = getView().getModel();
		DateProp startProp = (DateProp)model.getProperty(ADMISSIONDATE);
		DateProp endProp = (DateProp)model.getProperty(GRADUTIONDATE);
		// Display names come from the field metadata in the current locale, so the message matches
		// the form's labels.
		String startDateName  = startProp.getDisplayName().getLocaleValue();
        String endDateName  = endProp.getDisplayName().getLocaleValue();
		// 获取当前开始日期值
		Date startDate = (Date)model.getValue(ADMISSIONDATE);
		Date endDate = (Date)model.getValue(GRADUTIONDATE);
		StringBuilder sb = new StringBuilder();
		// Only a strictly later admission date fails, and equal dates pass. Both dates are
		// expected to be set when saving.
		if(startDate.getTime() - endDate.getTime() > 0){
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于","PerEduRpAddPlugin_0",
                    "hr-hers-formplugin",new Object[0]));
            sb.append(endDateName);
            getView().showErrorNotification(sb.toString());
            // Cancelling the args stops the save after the error notification is shown.
            args.setCancel(true);
		}
	}
}
