/*
 * Shows the internship notes of one person, with edit and delete only allowed while the intern's
 * file can still be changed. setFilter limits the list to the person id passed in the
 * "currentObjectPKId" custom parameter. Delete and the btn_modify button first ask
 * IntShpFileHelper.isCanOperate; when it says no, the error appears on the parent view and the
 * action stops. Editing opens a modal form whose close callback refreshes this list. After a
 * delete, the parent either reloads its card panel or refreshes entirely, depending on whether any
 * note remains.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.helper.IntShpFileHelper;
import kd.hr.hers.common.util.ShowPamaterInfo;

/**
 * @Description 实习备注列表插件
 **/
public class IntShpDscListPlugin extends HRDataBaseList {

	/**
	 * Key of the edit button; it is registered for clicks in registerListener and matched in
	 * click.
	 */
	private static final String BTN_MODIFY = "btn_modify";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_MODIFY);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
		// The person id comes from the caller through the custom parameter, and the QFilter on
		// "person" hides every note that belongs to someone else.
		Long personId = HRJSONUtils.getLongValOfCustomParam(listShowParameter.getCustomParam("currentObjectPKId"));
		QFilter personFilter = new QFilter("person", "=", personId);
		e.addCustomQFilter(personFilter);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		IFormView view = this.getView();
		// Only delete is checked here; every other operation goes through with no status check.
		if ("delete".equals(operateKey)) {
			ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
			Long personId = HRJSONUtils.getLongValOfCustomParam(listShowParameter.getCustomParam("currentObjectPKId"));
			IntShpFileHelper instance = IntShpFileHelper.getInstance();
			Map<String, Object> canOperate = instance.isCanOperate(personId);
			// The helper's result must hold a Boolean under "iscanoperate", because the cast
			// unboxes it directly.
			if (!(boolean)canOperate.get("iscanoperate")) {
				view.getParentView().showErrorNotification(ResManager.loadKDString("该实习生档案已操作终止实习，不可删除实习备注！",
						"IntShpDscListPlugin_0", "hr-hers-formplugin"));
				// The notification was raised on the parent view while this list handles the
				// event, so the parent's pending actions are sent now to make the message visible.
				view.sendFormAction(view.getParentView());
				// Cancelling here stops the delete, so afterDoOperation never sees it.
				args.setCancel(true);
			}
		}

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control sControl = (Control) evt.getSource();
		String key = sControl.getKey();
		IListView listview = (IListView) this.getView();
		ListSelectedRowCollection selectedRows = listview.getSelectedRows();
		if (BTN_MODIFY.equals(key)) {
			// With nothing selected the click is ignored, and no message is shown.
			if (selectedRows.getPrimaryKeyValues().length == 0) {
				return;
			}
			// The parameter is cast to String and later parsed with Long.valueOf, so the caller
			// must pass the person id as a numeric string.
			String currentId = (String)listview.getFormShowParameter().getCustomParam("currentObjectPKId");
			IntShpFileHelper instance = IntShpFileHelper.getInstance();
			Map<String, Object> canOperate = instance.isCanOperate(Long.valueOf(currentId));
			if (!(boolean)canOperate.get("iscanoperate")) {
				listview.getParentView().showErrorNotification(ResManager.loadKDString("该实习生档案已操作终止实习，不可编辑实习备注！",
						"IntShpDscListPlugin_1", "hr-hers-formplugin"));
				listview.sendFormAction(listview.getParentView());
				return;
			}
			BaseShowParameter formShowParameter = new BaseShowParameter();
			formShowParameter.setFormId("hers_empintshpdsc_rp");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			// The action id is the same text as the form id, and closedCallBack matches on it to
			// refresh the list.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_empintshpdsc_rp"));
			formShowParameter.setCustomParam("currentObjectPKId", currentId);
			// Only the first selected primary key is opened, even when several rows are selected.
			formShowParameter.setPkId(selectedRows.getPrimaryKeyValues()[0]);
			formShowParameter.setCaption(
					ResManager.loadKDString("修改实习备注", "IntShpDscListPlugin_2", "hr-hers-formplugin"));
			listview.showForm(formShowParameter);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		IFormView view = this.getView();
		if (operateKey.equals("delete")) {
			String currentId = (String)view.getFormShowParameter().getCustomParam("currentObjectPKId");
			HRBaseServiceHelper desHelper = new HRBaseServiceHelper("hers_empintshpdsc");
			QFilter personFilter = new QFilter("person", "=", Long.valueOf(currentId));
			// Looks for notes this person still has after the delete; if one is left, the parent
			// shows the notes panel, hides the empty image and reloads the card list into that
			// panel.
			if (desHelper.isExists(personFilter)) {
				view.getParentView().setVisible(true, "intshpdescpanel");
				view.getParentView().setVisible(false, "emptyimage4");
				ShowPamaterInfo.listParameterShow("intshpdescpanel", "hbp_cardviewtpl",
						Long.valueOf(currentId), "hers_empintshpdsc_rp", view.getParentView());
			} else {
				// With no notes left, the whole parent is refreshed, and its pending actions are
				// pushed so the refresh reaches the client.
				view.getParentView().invokeOperation("refresh");
				view.sendFormAction(view.getParentView());
			}
		}
	}


	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		IListView listview = (IListView)this.getView();
		// Only the edit form's callback does anything; callbacks with any other action id are
		// ignored.
		switch (actionId) {
			case "hers_empintshpdsc_rp":
				listview.refresh();
				break;
		}
	}
}
