/*
 * Drives a mobile list of regularization application bills. A new label opens a blank bill, a row
 * click opens the chosen bill, and filtering hides the new label when a matching bill already
 * exists. The new-bill path resolves the current user's id from the page cache or by initializing
 * it, then the employee and relation data, validates, and shows the bill in add-new mode through
 * the shared RegBaseBillMobUtils helper.
 */
package kd.hr.hers.formplugin.mobile.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.common.PersonInitHelper;

/**
 * 类型：转正申请单移动列表界面插件
 */
public class RegApplyBillMobList extends AbstractMobListPlugin {
	private static final String LBL_NEW = "lblnew";
	private static final String USER_ID_CACHE = "user_idcache";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 增加按钮点击事件
		this.addClickListeners(LBL_NEW);
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control) e.getSource();
		String key = control.getKey();
		switch (key) {
		case LBL_NEW:
			newMobileBillPage();
			break;
		default:
			break;
		}
	}

	/**
	 * 新建移动单据页面
	 */
	private void newMobileBillPage() {
		String pageId = getView().getPageId();
		IPageCache pageCache = getPageCache();
		// 获取cache中用户id
		String userIdStr = pageCache.get(pageId + USER_ID_CACHE);
		if (HRStringUtils.isEmpty(userIdStr)) {
			// 缓存中没有时初始化并写入缓存
			userIdStr = String.valueOf(PersonInitHelper.initPersonId());
			pageCache.put(pageId + USER_ID_CACHE, userIdStr);
		}
		String employeeIdStr = RegBaseBillMobUtils.getInstance().getEmployeeByCache(this, userIdStr);
		Map<String, Object> empentrelMap = RegBaseBillMobUtils.getInstance().getEmpentrelByEmployee(employeeIdStr);

		// 是否可以新建校验
		RegBaseBillMobUtils.getInstance().validatRegMobileBill(null, Long.parseLong(employeeIdStr), null);

		RegBaseBillMobUtils.getInstance().showRegMoblieBill(empentrelMap, this, Long.parseLong(userIdStr), null,
				OperationStatus.ADDNEW);
	}

	@Override
	public void listRowClick(ListRowClickEvent e) {
		super.listRowClick(e);
		// Cancelling the default row action lets the bill open through the shared helper, with the
		// status chosen here.
		e.setCancel(true);
		Long primaryKeyValue = (Long) e.getCurrentListSelectedRow().getPrimaryKeyValue();
		String billStatus = e.getCurrentListSelectedRow().getBillStatus();

		// 展示页面默认为浏览态
		List<String> billStatusList = Arrays.asList("A", "G");
		OperationStatus operationStatus = OperationStatus.VIEW;
		// 单据状态为A、G时以编辑态打开
		if (billStatusList.contains(billStatus)) {
			operationStatus = OperationStatus.EDIT;
		}
		RegBaseBillMobUtils.getInstance().showRegMoblieBill(null, this, null, primaryKeyValue, operationStatus);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);

		List<QFilter> qFilterList = e.getQFilters();
		// The new label is hidden only when some bill matches both the list's current filters and
		// one of the statuses B, G, A, D or C. Otherwise it keeps its default visibility.
		if (this.IsExistRegBill(qFilterList)) {
			IListView listView = (IListView) this.getView();
			listView.setVisible(false, LBL_NEW);
		}
	}

	/**
	 * 判断当前过滤条件下是否存在审核状态为B、G、A、D、C的单据
	 *
	 * @param qFilterList 过滤器集合
	 * @return 是否存在
	 */
	private Boolean IsExistRegBill(List<QFilter> qFilterList) {
		// Copying the list keeps the added status filter out of the event's own filter list, which
		// still drives the list query.
		List<QFilter> newFilterList = new ArrayList<>(qFilterList);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_regbasebill");
		List<String> statusList = Arrays.asList("B", "G", "A", "D", "C");
		QFilter auditStatusFilter = new QFilter("auditstatus", "in", statusList);
		newFilterList.add(auditStatusFilter);
		return helper.isExists(newFilterList.stream().toArray(QFilter[]::new));
	}
}
