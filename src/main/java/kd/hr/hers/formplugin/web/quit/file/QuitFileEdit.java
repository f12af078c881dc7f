/*
 * Shows the resignation file's transaction bill number as a clickable label and opens that bill in
 * a new main tab when it is clicked. beforeBindData fills the label from quitbillnumber, and click
 * opens hers_quittransactionbill by the quitbill key, with the person's name in the caption.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class QuitFileEdit extends HRDataBaseEdit {

	private String transKey = "quittranskey";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(transKey);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Label quitTransNo = this.getControl(transKey);
		// toString here requires quitbillnumber to be set on the model.
		quitTransNo.setText(this.getModel().getValue("quitbillnumber").toString());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		BillShowParameter page = new BillShowParameter();
		page.setFormId("hers_quittransactionbill");
		page.setPkId(this.getModel().getValue("quitbill"));

		DynamicObject person = (DynamicObject) this.getModel().getValue("person");
		page.setCaption(ResManager.loadKDString("离职办理 - ", "QuitFileEdit_0", "hr-hers-formplugin", new Object[0]) + person.getString("name"));
		page.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(page);


	}

}
