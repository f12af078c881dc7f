/*
 * Hosts a person's bank card list and an add button. Before binding, the list form is opened
 * inside the flexcontent container. Clicking add checks new-record permission and then opens a
 * modal edit form. Both child forms receive the person id from this form's currentObjectPKId
 * custom parameter. When the modal closes with its callback id, the view is refreshed so the
 * embedded list shows the new card.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * @Description 银行卡信息
 */
public class PerBankCardEdit extends HRDataBaseEdit {
	// 添加按钮
	private static final String BTN_ADD= "btnadd";
	// 容器
	private static final String TARGETPANEL = "flexcontent";



	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_ADD);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
			case BTN_ADD:
				// Without permission an error is shown and no form opens; other control keys fall
				// through the switch with no effect.
				boolean hasPerm = EmpFilePermissionServiceHelper.hasNewPerm("hers_bankcard_all");
				if (!hasPerm){
					getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
					return;
				}
				this.showAddNewPage();
		}
	}

	/**
	 * 弹出新增页面
	 */
	private void showAddNewPage(){
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("hers_perbankcard_edit");
		String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		baseShowParameter.setCustomParam("currentObjectPKId", currentId);
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 关闭回调事件
		baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perbankcard_all"));
		this.getView().showForm(baseShowParameter);
	}

	public PerBankCardEdit() {
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		setDefaultPage();
	}

	/**
	 * 默认div展示页面
	 */
	private void setDefaultPage() {
		String pageKey = "hers_perbankcard_rp";
		String targetKey = "flexcontent";
		showPage(pageKey, targetKey);
	}

	/**
	 * 展示的页面
	 */
	private void showPage(String pageKey, String targetKey){
		FormShowParameter formShowParameter = new FormShowParameter();
		// InContainer with a target key embeds the form in that panel of this view instead of
		// opening a separate window.
		formShowParameter.getOpenStyle().setTargetKey(targetKey);
		formShowParameter.setFormId(pageKey);
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		formShowParameter.setCustomParam("currentObjectPKId", currentId);
		this.getView().showForm(formShowParameter);
	}


	/**
	 * 关闭页面后事件处理
	 **/
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only closes of the add dialog trigger updateView; other callbacks get just the base
		// handling.
		if(closedCallBackEvent.getActionId().equals("hers_perbankcard_all")){
			this.getView().updateView();
		}

	}


}
