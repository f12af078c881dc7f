/*
 * Intercepts opening a row of the mobile resignation list and opens the bill through
 * QuitMobileHelper. The row whose id matches the savebillid parameter opens hers_quitapplybillmob
 * for editing. Any other row opens hers_mobquitapplybill with isView set to "1" and the savebillid
 * passed along.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.hr.hers.business.quit.mob.QuitMobileHelper;

/**
 * 离职申请移动端列表插件
 */
public class QuitApplyBillMobList  extends AbstractMobListPlugin {
	
	public static final String IS_VIEW = "isView";
	
    @Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
    	// The default opening is cancelled, so only the helper's form is shown.
    	e.setCancel(true);
		BillShowParameter billShowParameter = e.getParameter();
		Object pkId = billShowParameter.getPkId();
		Object saveBillId = this.getView().getFormShowParameter().getCustomParam("savebillid");
		// Ids are compared as strings, so a Long and a String holding the same number match; with
		// no savebillid every row opens read-only.
		if (saveBillId!=null && pkId.toString().equals(saveBillId.toString())) {
			//当前单据即刚保存的单据，以编辑方式打开
			QuitMobileHelper.getInstance().showQuitApplyBillMob(Long.parseLong(pkId.toString()), "hers_quitapplybillmob", false, this.getView(),null);
		} else {
			//其他单据以查看方式打开
			Map<String,Object> params=new HashMap<String, Object>();
			params.put(IS_VIEW, "1");
			params.put("savebillid", saveBillId);
			QuitMobileHelper.getInstance().showQuitApplyBillMob(Long.parseLong(pkId.toString()), "hers_mobquitapplybill", true, this.getView(),params);
		}
	}
	
}
