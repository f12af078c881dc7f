/*
 * Keeps two role grids on a transfer form in step with the person and positions chosen: the B grid
 * shows the roles returned for the person, and the A grid shows the roles to hold after the
 * transfer. Changing bdepemp reloads both grids from a service lookup, while changing aposition or
 * apposition adds the new position's role and drops the old one. The A toolbar opens a
 * multi-select list whose choice comes back through closedCallBack, and its delete button keeps
 * rows tied to aposition or to part-time positions. Every insert goes through the static
 * setRoleCommon, which skips roles already in the grid and appends after the existing rows.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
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
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class TransferWorkRolePlugin extends AbstractFormPlugin implements RowClickEventListener {
	
	
	/**
	 * Used three ways: as the list form opened for picking roles, as the close callback action id,
	 * and as the entity that setRoleCommon queries.
	 */
	public static final String WORKROLE_F7 = "hbss_workroleslist";
	private static final String TOOLBAR_AWORKROLE = "aworkroletoolbar";
	private static final String BTN_ADD_AWORKROLE = "aworkroleadd";
	private static final String BTN_DETELE_AWORKROLE = "aworkroledelete";
	private static final String ENTRY_AWORKROLE = "aworkroleentry";
	private static final String ENTRY_AWORKROLE_FIELD = "aworkrole";
	private static final String ENTRY_BWORKROLE = "bworkroleentry";
	private static final String ENTRY_BWORKROLE_FIELD = "bworkrole";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the A toolbar is wired, so the B grid gets no add or delete handling here.
		this.addItemClickListeners(TOOLBAR_AWORKROLE);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// Any other toolbar key falls through without action.
		switch (evt.getItemKey()) {
		case BTN_ADD_AWORKROLE:
			openAWorkRoleF7(evt);
			break;
		case BTN_DETELE_AWORKROLE:
			deleteAWorkRoleBySelect(this.getModel());
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeDataArray = e.getChangeSet();
		if (changeDataArray.length < 1) {
			return;
		}

		// In view status the form is read-only, so the grids are left as they are.
		if (TransferCommonPlugin.isViewStatus(this.getView())) {
			return;
		}

		// B方人员变化，带出B方角色
		if (HRStringUtils.equals("bdepemp", propertyName)) {
			// The grids are rebuilt from the "person" field, not from bdepemp itself.
			setBARoleEntry(this.getModel());
			return;
		}

		// A方职位|岗位变化，带出A方角色
		if (HRStringUtils.equals("aposition", propertyName) || HRStringUtils.equals("apposition", propertyName)) {
			// Both position fields share one handler, which reads only the first change entry.
			setARoleEntry(changeDataArray, this.getModel());
			return;
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		// The action id matches the callback set in openAWorkRoleF7, so only that list's close
		// lands here; null or empty selections are dropped in addAWorkRoleInfo.
		if (WORKROLE_F7.equals(actionId)) {
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
			this.addAWorkRoleInfo(returnData);
			return;
		}
	}

	/**
	* @Description 打开A方角色选择F7
	*/
	private void openAWorkRoleF7(ItemClickEvent evt) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setBillFormId(WORKROLE_F7);
		showParameter.setFormId("bos_listf7");
		showParameter.setMultiSelect(true);
		showParameter.setLookUp(true);
		showParameter.setCloseCallBack(new CloseCallBack(this, WORKROLE_F7));
		showParameter.setShowApproved(true);
		OpenStyle style = new OpenStyle();
		StyleCss cssValue = new StyleCss();
		cssValue.setWidth("880px");
		cssValue.setHeight("600px");
		style.setInlineStyleCss(cssValue);
		style.setShowType(ShowType.Modal);
		showParameter.setOpenStyle(style);
		showParameter.setShowTitle(false);
		// Only roles that pass both the enable and roletype conditions are offered in the list.
		showParameter.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1")
				.and(new QFilter("roletype", "!=", "2")));
		this.getView().showForm(showParameter);
	}

	/**
	* @Description 添加A方角色
	* @param returnData
	*/
	private void addAWorkRoleInfo(ListSelectedRowCollection returnData) {
		if (returnData == null || returnData.size() < 1) {
			return;
		}
		List<Long> workRoleIds = new ArrayList<Long>();
		for (ListSelectedRow row : returnData) {
			workRoleIds.add((Long)row.getPrimaryKeyValue());
		}
		// Picked roles are passed with isConPos false, so they are not flagged as position-linked,
		// and roles already in the grid are skipped.
		this.setRoleCommon(workRoleIds, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD,false);
	}

	/**
	* @Description 删除A方角色，如果和调动后岗位、兼职岗位对应的角色不可删除
	* @param model
	*/
	private void deleteAWorkRoleBySelect(IDataModel model) {
		model.getDataEntity(true);
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRY_AWORKROLE);
		int[] selectRow = entryGrid.getSelectRows();// 获取当前选中行号数组
		if (selectRow == null || selectRow.length < 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据进行操作","TransferWorkRolePlugin_0", "hr-hers-formplugin", new Object[0]));
			return;
		}
		
		DynamicObject aposition = (DynamicObject) model.getValue("aposition");
		DynamicObject aWorkRoleObject = null;
		List<Integer> deleteList = new ArrayList<Integer>();
		for (int row : selectRow) {// 遍历
			DynamicObject rowObject = model.getEntryRowEntity(ENTRY_AWORKROLE, row);
			aWorkRoleObject = rowObject.getDynamicObject(ENTRY_AWORKROLE_FIELD);
			Long selectRoleId = aWorkRoleObject.getLong("id");
			// A blocked row only raises a tip and the loop goes on, so a mixed selection still
			// deletes the allowed rows. Example: rows 0 and 2 are selected and row 0 holds
			// aposition's role, so only row 2 is deleted.
			if (aposition != null && Long.compare(aposition.getLong("workrole.id"), selectRoleId) == 0) {
				this.getView().showTipNotification(aWorkRoleObject.getString("name") + ResManager.loadKDString("和调动后岗位关联，不可移除","TransferWorkRolePlugin_1", "hr-hers-formplugin", new Object[0]));
				continue;
			}
			if (this.isParttimeRole(selectRoleId)) {
				this.getView().showTipNotification(aWorkRoleObject.getString("name") + ResManager.loadKDString("和兼职岗位关联，不可移除","TransferWorkRolePlugin_2", "hr-hers-formplugin", new Object[0]));
				continue;
			}
			deleteList.add(row);
		}
		// deleteEntryRows takes an int array; if every row was blocked, an empty array is passed.
		int[] deleteRows = new int[deleteList.size()];
		for (int i = 0; i < deleteRows.length; i++) {
			deleteRows[i] = deleteList.get(i);
		}
		model.deleteEntryRows(ENTRY_AWORKROLE, deleteRows);
		((EntryGrid) this.getControl(ENTRY_AWORKROLE)).clearEntryState();
	}

	/**
	* @Description 和兼职岗位相关的角色不能删除
	* @param selectRoleId
	* @return
	*/
	private boolean isParttimeRole(Long selectRoleId) {
		DynamicObjectCollection parttimes = this.getModel().getEntryEntity("tranparttime");
		for (DynamicObject parttime : parttimes) {
			DynamicObject position = parttime.getDynamicObject("ptposition");
			// Part-time entries with no position are skipped; one match is enough to protect the
			// role.
			if (position != null && Long.compare(position.getLong("workrole.id"), selectRoleId) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	* @Description 设置B方角色,A方角色
	* @param model
	*/
	private void setBARoleEntry(IDataModel model) {
		model.getDataEntity(true);
		// 清空数据
		model.deleteEntryData(ENTRY_BWORKROLE);
		model.deleteEntryData(ENTRY_AWORKROLE);
		// 立即更新视图
		this.getView().sendFormAction(this.getView());
		this.getView().updateView(ENTRY_BWORKROLE);
		this.getView().updateView(ENTRY_AWORKROLE);
		DynamicObject person = (DynamicObject) model.getValue("person");
		if (person != null) {
			// 设置B方角色
			DynamicObjectCollection roleColl = TransferWorkRolePlugin.getRoleColl(person.getLong("id"));
			// The B grid gets every role returned for the person; setRoleEntry returns early on a
			// null or empty collection.
			this.setRoleEntry(roleColl, ENTRY_BWORKROLE, ENTRY_BWORKROLE_FIELD);
			
			// 设置A方角色--带入B方角色，但不带入调动前岗位的对应角色
			DynamicObject bposition = (DynamicObject) model.getValue("bposition");
			if (bposition != null) {
				Long roleId = bposition.getLong("workrole.id");// B方岗位对应角色id
				// Removes only the first role equal to bposition's role, after the B grid has
				// already been filled. Example: the person has roles 10, 20 and 30 and bposition's
				// role is 20, so the A grid gets 10 and 30.
				for (DynamicObject role : roleColl) {
					Long id = role.getLong("role.id");
					if (id.equals(roleId)) {
						roleColl.remove(role);
						break;
					}
				}
			}
			this.setRoleEntry(roleColl, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD);
		}
		
		// A方岗位不为空，带出A方岗位对应的角色
		DynamicObject aposition = (DynamicObject) model.getValue("aposition");
		// aposition takes priority over apposition; the added role is flagged isconpos, and
		// setRoleCommon skips it if it is already present.
		if (aposition != null) {
			List<Long> workRoleIds = new ArrayList<Long>();
			workRoleIds.add(aposition.getLong("workrole.id"));
			this.setRoleCommon(workRoleIds, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD,true);
		}else {
			// 没有A方岗位，则带出 apposition 对应的角色
			DynamicObject apposition = (DynamicObject) model.getValue("apposition");
			if (apposition != null) {
				List<Long> workRoleIds = new ArrayList<Long>();
				workRoleIds.add(apposition.getLong("workrole.id"));
				this.setRoleCommon(workRoleIds, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD,true);
			}
		}
	}

	/**
	* @Description 设置A方角色
	* @param changeDataArray
	* @param model
	*/
	private void setARoleEntry(ChangeData[] changeDataArray, IDataModel model) {
		// 带出新值--职位对应的角色
		if (changeDataArray[0].getNewValue()!=null) {
			// The new position's role is added before the old one is removed.
			DynamicObject aNewPosition = (DynamicObject) changeDataArray[0].getNewValue();
			List<Long> workRoleIds = new ArrayList<Long>();
			workRoleIds.add(aNewPosition.getLong("workrole.id"));
			this.setRoleCommon(workRoleIds, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD,true);
		}	
		// 旧值不为空，移除旧值对应的角色
		if (changeDataArray[0].getOldValue()!=null) {
			DynamicObject aOldPosition = (DynamicObject) changeDataArray[0].getOldValue();
			List<Long> workRoleIds = new ArrayList<Long>();
			Long oldRoleId = aOldPosition.getLong("workrole.id");
			// The old role is removed only if it is non-zero and differs from the new position's
			// role. Example: old 5 and new 7 adds 7 and then deletes every A row holding 5,
			// including rows that came from the person's roles; old 5 and new 5 removes nothing.
			if (Long.compare(0, oldRoleId) != 0 && (changeDataArray[0].getNewValue() == null
					|| Long.compare(((DynamicObject) changeDataArray[0].getNewValue()).getLong("workrole.id"), oldRoleId) != 0)) {
				workRoleIds.add(oldRoleId);
				this.deleteRoleCommon(workRoleIds, ENTRY_AWORKROLE, ENTRY_AWORKROLE_FIELD,model);
			}		
		}
		
	}

	/**
	* @Description 设置角色
	* @param roleColl 角色集合
	* @param entryNumber 要带入的实体
	* @param entryField 明细中带入的字段
	*/
	private void setRoleEntry(DynamicObjectCollection roleColl, String entryNumber, String entryField) {
		if (roleColl == null || roleColl.size() < 1) {
			return;
		}
		List<Long> workRoleIds = new ArrayList<Long>();
		for (DynamicObject workRole : roleColl) {
			// The service result holds its role id under role.id, unlike the grid rows, which use
			// id.
			workRoleIds.add(workRole.getLong("role.id"));
		}
		this.setRoleCommon(workRoleIds, entryNumber, entryField, false);
	}

	/**
	* @Description 带入人员角色
	* @param workRoleIds
	* @param entryNumber
	* @param entryField
	*/
	private void setRoleCommon(List<Long> workRoleIds, String entryNumber, String entryField,boolean isConPos) {
		IDataModel model = this.getModel();
		TransferWorkRolePlugin.setRoleCommon(workRoleIds, entryNumber, entryField, model,isConPos);
		((EntryGrid) this.getControl(entryNumber)).clearEntryState();
	}

	/**
	* @Description 带入人员角色
	* @param workRoleIds
	* @param entryNumber
	* @param entryField
	* @param model
	*/
	public static void setRoleCommon(List<Long> workRoleIds, String entryNumber, String entryField, IDataModel model,boolean isConPos) {
		model.getDataEntity(true);

		// 查看现有的数据
		DynamicObjectCollection listDys = model.getEntryEntity(entryNumber);

		int size = 0;
		if (listDys != null) {
			size = listDys.size();
			// The caller's list is changed in place, so ids already shown are dropped before the
			// query.
			for (DynamicObject dy : listDys) {
				DynamicObject aWorkRole = dy.getDynamicObject(entryField);

				// 如果有重复的角色，从待带入列表中删除
				if (workRoleIds.contains(aWorkRole.getLong("id"))) {
					// The primitive long is boxed to a Long, so remove(Object) is chosen and one
					// matching id is removed by value, not by index.
					workRoleIds.remove(aWorkRole.getLong("id"));
				}
			}
		}

		// 查询角色
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(WORKROLE_F7);
		QFilter filter = new QFilter("id", "in", workRoleIds);
		// Insertion order follows the rows this query returns, not the order of workRoleIds.
		DynamicObject[] workRoles = hrBaseServiceHelper.query("id", new QFilter[] { filter });
		if (workRoles == null || workRoles.length < 1) {
			return;
		}

		for (int i = 0; i < workRoles.length; i++) {
			DynamicObject dy = workRoles[i];
			// Appends after the existing rows. Example: 3 rows exist and 2 roles come back, so
			// rows are inserted at 3 and 4.
			int index = i + size;
			model.insertEntryRow(entryNumber, index);
			model.setValue(entryField, dy.getLong("id"), index);
			// isconpos is written only when true, so other rows keep the field's default.
			if (isConPos) {
				model.setValue("isconpos", isConPos, index);
			}
		}
	}

	/**
	* @Description 删除角色
	* @param workRoleIds
	* @param entryNumber
	* @param entryField
	*/
	private void deleteRoleCommon(List<Long> workRoleIds, String entryNumber, String entryField,IDataModel model) {
		model.getDataEntity(true);
		// 查看要删除的角色行索引
		List<Integer> rowList = new ArrayList<Integer>();
		DynamicObjectCollection rowObjects = model.getEntryEntity(entryNumber);
		for (int i = 0; i < rowObjects.size(); i++) {
			DynamicObject rowObject = model.getEntryRowEntity(entryNumber, i);
			DynamicObject roleObject = rowObject.getDynamicObject(entryField);
			// A row is marked once, on the first id it matches.
			for (int y = 0; y < workRoleIds.size(); y++) {
				if (workRoleIds.get(y).equals(roleObject.getLong("id"))) {
					rowList.add(i);
					break;
				}
			}
		}
		int[] rowId = new int[rowList.size()];
		for (int i = 0; i < rowId.length; i++) {
			rowId[i] = rowList.get(i);
		}
        // The indexes are gathered before any row is removed and passed in a single call.
        model.deleteEntryRows(entryNumber, rowId);
        ((EntryGrid) this.getControl(entryNumber)).clearEntryState();
	}

	/**
	* @Description 查询人员对应的角色
	* @param personId
	* @return
	*/
	public static DynamicObjectCollection getRoleColl(Long personId) {
		// Calls getRoleByPersonId on the hbss IHBSSService with the person id and casts whatever
		// it returns.
		return (DynamicObjectCollection)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getRoleByPersonId", new Object[] {personId});
	}

}
