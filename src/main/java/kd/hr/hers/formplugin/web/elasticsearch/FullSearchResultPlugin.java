/*
 * Drives a results page for full-text personnel search. It reads the search string
 * ("scope↓term↓term", where a term may be "category:value") and the JSON array of matched ids from
 * the form's custom parameters, then fills the pagination, search box, count labels and three
 * category checkboxes before binding. Searching from the search control or clicking a category
 * panel rebuilds the term string and runs an OR-combined query on the "hr" full-text index. It
 * then writes the new ids and string back into the same show parameter and refreshes the view, so
 * each render works from that shared state. Every query also records its terms in a per-user
 * history index that feeds the search control's history list, and rows are shown by embedding a
 * list form or an empty-result form in a container panel.
 */
package kd.hr.hers.formplugin.web.elasticsearch;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.PropertyValue;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 全文检索控件事件处理类
 *
 */
public class FullSearchResultPlugin extends HRDynamicFormBasePlugin implements ClickListener {

	/**
	 * Writer for the "hr" full-text store; only the history methods use it, to insert and rewrite
	 * rows in t_hr_userhistory.
	 */
	private FullTextUpdater fu = FullTextFactory.getFullTextUpdater("hr");
	/**
	 * Reader for the same "hr" store, shared by the person search and both history lookups.
	 */
	private FullTextQuery fq = FullTextFactory.getFullTextQuery("hr");

	/**
	 * Registers the three category panels for clicks, plus one see-more and one pick-up button key
	 * for each comma-separated piece of the current results parameter.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 添加点击事件
		this.addClickListeners(new String[]{"personinfocbpanel", "degreecbpanel", "workexpcbpanel"});
		Object allResult = this.getView().getFormShowParameter().getCustomParam("results");
		if (!ObjectUtils.isEmpty(allResult) && !"[]".equals(allResult)) {
			// Each piece is appended to the key prefix exactly as the split produces it.
			String[] allResults = String.valueOf(allResult).split(",");
			for (int i = 0; i < allResults.length; i++) {
				this.addClickListeners(new String[]{"seemorebotton" + allResults[i]});
				this.addClickListeners(new String[]{"pickuplabelbotton" + allResults[i]});
			}
		}
	}

	/**
	 * Runs every time the view binds, including after showNewParameter refreshes it, so all
	 * widgets reflect the latest results and searchFields parameters.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		CustomControl customControl = (CustomControl) this.getView().getControl("paginationcontrolap");
		Object allResult = this.getView().getFormShowParameter().getCustomParam("results");
		// The first render always pages by 10 rows; later page-size changes arrive through
		// customEvent.
		setPageValue(allResult, customControl, 10);
		Object searchFields = this.getView().getFormShowParameter().getCustomParam("searchFields");
		setSearchValue(searchFields);
		setCountValue(allResult);
		setCheckBox(searchFields);
	}

	/**
	 * Sends the page size and page count to the pagination control; with no results the count
	 * stays 0.
	 */
	private void setPageValue(Object allResult, CustomControl customControl, int rows) {
		int page = 0;
		if (!ObjectUtils.isEmpty(allResult)) {
			String result = allResult.toString();
			// Strips the first and last characters (the JSON array brackets) before splitting the
			// ids on commas.
			String[] allInfoIds = (result.substring(1, result.length() - 1)).split(",");
			// Ceiling division, e.g. 23 ids with 10 rows give 23 / 10 = 2 with remainder 3, so 3
			// pages.
			page = allInfoIds.length % rows == 0 ? allInfoIds.length / rows : allInfoIds.length / rows + 1;
		}
		Map<String, Integer> pageCountMap = new HashMap<String, Integer>();
		pageCountMap.put("pageInfoCount", rows);
		pageCountMap.put("pageCount", page);
		customControl.setData(pageCountMap);
	}

	/**
	 * Feeds the search control its dropdown categories, recent history and current terms.
	 */
	private void setSearchValue(Object searchFields) {
		String searchField = "";
		CustomControl customControl = (CustomControl) this.getView().getControl("searchcontrolap");
		List<FTRowData> userHistorys = getUserHistory();
		List<Map<String, List<String>>> data = new ArrayList<>();
		if (!ObjectUtils.isEmpty(searchFields)) {
			searchField = searchFields.toString();
		}
		// Drops the scope before the first "↓"; if there is no "↓", indexOf gives -1 and the whole
		// string is kept, and an empty parameter gives "".
		data = getActionDo(userHistorys, searchField.substring(searchField.indexOf("↓") + 1, searchField.length()));
		customControl.setData(data);
	}

