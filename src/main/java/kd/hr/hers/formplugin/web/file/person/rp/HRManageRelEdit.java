/*
 * Computes, on save, the whole-month span between the start and end time fields and writes it into
 * the length field before the save goes on.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 管理关系编辑类
 */

public class HRManageRelEdit extends HRDataBaseEdit {

	public static final String STARTTIME = "starttime";
	public static final String ENDTIME = "endtime";
	public static final int INT_TWELVE = 12;
	public static final String LENGTH = "length";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args){
		super.beforeDoOperation(args);
		// Only the save operation is handled; every other operate key passes through untouched
		// once the base class has run.
		FormOperate operate = (FormOperate)args.getSource();
		if (StringUtils.equals(operate.getOperateKey(),"save")) {
			// 开始、结束时间
			IDataModel model = this.getView().getModel();
			Date startDate = (Date)model.getValue(STARTTIME);
			Date endDate = (Date)model.getValue(ENDTIME);
			// 年
			BigDecimal startYear = new BigDecimal(HRDateTimeUtils.getYear(startDate));
			BigDecimal endYear = new BigDecimal(HRDateTimeUtils.getYear(endDate));
			// 月
			BigDecimal startMonth = new BigDecimal(HRDateTimeUtils.getMonth(startDate));
			BigDecimal endMonth = new BigDecimal(HRDateTimeUtils.getMonth(endDate));
			//年月合计
			BigDecimal startSumMonth = startYear.multiply(new BigDecimal(INT_TWELVE)).add(startMonth);
			BigDecimal endSumMonth = endYear.multiply(new BigDecimal(INT_TWELVE)).add(endMonth);
			// 间隔月数
			BigDecimal month = endSumMonth.subtract(startSumMonth);
			// 更新length字段值
			model.setValue(LENGTH, month.intValue());
		}
	}
}
