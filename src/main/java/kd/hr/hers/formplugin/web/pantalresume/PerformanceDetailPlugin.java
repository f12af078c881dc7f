/*
 * Shows a person's performance records as a card list embedded in "perfembedcard", with summary
 * labels and two sort icons. beforeBindData opens the list in ascending order. afterBindData hides
 * "sortasc" and fills the totals and the A, B and S counts. Clicking an icon reopens the list in
 * that icon's order and swaps which icon is visible.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.pantalresume.PerformanceHelper;

public class PerformanceDetailPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Computed when the plugin instance is created and turned into a String. The same id feeds
	 * both the embedded list, as the "personId" parameter, and the summary labels.
	 */
	private String personId = String.valueOf(PersonInitHelper.initPersonId());

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		showPerformanceInfoCard(this, "asc", personId);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// Only "sortdesc" is shown at first, which matches the ascending list opened in
		// beforeBindData.
		this.getView().setVisible(false, "sortasc");
		Map<String, List<String>> perfDataMap = PerformanceHelper.getPerformanceData(personId);// 获取全部绩效数据
		// If there is no data, the summary labels keep the text they have on the form.
		if (!perfDataMap.isEmpty()) {
			Map<String, Integer> countRating = PerformanceHelper.getPerformanceCalculatedData(perfDataMap);// 获取计算后的数据
			detailLabelInit(perfDataMap, countRating);
		}

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both icons must exist as image controls under these keys. Otherwise addClickListener is
		// called on null.
		Image sortDecreaseImage = this.getControl("sortdesc");
		Image sortAscendImage = this.getControl("sortasc");
		sortDecreaseImage.addClickListener(this);
		sortAscendImage.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// 排序功能
		Image sortImage = (Image) evt.getSource();
		if (HRStringUtils.equals(sortImage.getKey(), "sortdesc")) {
			showPerformanceInfoCard(this, "desc", personId);
			this.getView().setVisible(false, "sortdesc");
			this.getView().setVisible(true, "sortasc");
		} else if (HRStringUtils.equals(sortImage.getKey(), "sortasc")) {
			showPerformanceInfoCard(this, "asc", personId);
			this.getView().setVisible(false, "sortasc");
			this.getView().setVisible(true, "sortdesc");
		}
	}

	// 数据汇总
	private void detailLabelInit(Map<String, List<String>> perfDataMap, Map<String, Integer> countRating) {
		Label perfEntryTotalRec = this.getControl("entrytotal");
		Label perfEntryARec = this.getControl("entrya");
		Label perfEntryBRec = this.getControl("entryb");
		Label perfEntrySRec = this.getControl("entrys");
		Label perfEntryEvaluation = this.getControl("entryevaluate");

		// The total is the size of the "rtgnum" list. This assumes the key exists whenever the map
		// is non-empty.
		perfEntryTotalRec.setText(String.valueOf(perfDataMap.get("rtgnum").size()));
		perfEntryARec.setText(String.valueOf(countRating.get("A")));
		perfEntryBRec.setText(String.valueOf(countRating.get("B")));
		perfEntrySRec.setText(String.valueOf(countRating.get("S")));
		// The evaluation text is computed by PerformanceHelper from the same full data map.
		perfEntryEvaluation.setText(PerformanceHelper.getpEntryEvaluationCondition(perfDataMap)); // 评价状态
	}

	// 绩效信息详情框（滚动区域）
	private static void showPerformanceInfoCard(HRDynamicFormBasePlugin hrDynamicFormBasePlugin, String operate,
			String personId) {
		// Opens the card-view list template "hbp_cardviewlisttpl" for the bill
		// "hers_performancerec_data" inside "perfembedcard", not in lookup mode. Each sort click
		// calls this again with the new order, which PerformanceDetailCardPlugin reads as "order".
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.setFormId("hbp_cardviewlisttpl");
		showParameter.getOpenStyle().setTargetKey("perfembedcard");
		// 设置单据标识
		showParameter.setBillFormId("hers_performancerec_data");
		showParameter.setLookUp(false);
		showParameter.setCustomParam("personId", personId);
		showParameter.setCustomParam("order", operate);
		hrDynamicFormBasePlugin.getView().showForm(showParameter);
	}

}