	/**
	 * Builds a three-element list in fixed order, each a one-key map under the localized "全部": the
	 * category labels, the recent history strings and the current terms split on "↓".
	 */
	private List<Map<String, List<String>>> getActionDo(List<FTRowData> history, String searchField) {
		List<Map<String, List<String>>> actionDo = new ArrayList<>();
		Map<String, List<String>> xiala = new HashMap<>();
		List<String> cloumsOne = new ArrayList<>();
		cloumsOne.add(ResManager.loadKDString("个人信息", "FullSearchResultPlugin_0", "hr-hers-formplugin", new Object[0]));
		cloumsOne.add(ResManager.loadKDString("教育信息", "FullSearchResultPlugin_1", "hr-hers-formplugin", new Object[0]));
		cloumsOne.add(ResManager.loadKDString("工作经历", "FullSearchResultPlugin_2", "hr-hers-formplugin", new Object[0]));
		xiala.put(ResManager.loadKDString("全部", "FullSearchResultPlugin_3", "hr-hers-formplugin", new Object[0]), cloumsOne);
		actionDo.add(xiala);
		Map<String, List<String>> his = new HashMap<>();
		List<String> hisOne = new ArrayList<>();
		// The history query can return six rows, but only the first five are considered, and any
		// of them not marked "1" is skipped.
		if (null != history && history.size() != 0) {
			int historySize = 5;
			if (history.size() < 5) {
				historySize = history.size();
			}
			for (int i = 0; i < historySize; i++) {
				if ("1".equals(history.get(i).get("hisstatus"))) {
					hisOne.add(history.get(i).get("history").toString());
				}
			}
		}
		his.put(ResManager.loadKDString("全部", "FullSearchResultPlugin_3", "hr-hers-formplugin", new Object[0]), hisOne);
		actionDo.add(his);
		Map<String, List<String>> searchFieldMap = new HashMap<>();
		List<String> searchOne = new ArrayList<>();
		if (!StringUtils.isEmpty(searchField)) {
			String[] searchFields = searchField.split("↓");
			for (int i = 0; i < searchFields.length; i++) {
				searchOne.add(searchFields[i]);
			}
		}
		searchFieldMap.put(ResManager.loadKDString("全部", "FullSearchResultPlugin_3", "hr-hers-formplugin", new Object[0]), searchOne);
		actionDo.add(searchFieldMap);
		return actionDo;
	}

	/**
	 * Shows the result count in both labels, capped as "999+" once there are 1000 or more
	 * comma-separated pieces, then embeds the result list.
	 */
	private void setCountValue(Object results) {
		String resultLists = "";
		Label countLabel = (Label) this.getView().getControl("countlabel");
		Label leftcountLabel = (Label) this.getView().getControl("leftcountlabel");
		if (!ObjectUtils.isEmpty(results) && !"[]".equals(results)) {
			resultLists = results.toString();
			String allCount = "999+";
			if (resultLists.split(",").length < 1000) {
				allCount = String.valueOf(resultLists.split(",").length);
			}
			countLabel.setText(allCount);
			leftcountLabel.setText(allCount);
		} else {
			countLabel.setText("0");
			leftcountLabel.setText("0");
		}
		// An empty string here selects the empty-result form, and the page argument is blank on
		// the first render.
		showResultList(resultLists, "");
	}

	/**
	 * Resets all three checkboxes and re-ticks them from the terms after the scope segment.
	 */
	private void setCheckBox(Object searchFields) {
		this.getModel().setValue("personinfocheckbox", false);
		this.getModel().setValue("degreecheckbox", false);
		this.getModel().setValue("workexpcheckbox", false);
		if (!ObjectUtils.isEmpty(searchFields)) {
			String[] fields = searchFields.toString().split("↓");
			// Index 0 is the scope (e.g. "全部"), so only the terms are examined.
			for (int i = 1; i < fields.length; i++) {
				String selectKey = fields[i];
				// A "category:value" term contributes its category, and a plain term goes through
				// as it is.
				if (selectKey.split(":").length > 1) {
					selectKey = selectKey.split(":")[0];
				}
				selectedCheckBox(selectKey);
			}
		}
	}

