/*
 * Keeps the workrolebills entry of a part-time record in step with the chosen position and with
 * roles the user picks. Changing aposition inserts the new position's work role at the top, marked
 * isconpos, and removes the old position's role row. This happens only while the bill is added or
 * edited and auditstatus is A or G. The addanddelop toolbar either opens a modal, multi-select
 * list of work roles, whose close callback inserts the picked roles, or deletes the selected rows
 * except the one tied to the current position. Each change to the entry ends by clearing the
 * grid's entry state.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ParttimeWorkRolePlugin extends AbstractFormPlugin implements RowClickEventListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Clicks from this toolbar reach itemClick, where workroleadd and workroledelete are told
		// apart by item key.
		this.addItemClickListeners("addanddelop");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		switch (evt.getItemKey()) {
		case "workroleadd":
			this.openWorkRoleF7(evt);
			break;
		case "workroledelete":
			this.deleteWorkRoleBySelect(this.getModel());
			break;
		default:
			break;
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// 字段名
		String propertyName = e.getProperty().getName();
		// 改变的数据
		ChangeData[] changeDataArray = e.getChangeSet();
		// An empty change set gives no value to read, and setRoleEntry reads index 0.
		if (changeDataArray.length < 1) {
			return;
		}
		// Skipping here keeps position changes from touching the entry when the form is not
		// editable.
		if (isViewStatus(getView())) {
			return;
		}
		// 兼职岗位
		if (HRStringUtils.equals("aposition", propertyName)) {
			this.setRoleEntry(changeDataArray, this.getModel());
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// 返回值
		super.closedCallBack(e);
		String actionId = e.getActionId();

		// The action id matches the key given to CloseCallBack in openWorkRoleF7, so only that
		// list's result is handled here.
		if ("hbss_workroleslist".equals(actionId)) {

			ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
			// 把数据放入子表
			this.addWorkRoleInfo(returnData);

		}
	}

	/**
	 * Returns false only when both checks pass, e.g. EDIT with auditstatus "B" returns true, so
	 * propertyChanged leaves the entry alone.
	 */
	private boolean isViewStatus(IFormView view) {
		BillOperationStatus billStatus = ParttimeWorkRolePlugin.getBillStatus(view);
		String auditStatus = (String) view.getModel().getValue("auditstatus");
		if ((BillOperationStatus.EDIT.equals(billStatus) || BillOperationStatus.ADDNEW.equals(billStatus))
				&& ("A".equals(auditStatus) || "G".equals(auditStatus))) {

			return false;
		}
		return true;
	}

	public static BillOperationStatus getBillStatus(IFormView view) {
		// The cast assumes the form was opened with a BillShowParameter; any other show parameter
		// throws ClassCastException.
		BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
		return parameter.getBillStatus();
	}

	private void openWorkRoleF7(ItemClickEvent evt) {
		// 打开工作角色f7

		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setBillFormId("hbss_workroleslist");
		showParameter.setFormId("bos_listf7");
		// Multi-select lookup makes the list return a ListSelectedRowCollection of the chosen rows
		// to closedCallBack.
		showParameter.setMultiSelect(true);
		showParameter.setLookUp(true);
		showParameter.setCloseCallBack(new CloseCallBack(this, "hbss_workroleslist"));
		// 基础资料
		showParameter.setShowApproved(true);
		OpenStyle style = new OpenStyle();
		StyleCss cssValue = new StyleCss();
		cssValue.setWidth("880px");
		cssValue.setHeight("600px");
		style.setInlineStyleCss(cssValue);
		style.setShowType(ShowType.Modal);
		showParameter.setOpenStyle(style);
		showParameter.setShowTitle(false);
		// 设置单据过滤为可用
		showParameter.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1"));
		this.getView().showForm(showParameter);

	}

	private void deleteWorkRoleBySelect(IDataModel model) {
		model.getDataEntity(true);
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl("workrolebills");
		// 查询出选择的行
		int[] selectRowNum = entryGrid.getSelectRows();

		// Without a selection nothing is deleted and only a tip is shown.
		if (selectRowNum == null || selectRowNum.length < 1) {
			// 没有选择 提示
			getView().showTipNotification(
					ResManager.loadKDString("请至少选择一条数据进行操作", "ParttimeWorkRole_0", "hr-hers-formplugin", new Object[0]));
			return;
		}
		DynamicObject aposition = (DynamicObject) model.getValue("aposition");
		DynamicObject workRoleObject = null;

		// 需要删除的索引
		List<Integer> deleteList = new ArrayList<>();
		for (int row : selectRowNum) {
			DynamicObject rowObject = model.getEntryRowEntity("workrolebills", row);
			workRoleObject = rowObject.getDynamicObject("workrole");
			Long selectRoleId = workRoleObject.getLong("id");
			// 移除工作角色和兼职岗位相关联的
			if ((aposition != null)
					&& Long.compare(aposition.getLong("workrole.id"), selectRoleId.longValue()) == 0) {
				// 提示选择的工作角色和兼职岗位相关联，不可移除
				this.getView().showTipNotification(workRoleObject.getString("name") + ResManager.loadKDString(
						"和兼职岗位关联，不可移除", "ParttimeWorkRole_1", "hr-hers-formplugin", new Object[0]));
			} else {
				deleteList.add(row);
			}
		}
		// 删除行
		int[] deleteRows = new int[deleteList.size()];
		// The boxed indexes are unboxed for deleteEntryRows; the array is empty when every
		// selected row was kept.
		for (int i = 0; i < deleteRows.length; i++) {
			deleteRows[i] = deleteList.get(i).intValue();
		}

		model.deleteEntryRows("workrolebills", deleteRows);
		EntryGrid entryGrid1 = (EntryGrid) getControl("workrolebills");
		entryGrid1.clearEntryState();

	}

	private void setRoleEntry(ChangeData[] changeDataArray, IDataModel model) {
		// Only the first change is used; the new role is inserted before the old one is removed.
		Object newValue = changeDataArray[0].getNewValue();

		if (newValue != null) {
			DynamicObject newPosition = (DynamicObject) newValue;
			List<Long> workRoleIds = new ArrayList<>();
			workRoleIds.add(newPosition.getLong("workrole.id"));
			this.setEntryRowData(workRoleIds, "workrolebills", "workrole", true);

		}
		Object oldValue = changeDataArray[0].getOldValue();

		if (oldValue != null) {
			DynamicObject oldPosition = (DynamicObject) oldValue;
			List<Long> workRoleIds = new ArrayList<>();
			Long oldRoleId = oldPosition.getLong("workrole.id");
			// A work role id of 0 is treated as no role, so nothing is removed for it.
			if (Long.compare(0L, oldRoleId.longValue()) != 0) {
				workRoleIds.add(oldRoleId);
				this.deleteEntryRowData(workRoleIds, "workrolebills", "workrole", model);
			}

		}

	}

	private void setEntryRowData(List<Long> workRoleIds, String billsIdentifier, String entryField, boolean isConPos) {

		IDataModel model = getModel();
		setEntryRowData(workRoleIds, billsIdentifier, entryField, model, isConPos);
		EntryGrid entryGrid = (EntryGrid) getControl(billsIdentifier);
		entryGrid.clearEntryState();

	}

	private void setEntryRowData(List<Long> workRoleIds, String billsIdentifier, String entryField, IDataModel model,
			boolean isConPos) {
		model.getDataEntity(true);
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_workroleslist");
		QFilter filter = new QFilter("id", "in", workRoleIds);
		// Only ids are fetched, and rows are added in the order the query returns them.
		DynamicObject[] workRoleObjAarry = hrBaseServiceHelper.query("id", new QFilter[] { filter });
		if (workRoleObjAarry != null && workRoleObjAarry.length >= 1) {
			DynamicObject workRoleObj;
			for (int i = 0; i < workRoleObjAarry.length; i++) {
				workRoleObj = workRoleObjAarry[i];
				// Each row goes in at index i, so the results fill rows 0 to n-1 above the
				// existing rows; e.g. two roles take rows 0 and 1 and the previous row 0 moves to
				// row 2.
				model.insertEntryRow(billsIdentifier, i);
				model.setValue(entryField, Long.valueOf(workRoleObj.getLong("id")), i);
				if (isConPos) {
					// isconpos is only ever set to true, so roles picked from the list keep the
					// field's default.
					model.setValue("isconpos", Boolean.valueOf(isConPos), i);
				}

			}
		}

	}

	private void deleteEntryRowData(List<Long> workRoleIds, String billsIdentifier, String entryField, IDataModel model) {
		model.getDataEntity(true);
		// 需要删除行的索引
		int rowIdArray[] = new int[workRoleIds.size()];
		// -1 marks an id with no matching row; those slots are dropped before deleting.
		Arrays.fill(rowIdArray, -1);
		DynamicObjectCollection entryEntityObjects = model.getEntryEntity(billsIdentifier);
		// 循环子表对象，找到关联Id的，获得索引，放入
		for (int i = 0; i < entryEntityObjects.size(); i++) {
			DynamicObject rowObject = model.getEntryRowEntity(billsIdentifier, i);
			DynamicObject roleObject = rowObject.getDynamicObject(entryField);
			for (int j = 0; j < workRoleIds.size(); j++) {
				if (workRoleIds.get(j).equals(roleObject.getLong("id"))) {
					// If several rows hold the same id, the last one's index wins, so at most one
					// row is deleted per id; when old and new positions share a role, the row just
					// inserted at the top survives.
					rowIdArray[j] = i;
					break;
				}
			}
		}
		// Removes the -1 placeholders so only found row indexes are passed on.
		rowIdArray = Arrays.stream(rowIdArray).filter(r -> r >= 0).toArray();
		model.deleteEntryRows(billsIdentifier, rowIdArray);
		EntryGrid entryGrid = (EntryGrid) getControl(billsIdentifier);
		entryGrid.clearEntryState();

	}

	/**
	 * 处理选择的工作角色数据，新增到子表
	 */
	private void addWorkRoleInfo(ListSelectedRowCollection returnData) {
		if ((returnData == null) || (returnData.size() < 1)) {
			return;
		}
		List<Long> workRoleIds = new ArrayList<>();
		for (ListSelectedRow row : returnData) {
			// The cast assumes each work role's primary key is a Long.
			workRoleIds.add((Long) row.getPrimaryKeyValue());
		}

		this.setEntryRowData(workRoleIds, "workrolebills", "workrole", false);

	}

}
