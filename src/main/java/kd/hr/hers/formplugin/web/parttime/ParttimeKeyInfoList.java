/*
 * List plugin for part-time key events that passes context on to the bill forms it opens and
 * blocks changes when the file is inactive. Before a bill opens, it copies person, depemp and
 * partstartdata from its own show parameters into the bill's parameters and picks a caption by
 * whether the bill is being added. A status parameter of "-1" hides the new button after binding
 * and cancels each operation before it runs.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class ParttimeKeyInfoList extends HRDataBaseList {

	private static final String BAR_NEW = "bar_new";

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		BillShowParameter billShowParameter = e.getParameter();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object personId = formShowParameter.getCustomParam("person");
		Object depempId = formShowParameter.getCustomParam("depemp");
		String startDateTime = (String) formShowParameter.getCustomParam("partstartdata");
		// These values are what ParttimeKeyInfoEdit reads to stamp person and depemp on new events
		// and to check occurdate against the start date.
		billShowParameter.setCustomParam("person", personId);
		billShowParameter.setCustomParam("depemp", depempId);
		billShowParameter.setCustomParam("partstartdata", startDateTime);
		// Any status other than ADDNEW, such as view or edit, gets the general caption.
		if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {

			billShowParameter.setCaption(ResManager.loadKDString("新增兼职关键事件", "ParttimeKeyInfoList_0", "hr-hers-formplugin", new Object[0]));

		} else {

			billShowParameter.setCaption(ResManager.loadKDString("兼职关键事件", "ParttimeKeyInfoList_1", "hr-hers-formplugin", new Object[0]));
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String partFileStatus = (String) this.getView().getFormShowParameter().getCustomParam("status");

		// 只读状态不允许新增
		if (HRStringUtils.equals(partFileStatus, "-1")) {
			// Hiding the button only removes the entry point; beforeDoOperation still cancels
			// operations started in other ways.
			this.getView().setVisible(false, BAR_NEW);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {

		super.beforeDoOperation(args);
		String partFileStatus = (String) this.getView().getFormShowParameter().getCustomParam("status");
		// 禁止兼职关键事件操作
		if (HRStringUtils.equals(partFileStatus, "-1")) {
			// The error is queued on the parent view, and sendFormAction on that view is what
			// delivers it to the client.
			args.setCancel(true);
			this.getView().getParentView()
					.showErrorNotification(ResManager.loadKDString("该档案已失效，无法继续操作", "ParttimeKeyInfoList_2", "hr-hers-formplugin", new Object[0]));
			this.getView().sendFormAction(this.getView().getParentView());
		}

	}

}
