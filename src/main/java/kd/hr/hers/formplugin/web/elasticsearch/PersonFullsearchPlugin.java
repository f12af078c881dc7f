/*
 * Drives the person full-text search form and keeps a per-user search history in the "hr" index.
 * beforeBindData loads the current user's active history and hands the dropdown columns plus
 * recent history strings to the custom search control. The control raises either "search" or
 * "clearHistory". "search" goes to fullSearch, which builds a filter over the t_hr_allinfo fields,
 * records the keys as history and opens the result form with the matching ids. "clearHistory"
 * marks the user's history inactive. History rows carry personid, history, hisstatus ("1" active,
 * "0" cleared), createtime and hiscount.
 */
package kd.hr.hers.formplugin.web.elasticsearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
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
 * ES全文检索
 */
public class PersonFullsearchPlugin extends HRDynamicFormBasePlugin {

	private FullTextUpdater fu = FullTextFactory.getFullTextUpdater("hr");

	private FullTextQuery fq = FullTextFactory.getFullTextQuery("hr");

	private static final String allEntityName = "t_hr_allinfo";
	private static final String userHistory = "t_hr_userhistory";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		CustomControl searchControl = (CustomControl) this.getView().getControl("searchcontrolap");
		// 根据登录人去查搜索历史
		List<FTRowData> userHistorys = getUserHistory();
		// 重组结构
		List<Map> data = getActionDo(userHistorys);
		searchControl.setData(data);
	}

	/**
	 * Returns two single-key maps, both keyed by the localized "全部" label and passed to the
	 * control in this order. The first lists the three selectable column names, and the second
	 * lists the recent history strings.
	 */
	private List<Map> getActionDo(List<FTRowData> history) {

		List<Map> actionDo = new ArrayList<Map>();

		// 全部下拉 只需要一路信息
		Map<String, List<String>> xiala = new HashMap<String, List<String>>();
		List<String> cloumsOne = new ArrayList<String>();
		cloumsOne.add(ResManager.loadKDString("个人信息", "PersonFullsearchPlugin_0", "hr-hers-formplugin", new Object[0]));
		cloumsOne.add(ResManager.loadKDString("教育信息", "PersonFullsearchPlugin_1", "hr-hers-formplugin", new Object[0]));
		cloumsOne.add(ResManager.loadKDString("工作经历", "PersonFullsearchPlugin_2", "hr-hers-formplugin", new Object[0]));

		xiala.put(ResManager.loadKDString("全部", "PersonFullsearchPlugin_3", "hr-hers-formplugin", new Object[0]),
				cloumsOne);
		actionDo.add(xiala);

		// 最近搜索历史
		Map<String, List<String>> his = new HashMap<String, List<String>>();
		List<String> hisOne = new ArrayList<String>();
        // 先取6条数据
		if (null != history && history.size() != 0) {
			// At most six entries are taken. Only those with hisstatus "1" are shown.
			int historySize = 6;
			// Example: with 9 rows only the first 6 are examined, and with 4 rows all 4 are.
			// getUserHistory already returns at most six rows, so this cap mirrors that limit.
			if (history.size() < 6) {
				historySize = history.size();
			}
			for (int i = 0; i < historySize; i++) {
				if ("1".equals(history.get(i).get("hisstatus"))) {
					hisOne.add(history.get(i).get("history").toString());
				}
			}
		}
		his.put(ResManager.loadKDString("全部", "PersonFullsearchPlugin_3", "hr-hers-formplugin", new Object[0]), hisOne);
		actionDo.add(his);

		return actionDo;
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		String args = e.getEventArgs();
		String actionName = e.getEventName();
		switch (actionName) {
		case "search":
			List<FTRowData> resultList = fullSearch(args, false);

			// The primary keys collected here are the person ids, because the person documents are
			// inserted keyed by personid.
			String[] results = new String[resultList.size()];
			for (int i = 0; i < resultList.size(); i++) {
				results[i] = resultList.get(i).getPkId();
			}
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("hers_searchresult");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// results carries the matching ids, and searchFields carries the unparsed args string.
			showParameter.setCustomParam("results", results);
			showParameter.setCustomParam("searchFields", args);
			getView().showForm(showParameter);
			break;
		case "clearHistory":
			// 全部删除只留目录
			deleteUserHistory();
			// 刷新页面
			getView().updateView();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects args in the form area↓key↓key. The text before the first "↓" picks the index, and
	 * each later segment is either "column:value" or a bare value. Keys are combined with AND when
	 * isAnd is true and with OR otherwise; customEvent passes false. Example: "全部↓个人信息:abc↓xyz"
	 * searches t_hr_allinfo for (personallinfo or perregionlinfo matching abc) OR (any of the four
	 * fields matching xyz).
	 */
	private List<FTRowData> fullSearch(String args, boolean isAnd) {

		// 判断是搜索哪里
		String searchArea = "";
		// 所有信息
		FTFilter desFilter = null;

		// If args contains no "↓", indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int index = args.indexOf("↓");
		String selectFields = args.substring(0, index);
		String selectKeys = args.substring(index + 1, args.length());
		// Mapping the localized label back to the literal lets the switch below work in any
		// language.
		if (ResManager.loadKDString("全部", "PersonFullsearchPlugin_3", "hr-hers-formplugin", new Object[0]).equals(selectFields)) {
			selectFields = "全部";
		}
		// Only the "全部" selection names an index. Any other selection leaves searchArea empty.
		switch (selectFields) {
		case "全部":
			searchArea = allEntityName;
			break;
		default:
			break;
		}

		// The first key seeds desFilter, and each later key is chained onto it. An empty
		// selectKeys still splits into one empty key, which becomes a match on the empty string.
		for (int i = 0; i < selectKeys.split("↓").length; i++) {

			String selectKey = selectKeys.split("↓")[i];

			String[] keys = selectKey.split(":");
            // 发现实例中未分列下拉 只有一个值的话 则不以表达式做为参数 直接走全部搜索实例的的赋值
            if (keys.length == 1) {
            	FTValue desValue = FTValue.normal(FTDataType.STRING, new Object[] { keys[0] });
				FTFilter newFilter = new FTFilter("personallinfo", FTCompare.MATCH, desValue);
				FTFilter perregionFilter = new FTFilter("perregionlinfo", FTCompare.MATCH, desValue);
				FTFilter newDegreeFilter = new FTFilter("degreeallinfo", FTCompare.MATCH, desValue);
				FTFilter newPosFilter = new FTFilter("posorgrelallinfo", FTCompare.MATCH, desValue);
				// A bare value may match in any of the four text fields.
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
            }else {
            	// 获取搜索的下拉列和对应值
            	String selectedCloum = keys[0];
            	// Parts after a second colon are dropped, so "个人信息:a:b" searches only for "a".
            	String selectedValue = keys[1];
            	FTValue desValue = FTValue.normal(FTDataType.STRING, new Object[] { selectedValue });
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

		// 存入该登录用户 搜索历史
		if (!StringUtils.isEmpty(selectKeys)) {
			// The whole key string, without the area prefix, is stored as the history entry.
			// Repeating the same keys therefore raises an existing record's count instead of
			// adding a new record.
			this.insertUserHistory(selectKeys);
		}

		// Fetches only the personid field from page 1, with at most 999 rows, so any further
		// matches are not returned.
		List<FTRowData> result = this.fq.search(searchArea, "personid", desFilter, 1, 999);

		return result;
	}

	/**
	 * 判断选择是那一列
	 */
	private FTFilter getAllEntityNameCloum(String selectedCloum, FTValue desValue) {

		FTFilter newFilter = null;

		switch (selectedCloum) {
    // Personal info covers both the personallinfo and perregionlinfo fields.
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
		// An unknown column name yields a NOTNULL filter on an empty property name instead of a
		// match.
		newFilter = new FTFilter("", FTCompare.NOTNULL, desValue);
		break;
		}

		return newFilter;
	}

	/**
	 * 根据登录人去查搜索历史(只拿六条数据)
	 */
	private List<FTRowData> getUserHistory() {
		// The user's id is compared with personid, so history rows store the user's id in that
		// field, as addUserHistory writes it.
		DynamicObject currentUser = UserServiceHelper.getCurrentUser("name,picturefield");
		FTValue desValue = FTValue.normal(FTDataType.LONG, new Object[] { currentUser.getLong("id") });
		FTFilter newFilter = new FTFilter("personid", FTCompare.MATCH, desValue);
		FTValue statusValue = FTValue.normal(FTDataType.STRING, new Object[] { "1" });
		newFilter.and(new FTFilter("hisstatus", FTCompare.MATCH, statusValue));

		// Descending createtime with a limit of six returns the six latest active entries.
		String[] sortField = { "createtime desc" };
		return fq.search(userHistory, "personid,history,hisstatus,createtime,hiscount", newFilter, sortField, 1, 6);
	}

	/**
	 * 插入搜索历史记录
	 */
	private void insertUserHistory(String selectKeys) {

		DynamicObject currentUser = UserServiceHelper.getCurrentUser("name,picturefield");
		FTValue desValue = FTValue.normal(FTDataType.LONG, new Object[] { currentUser.getLong("id") });
		FTFilter newFilter = new FTFilter("personid", FTCompare.MATCH, desValue);

		// 获取这个条件 搜索的历史
		FTValue historyValue = FTValue.normal(FTDataType.STRING, new Object[] { selectKeys });
		// Finds up to 100 rows of this user whose history field matches the full key string.
		FTFilter hisFilter = new FTFilter("history", FTCompare.MATCH, historyValue);
		newFilter.and(hisFilter);

		List<FTRowData> hisList = fq.search(userHistory, "personid,history,hisstatus,createtime,hiscount", newFilter, 1, 100);
		// With no match a new record starts at count 1. Otherwise every matched row is refreshed.
		if (hisList.size() == 0) {
			addUserHistory(selectKeys, currentUser);
		} else {
			updateUserHistory(hisList);
		}
	}

	/**
	 * 第一次插入
	 */
	private void addUserHistory(String selectKeys, DynamicObject currentUser) {

		PropertyValue[] firstPvs = new PropertyValue[5];
		// A new global id keys the history document, separate from the user id kept in personid.
		long id = DBServiceHelper.genGlobalLongId();
		firstPvs[0] = new PropertyValue("personid", FTDataType.LONG, currentUser.getLong("id"));
		firstPvs[1] = new PropertyValue("history", FTDataType.STRING, selectKeys);
		firstPvs[2] = new PropertyValue("hisstatus", FTDataType.STRING, "1");
		firstPvs[3] = new PropertyValue("createtime", FTDataType.DATE, new Date());
		firstPvs[4] = new PropertyValue("hiscount", FTDataType.INTEGER, 1);
		this.fu.insert(userHistory, id, firstPvs);
		fu.refresh();
	}

	/**
	 * 更新
	 */
	private void updateUserHistory(List<FTRowData> hisList) {

		PropertyValue[] firstPvs = new PropertyValue[5];

		for (FTRowData ftRowData : hisList) {
			// The array is reused, but every slot is reassigned for each row before the insert
			// under that row's own key. hiscount rises by one (3 becomes 4), createtime becomes
			// now, and hisstatus goes back to "1", so a cleared entry becomes active again.
			long id = Long.parseLong(ftRowData.getPkId());
			firstPvs[0] = new PropertyValue("personid", FTDataType.LONG, ftRowData.get("personid"));
			firstPvs[1] = new PropertyValue("history", FTDataType.STRING, ftRowData.get("history"));
			firstPvs[2] = new PropertyValue("hisstatus", FTDataType.STRING, "1");
			firstPvs[3] = new PropertyValue("createtime", FTDataType.DATE, new Date());
			Integer hisCount = Integer.valueOf(ftRowData.get("hiscount").toString());
			firstPvs[4] = new PropertyValue("hiscount", FTDataType.INTEGER, ++hisCount);
			this.fu.insert(userHistory, id, firstPvs);
			fu.refresh();
		}
	}

	/**
	 * 更新为失效
	 */
	private void deleteUserHistory() {

		// Each pass fetches up to six active rows and sets them to "0". getUserHistory returns
		// only status "1" rows and a refresh follows every update, so the next pass sees only the
		// remaining rows. The loop ends on an empty result; for example, 14 active rows take
		// passes of 6, 6 and 2, then one empty query.
		for (List<FTRowData> historyList = getUserHistory(); !historyList.isEmpty(); historyList = getUserHistory()) {
			for (FTRowData ftRowData : historyList) {
				// 获取主键
				Long id = Long.valueOf(ftRowData.getPkId());

				PropertyValue[] firstPvs = new PropertyValue[5];
				firstPvs[0] = new PropertyValue("personid", FTDataType.LONG, ftRowData.get("personid"));
				firstPvs[1] = new PropertyValue("history", FTDataType.STRING, ftRowData.get("history"));
				firstPvs[2] = new PropertyValue("hisstatus", FTDataType.STRING, "0");
				// createtime and hiscount are copied unchanged, so only the status differs after
				// the update.
				firstPvs[3] = new PropertyValue("createtime", FTDataType.DATE, ftRowData.get("createtime"));
				firstPvs[4] = new PropertyValue("hiscount", FTDataType.INTEGER,  ftRowData.get("hiscount"));
				this.fu.update(userHistory, id, firstPvs);
				fu.refresh();
			}
		}
	}
}
