/*
 * Mobile page listing the person's own resignation bills, with a button for starting a new one.
 * preOpenForm sets a localized caption. beforeBindData embeds the list of hers_quitapplybillmob
 * bills into the flexquitapplybilllist container. It then shows the new-bill button only when
 * QuitMobileHelper reports no bill in process. Every step reads the person custom parameter, which
 * the opener must supply; the list also receives savebillid so that the list plugin can tell which
 * row was just saved.
 */
package kd.hr.hers.formplugin.mobile.quit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.business.quit.mob.QuitMobileHelper;

/**
 * 离职申请移动端列表plugin
 */
public class QuitApplyBillListShowMobPlugin extends AbstractMobFormPlugin {
		
	private static final String BTN_NEW = "btn_new";
	
	/**
	 * The caption is set on the show parameter before the form opens, so the title appears already
	 * localized.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		String caption = ResManager.loadKDString("我的离职单", "QuitApplyBillListShowMobPlugin_1",
				 "hr-hers-formplugin", new Object[0]);
		FormShowParameter formShowParameter = e.getFormShowParameter();
		formShowParameter.setCaption(caption); 
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_NEW);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		loadQuitBillList();
		
		//判断该员工是否有在途的离职申请单，有则隐藏新增按钮
		Object person = this.getView().getFormShowParameter().getCustomParam("person");
		// The person parameter is turned into a Long through its text, so a null or non-numeric
		// value fails here.
		boolean isExistBillInProcess = QuitMobileHelper.getInstance().isBillInProcess(Long.valueOf(person.toString()) , true);
		// Visibility is set in both branches, so each binding reflects the current result of the
		// check.
		if (isExistBillInProcess) {
			this.getView().setVisible(Boolean.FALSE, new String[]{BTN_NEW});
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[]{BTN_NEW});
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (key.equals(BTN_NEW))// 新增离职单
		{
			showQuitApplyBillNew();
		}
	}
	
	/** 弹出新增离职申请单页面**/
	private void showQuitApplyBillNew() {
		// The new bill gets the same person as this list page.
		Object person = this.getView().getFormShowParameter().getCustomParam("person");
		
		MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
		billShowParameter.setFormId("hers_quitapplybillmob");
		// 以浮动方式打开
		billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		billShowParameter.setCustomParam("person", person);
		this.getView().showForm(billShowParameter);
	}
	
	private void loadQuitBillList() { 
		// Opens the list inside the flexquitapplybilllist container of this page rather than as a
		// separate form.
		MobileListShowParameter showParameter = new MobileListShowParameter();
		showParameter.setBillFormId("hers_quitapplybillmob"); //离职申请移动端单据页面
		showParameter.getOpenStyle().setTargetKey("flexquitapplybilllist");
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		List<QFilter> qFilters = new ArrayList<>();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object personId = formShowParameter.getCustomParam("person");
		Object saveBillId = formShowParameter.getCustomParam("savebillid");
		//人员
		QFilter idFilter = new QFilter("person", "in", personId);
		qFilters.add(idFilter);
		//申请类型
		QFilter applyTypeFilter = new QFilter("applytype", "=", "1");
		qFilters.add(applyTypeFilter);
		// Sorted by applydate descending, so the newest bill comes first.
		showParameter.setListFilterParameter(new ListFilterParameter(qFilters,"applydate desc"));
		// These parameters reach the list form, where QuitApplyBillMobList reads savebillid.
		Map<String,Object> customParams=new HashMap<String, Object>();
		customParams.put("person", personId);	
		customParams.put("savebillid", saveBillId);	
		showParameter.setCustomParams(customParams);
		this.getView().showForm(showParameter);
	}
}