	/**
	 * Ticks one checkbox for a known category label; any other key, such as a plain search term,
	 * ticks all three.
	 */
	private void selectedCheckBox(String CheckBoxId) {
		switch (CheckBoxId) {
			case "个人信息":
				CheckBoxId = "personinfocheckbox";
				this.getModel().setValue("personinfocheckbox", true);
				break;
			case "教育信息":
				CheckBoxId = "degreecheckbox";
				this.getModel().setValue("degreecheckbox", true);
				break;
			case "工作经历":
				CheckBoxId = "workexpcheckbox";
				this.getModel().setValue("workexpcheckbox", true);
				break;
			default:
				this.getModel().setValue("personinfocheckbox", true);
				this.getModel().setValue("degreecheckbox", true);
				this.getModel().setValue("workexpcheckbox", true);
				break;
		}
	}

	/**
	 * Handles the three category panels; each writes back the checkbox's current value and reruns
	 * the search with the current checkbox set.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		switch (source.getKey()) {
			case "personinfocbpanel":
				setCheckBoxValue("personinfocheckbox");
				updatePage("personinfocheckbox");
				break;
			case "degreecbpanel":
				setCheckBoxValue("degreecheckbox");
				updatePage("personinfocheckbox");
				break;
			case "workexpcbpanel":
				setCheckBoxValue("workexpcheckbox");
				updatePage("personinfocheckbox");
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the checkbox's model value and sets that same value again.
	 */
	private void setCheckBoxValue(String checkBoxName) {
		boolean checkBox = (Boolean) this.getModel().getValue(checkBoxName);
		this.getModel().setValue(checkBoxName, checkBox);
	}

	/**
	 * Expands each search term into one term per ticked category, searches again and stores the
	 * new state; it expects the searchFields parameter to be present.
	 */
	private void updatePage(String changeKey) {
		Object searchFields = this.getView().getFormShowParameter().getCustomParam("searchFields");
		List<String> searchFieldsList = new ArrayList<>();
		String[] fields = searchFields.toString().split("↓");
		for (int i = 1; i < fields.length; i++) {
			String selectKeys = fields[i];
			String selectKey = selectKeys;
			if (selectKeys.split(":").length > 1) {
				selectKey = selectKeys.split(":")[0];
			}
			// E.g. term "张三" with person and education ticked yields "个人信息:张三" and "教育信息:张三".
			List<String> searchFieldList = getResetSelectField(selectKey, selectKeys, changeKey);
			searchFieldsList.addAll(searchFieldList);
		}
		// Identical expansions from different source terms collapse to one.
		searchFieldsList = removeDuplicate(searchFieldsList);
		String searchKey = "";
		List<FTRowData> resultList = new ArrayList<>();
		// With no category ticked the list is empty, so no query runs and the page is stored with
		// an empty search string and no ids.
		if (searchFieldsList.size() != 0) {
			searchKey = getResetSelectFields(searchFieldsList);
			resultList = fullSearch(searchKey, false);
		}
		String[] results = new String[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList.get(i).getPkId();
		}
		showNewParameter(searchKey, results);
	}

	/**
	 * Works in place: the caller's list is cleared and refilled from a HashSet, so the original
	 * order is not kept.
	 */
	public static List<String> removeDuplicate(List<String> list) {
		HashSet<String> selectSet = new HashSet<>(list);
		list.clear();
		list.addAll(selectSet);
		return list;
	}

