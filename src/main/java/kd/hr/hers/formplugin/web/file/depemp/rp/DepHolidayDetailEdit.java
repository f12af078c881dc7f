/*
 * Before a save, fills position data through DepempHelper and copies the selected person's
 * employee number from hers_employee into the empnumber field.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.helper.depemp.DepempHelper;

public class DepHolidayDetailEdit extends HRDataBaseEdit {

	public static final String EMPNUMBER  = "empnumber"; // 工号

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// Only the save operation is handled; every other operation passes through unchanged.
		if(StringUtils.equals(operate.getOperateKey(), "save")){
			IDataModel model = this.getModel();
			DepempHelper.setDepempData(model); // 分岗信息
			// 按人员带出工号
			DynamicObject person = (DynamicObject)model.getValue("person");
			// With no person selected, empnumber keeps whatever value it already had.
			if (person != null) {
				Long personId = (Long)person.get("id");
				HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_employee");
				DynamicObject dynamicObject = helper.queryOne("empnumber",new QFilter[]{new QFilter("person","=",personId)});
				// If no employee record matches the person, empnumber is set to null.
				String empNumber = dynamicObject == null ? null : dynamicObject.getString("empnumber");
				model.setValue("empnumber", empNumber);
			}
		}
	}
}
