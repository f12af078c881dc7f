/*
 * Terminates retirement for the bills whose ids arrive in the retendSuccessId custom parameter. On
 * the OK button it marks each retirement management bill as terminated, with the chosen reason and
 * explanation. It then sets the linked retirement application bills back to audit status F with no
 * retirement status, saves both sets, and passes the applications to
 * RetireEventService.batchDiscardRetire. Finally it returns retireend set to true to the parent
 * form, which RetireEndEdit reads in its closed callback. The reason lookup lists entries by
 * number in descending order.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.retire.service.RetireEventService;

/**
 * 退休终止
 *
 */
public class RetireEndPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

	private Log logger = LogFactory.getLog(RetireEndPlugin.class);

	/** 单据(retiremanage)操作服务对象 */
	private HRBaseServiceHelper retManageHelper = new HRBaseServiceHelper(("hers_retiremanagebill"));
	/** 退休申请(retireapply)操作服务对象 */
	private HRBaseServiceHelper retApplyHelper = new HRBaseServiceHelper(("hers_retireapplybill"));

	/* 确定控件 */
	private static final String BTN_OK = "btnok";

	/**
	 * 注册事件监听器
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册按钮事件监听器
		this.addClickListeners(new String[] { BTN_OK });
		// 注册基础资料事件监听器
		BasedataEdit course = getView().getControl("retendreason");
		course.addBeforeF7SelectListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		IFormView view = this.getView();

		if (HRStringUtils.equals(key, BTN_OK)) {
			processRetireEndInfo(view);
		}
	}

	/**
	 * 终止申请
	 * 
	 * @param view 当前视图
	 */
	private void processRetireEndInfo(IFormView view) {
		String retEndExplain = view.getModel().getDataEntity().getString("retendexplain");
		DynamicObject retEndReason = view.getModel().getDataEntity().getDynamicObject("retendreason");
		Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
		// The id list is the one the opening form put in the show parameters.
		List<Long> pkIds = (List<Long>) customParams.get("retendSuccessId");
		List<String> pkIdStrs = new ArrayList<String>();
		pkIds.forEach(e -> pkIdStrs.add(e.toString()));
		QFilter idFilter = new QFilter("id", "in", pkIds);
		// Loads only the fields to be changed, plus retireapplyid for the application step.
		DynamicObject[] dys = retManageHelper.query("mretirestatus, retendreason, retendexplain, retireapplyid",
				new QFilter[] { idFilter });
		// 修改退休办理状态，终止原因
		for (DynamicObject dy : dys) {
			// 退休办理状态：退休终止
			dy.set("mretirestatus", "4");
			// With no reason picked, the stored reason is left as it was, while the explanation is
			// always overwritten with the dialog's value.
			if (null != retEndReason) {
				dy.set("retendreason", retEndReason.getPkValue());
			}
			dy.set("retendexplain", retEndExplain);
		}
		retManageHelper.save(dys);

		// 退休申请单据id
		List<Long> retApplyIds = Arrays.stream(dys).map(dy -> dy.getLong("retireapplyid"))
				.collect(Collectors.toList());
		DynamicObject[] bills = retApplyHelper.query("auditstatus, retirestatus",
				new QFilter[] { new QFilter("id", "in", retApplyIds) });
		for (DynamicObject bill : bills) {
			// 终止后使单据变成驳回状态
			bill.set("auditstatus", "F");
			bill.set("retirestatus", null);
		}
		retApplyHelper.save(bills);
		// Runs after the application bills have been saved with their reset statuses.
		RetireEventService.batchDiscardRetire(bills);

		// 返回终止标识
		Map<String, Object> returnDate = new HashMap<String, Object>();
		returnDate.put("retireend", Boolean.TRUE);
		// The parent checks this exact key for a Boolean true before running its own retireend
		// operation.
		this.getView().returnDataToParent(returnDate);
		this.getView().close();
	}

	/**
	 * 终止原因基础资料按编码倒序排列
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
		// The sort order is set on the list parameter before the F7 lookup opens.
		param.getListFilterParameter().setOrderBy("number DESC");
		event.setFormShowParameter(param);
	}
}