	/**
	 * For each ticked category, keeps the term unchanged if it already names that category,
	 * otherwise rewrites it as "category:value".
	 */
	private List<String> getResetSelectField(String selectKey, String selectKeys, String changeKey) {
		String selectField = selectKeys;
		List<String> searchFieldList = new ArrayList<>();
		boolean personInfo = (Boolean) this.getModel().getValue("personinfocheckbox");
		boolean degree = (Boolean) this.getModel().getValue("degreecheckbox");
		boolean workExp = (Boolean) this.getModel().getValue("workexpcheckbox");
		if (personInfo) {
			if (!ResManager.loadKDString("个人信息", "FullSearchResultPlugin_0", "hr-hers-formplugin", new Object[0]).equals(selectKey)) {
				selectField = ResManager.loadKDString("个人信息", "FullSearchResultPlugin_0", "hr-hers-formplugin", new Object[0]) + ":" + setSelectKeyValue(selectKeys);
			}
			searchFieldList.add(selectField);
		}
		if (degree) {
			// Reset so the education and work branches start from the original term rather than a
			// rewrite made by an earlier branch.
			selectField = selectKeys;
			if (!ResManager.loadKDString("教育信息", "FullSearchResultPlugin_1", "hr-hers-formplugin", new Object[0]).equals(selectKey)) {
				selectField = ResManager.loadKDString("教育信息", "FullSearchResultPlugin_1", "hr-hers-formplugin", new Object[0]) + ":" + setSelectKeyValue(selectKeys);
			}
			searchFieldList.add(selectField);
		}
		if (workExp) {
			selectField = selectKeys;
			if (!ResManager.loadKDString("工作经历", "FullSearchResultPlugin_2", "hr-hers-formplugin", new Object[0]).equals(selectKey)) {
				selectField = ResManager.loadKDString("工作经历", "FullSearchResultPlugin_2", "hr-hers-formplugin", new Object[0]) + ":" + setSelectKeyValue(selectKeys);
			}
			searchFieldList.add(selectField);
		}
		return searchFieldList;
	}

	/**
	 * Returns the segment after the first ":", e.g. "a:b:c" gives "b"; a term without ":" is
	 * returned unchanged.
	 */
	private String setSelectKeyValue(String selectKeys) {
		String selectKey = selectKeys;
		if (selectKeys.split(":").length > 1) {
			selectKey = selectKeys.split(":")[1];
		}
		return selectKey;
	}

	/**
	 * Rebuilds a search string in the same "全部↓term↓term" shape that fullSearch parses.
	 */
	private String getResetSelectFields(List<String> fieldArray) {
		StringBuffer selectField = new StringBuffer(ResManager.loadKDString("全部", "FullSearchResultPlugin_3", "hr-hers-formplugin", new Object[0]));
		for (String field : fieldArray) {
			selectField.append("↓").append(field);
		}
		return new String(selectField);
	}

	/**
	 * Opens a child form inside the resultlistpanelap container, carrying the ids, the page
	 * argument and the search string.
	 */
	private void showResultList(String results, String page) {
		Object searchFields = this.getView().getFormShowParameter().getCustomParam("searchFields");
		FormShowParameter formShowParameter = new FormShowParameter();
		// A non-empty id string opens the result list; an empty one opens the no-result form,
		// which gets no page argument.
		if (!StringUtils.isEmpty(results)) {
			formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			formShowParameter.getOpenStyle().setTargetKey("resultlistpanelap");
			formShowParameter.setCustomParam("result", results);
			formShowParameter.setCustomParam("page", page);
			formShowParameter.setCustomParam("searchFields", searchFields);
			formShowParameter.setFormId("hers_searchresultlist");
		} else {
			formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			formShowParameter.getOpenStyle().setTargetKey("resultlistpanelap");
			formShowParameter.setCustomParam("result", results);
			formShowParameter.setCustomParam("searchFields", searchFields);
			formShowParameter.setFormId("hers_fullnullresult");
		}
		this.getView().showForm(formShowParameter);
	}

	/**
	 * The search control sends the full search string; the pagination control sends
	 * comma-separated values whose second item is the page size.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		String args = e.getEventArgs();
		String key = e.getKey();
		switch (key) {
			case "searchcontrolap":
				List<FTRowData> resultList = fullSearch(args, false);
				String[] results = new String[resultList.size()];
				for (int i = 0; i < resultList.size(); i++) {
					results[i] = resultList.get(i).getPkId();
				}
				showNewParameter(args, results);
				break;
			case "paginationcontrolap":
				Object result = this.getView().getFormShowParameter().getCustomParam("results");
				if (!ObjectUtils.isEmpty(result)) {
					CustomControl customControl = (CustomControl) this.getView().getControl("paginationcontrolap");
					// E.g. args "2,20" sets 20 rows per page, and the whole args string is passed
					// on as the page argument.
					setPageValue(result, customControl, Integer.parseInt(args.split(",")[1]));
					showResultList(result.toString(), args);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the ids as a JSON array and the search string in the form's own show parameter,
	 * caches it and refreshes the view so the next bind reads them.
	 */
	private void showNewParameter(String args, String[] results) {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		showParameter.setCustomParam("results", JSON.toJSONString(results));
		showParameter.setCustomParam("searchFields", args);
		this.getView().cacheFormShowParameter();
		this.getView().updateView();
	}

	/**
	 * Parses "scope↓term↓…", builds one filter per term and combines them with AND or OR (every
	 * caller passes false, so OR), records the terms in history and fetches up to 999 ids.
	 */
	private List<FTRowData> fullSearch(String args, boolean isAnd) {
		String searchArea = "";
		FTFilter desFilter = null;
		// args must contain "↓"; otherwise indexOf returns -1 and substring(0, -1) throws.
		String selectFields = args.substring(0, args.indexOf("↓"));
		String selectKeys = args.substring(args.indexOf("↓") + 1, args.length());
		// Maps the localized "全部" back to the literal so the switch below matches in any language;
		// any other scope leaves searchArea empty.
		if (ResManager.loadKDString("全部", "FullSearchResultPlugin_3", "hr-hers-formplugin", new Object[0]).equals(selectFields)) {
			selectFields = "全部";
		}
		switch (selectFields) {
			case "全部":
				searchArea = "t_hr_allinfo";
				break;
			default:
				break;
		}
		for (int i = 0; i < selectKeys.split("↓").length; i++) {
			String selectKey = selectKeys.split("↓")[i];
			String[] keys = selectKey.split(":");
			// A plain term is matched against all four info fields at once, e.g. "张三" matches the
			// personal, region, degree or position field.
			if (keys.length == 1) {
				FTValue desValue = FTValue.normal(FTDataType.STRING, new Object[]{keys[0]});
				FTFilter newFilter = new FTFilter("personallinfo", FTCompare.MATCH, desValue);
				FTFilter perregionFilter = new FTFilter("perregionlinfo", FTCompare.MATCH, desValue);
				FTFilter newDegreeFilter = new FTFilter("degreeallinfo", FTCompare.MATCH, desValue);
				FTFilter newPosFilter = new FTFilter("posorgrelallinfo", FTCompare.MATCH, desValue);
				// The returned values of or/and are ignored, so the combined filter is always the
				// first term's filter object.
				newFilter.or(perregionFilter);
				newFilter.or(newDegreeFilter);
				newFilter.or(newPosFilter);
				if (0 == i) {
					desFilter = newFilter;
				} else {
					if (isAnd) {
						desFilter.and(newFilter);
					} else {
						desFilter.or(newFilter);
					}
				}
			} else {
				// A "category:value" term searches only that category's fields for the value.
				String selectedCloum = keys[0];
				String selectedValue = keys[1];
				FTValue desValue = FTValue.normal(FTDataType.STRING, new Object[]{selectedValue});
				FTFilter newFilter = getAllEntityNameCloum(selectedCloum, desValue);
				if (0 == i) {
					desFilter = newFilter;
				} else {
					if (isAnd) {
						desFilter.and(newFilter);
					} else {
						desFilter.or(newFilter);
					}
				}
			}
		}

		// History stores the term part only, without the scope.
		insertUserHistory(selectKeys);
		return fq.search(searchArea, "personid", desFilter, 1, 999);
	}

	/**
	 * Maps a category label to its fields, with the person category covering two fields; an
	 * unknown label yields a NOTNULL filter on an empty field name.
	 */
	private FTFilter getAllEntityNameCloum(String selectedCloum, FTValue desValue) {
		FTFilter newFilter = null;
		switch (selectedCloum) {
			case "个人信息":
				newFilter = new FTFilter("personallinfo", FTCompare.MATCH, desValue);
				FTFilter perregionFilter = new FTFilter("perregionlinfo", FTCompare.MATCH, desValue);
				newFilter.or(perregionFilter);
				break;
			case "教育信息":
				newFilter = new FTFilter("degreeallinfo", FTCompare.MATCH, desValue);
				break;
			case "工作经历":
				newFilter = new FTFilter("posorgrelallinfo", FTCompare.MATCH, desValue);
				break;
			default:
				newFilter = new FTFilter("", FTCompare.NOTNULL, desValue);
				break;
		}
		return newFilter;
	}

	/**
	 * Looks up history rows whose personid is the current user's id, which is the value
	 * addUserHistory stores, limited to status "1".
	 */
	private List<FTRowData> getUserHistory() {
		DynamicObject currentUser = UserServiceHelper.getCurrentUser("name,picturefield");
		FTValue desValue = FTValue.normal(FTDataType.LONG, new Object[]{currentUser.getLong("id")});
		FTFilter newFilter = new FTFilter("personid", FTCompare.MATCH, desValue);
		FTValue statusValue = FTValue.normal(FTDataType.STRING, new Object[]{"1"});
		newFilter.and(new FTFilter("hisstatus", FTCompare.MATCH, statusValue));
		String[] sortField = new String[]{"createtime desc"};
		// Fetches up to six active history rows for the current user, newest first.
		return fq.search("t_hr_userhistory", "personid,history,hisstatus,createtime,hiscount", newFilter, sortField, 1, 6);
	}

	/**
	 * Records a query for the current user: a new row if none matches this term string, otherwise
	 * each matching row (up to 100) is rewritten.
	 */
	private void insertUserHistory(String selectKeys) {
		DynamicObject currentUser = UserServiceHelper.getCurrentUser("name,picturefield");
		FTValue desValue = FTValue.normal(FTDataType.LONG, new Object[]{currentUser.getLong("id")});
		FTFilter newFilter = new FTFilter("personid", FTCompare.MATCH, desValue);
		FTValue historyValue = FTValue.normal(FTDataType.STRING, new Object[]{selectKeys});
		FTFilter hisFilter = new FTFilter("history", FTCompare.MATCH, historyValue);
		newFilter.and(hisFilter);
		List<FTRowData> hisList = fq.search("t_hr_userhistory", "personid,history,hisstatus,createtime,hiscount", newFilter, 1, 100);
		if (hisList.size() == 0) {
			addUserHistory(selectKeys, currentUser);
		} else {
			updateUserHistory(hisList);
		}
	}

	/**
	 * Inserts a fresh history row with a new global id, status "1", the current time and a count
	 * of 1, then refreshes the writer.
	 */
	private void addUserHistory(String selectKeys, DynamicObject currentUser) {
		PropertyValue firstPvs[] = new PropertyValue[5];
		long id = DBServiceHelper.genGlobalLongId();
		firstPvs[0] = new PropertyValue("personid", FTDataType.LONG, currentUser.getLong("id"));
		firstPvs[1] = new PropertyValue("history", FTDataType.STRING, selectKeys);
		firstPvs[2] = new PropertyValue("hisstatus", FTDataType.STRING, "1");
		firstPvs[3] = new PropertyValue("createtime", FTDataType.DATE, new Date());
		firstPvs[4] = new PropertyValue("hiscount", FTDataType.INTEGER, 1);
		fu.insert("t_hr_userhistory", id, firstPvs);
		fu.refresh();
	}

	/**
	 * Rewrites each matched row under its own key, so the row is replaced rather than duplicated.
	 */
	private void updateUserHistory(List<FTRowData> hisList) {
		PropertyValue firstPvs[] = new PropertyValue[5];
		for (FTRowData ftRowData : hisList) {
			long id = Long.parseLong(ftRowData.getPkId());
			firstPvs[0] = new PropertyValue("personid", FTDataType.LONG, ftRowData.get("personid"));
			firstPvs[1] = new PropertyValue("history", FTDataType.STRING, ftRowData.get("history"));
			firstPvs[2] = new PropertyValue("hisstatus", FTDataType.STRING, "1");
			// Resetting createtime to now moves a reused search to the top of the newest-first
			// history list.
			firstPvs[3] = new PropertyValue("createtime", FTDataType.DATE, new Date());
			Integer hisCount = Integer.valueOf(ftRowData.get("hiscount").toString());
			// Increments the stored count, e.g. 3 becomes 4; the shared array is refilled for each
			// row before its insert.
			firstPvs[4] = new PropertyValue("hiscount", FTDataType.INTEGER, hisCount += 1);
			fu.insert("t_hr_userhistory", id, firstPvs);
			fu.refresh();
		}
	}
}
