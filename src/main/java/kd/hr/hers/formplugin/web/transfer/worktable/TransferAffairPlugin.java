/*
 * Drives a transfer work-panel list page with three tabs: intra-company transfers (type 1010),
 * cross-company transfers out (1020) and cross-company transfers in (1030). Binding the data, and
 * each tab switch, stores the chosen type code in the page cache under "params", embeds the
 * matching summary table form in that tab's panel, and refreshes three count labels for bills in
 * status "0", "1" and "4". Those counts are limited by the HRBU and admin-org filters that
 * TransferPluginCommon builds from the parent view. Clicking the "more" label reads the cached
 * type code and opens the matching bill list in a new main tab. It passes HRBU and admin-org id
 * lists taken from the parent view's page cache, so a type code has to be cached before that
 * click.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 列表插件-组织调动事务面板
 */
public class TransferAffairPlugin extends AbstractListPlugin implements TabSelectListener {

	private static final Log logger = LogFactory.getLog(TransferAffairPlugin.class);
	private static final String TABAP = "tabap";
	private static final String TAB_INCOM = "tabtransfincom";
	private static final String TAB_OUTCROCOM = "tabtransfoutcrocom";
	private static final String TAB_INCROCOM = "tabtransfincrocom";
	private static final String PANEL_INCOM = "paneltransfincom";
	private static final String PANEL_OUTCROCOM = "paneltransfcrocom";
	private static final String PANEL_INCROCOM = "paneltransfincrocom";
	private static final String KEY_LBLMORE = "lblmore";
	private static final String KEY_TOBETRANSFER = "tobetransfer";
	private static final String KEY_TRANSFERING = "transfering";
	private static final String KEY_TOEFFECT = "toeffect";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The "more" label is registered for clicks here, and openList acts on that key alone.
		this.addClickListeners(KEY_LBLMORE);
		Tab tab = getView().getControl(TABAP);
		tab.addTabSelectListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Loads the intra-company tab on first bind, so the page cache holds "1010" before any tab
		// is clicked and a more-label click has a type to read.
		setInCom();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Every click goes through openList, which ignores any key other than the more label.
		openList(key);
	}

	/**
	 * tab切换查询数据
	 * 
	 * @param event
	 *            tabselect事件
	 */
	@Override
	public void tabSelected(TabSelectEvent event) {
		String key = event.getTabKey();
		// Each tab key maps to one setter; a key outside the three constants falls to the empty
		// default and leaves the panel and counts unchanged.
		switch (key) {
		case TAB_INCOM:
			setInCom();
			break;
		case TAB_OUTCROCOM:
			setOutCroCom();
			break;
		case TAB_INCROCOM:
			setInCroCom();
			break;
		default:
		}
	}

	/**
	 * 打开列表，num被点击触发事件
	 * 
	 * @param key
	 *            组件id
	 */
	private void openList(String key) {
		if (HRStringUtils.equals(key, KEY_LBLMORE)) {
			// The type code comes from the last setInCom, setOutCroCom or setInCroCom call, e.g.
			// "1020" after the cross-company-out tab was selected, which getOpenPage turns into
			// hers_crosstransferbill.
			String transferType = getPageCache().get("params");
			String transferPage = getOpenPage(transferType);
			HRPageCache pc = new HRPageCache(getView().getParentView());
			// The hrbuIds map is read from the parent view's cache and keyed by bill form id, so
			// the list picked next belongs to the bill list about to open.
			Map<String, List<Long>> hrbuIds = (Map<String, List<Long>>) pc.get("hrbuIds", Map.class);
			// 需要过滤的HRBUList
			List<Long> lists = hrbuIds.get(transferPage);
			// HRBU ids are handed to the list as strings built by concatenation, e.g. 100L becomes
			// "100".
			List<String> listStr = new ArrayList<>(lists.size());
			for (Object hrbu : lists) {
				listStr.add(hrbu + "");
			}
			// 所有的AdminOrgList
			List<Long> legalOrgs = (List<Long>) pc.get("legalOrg", List.class);
			List<String> adminOrgStr = new ArrayList<>();
			// When the parent cache has no legalOrg list, null is passed as the adminpermission
			// parameter instead of an empty list.
			if (legalOrgs != null) {
				for (Object org : legalOrgs) {
					adminOrgStr.add(org + "");
				}
			} else {
				adminOrgStr = null;
			}
			ListShowParameter listShowParameter = new ListShowParameter();
			listShowParameter.setBillFormId(transferPage);
			// Opens as an ordinary list in a new main tab, not as a lookup.
			listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			listShowParameter.setLookUp(false);
			listShowParameter.setCustomParam("tabletolist_para", listStr);// 要过滤的HRBUList
			listShowParameter.setCustomParam("adminpermission", adminOrgStr);// 要过滤的AdminOrgList
			getView().showForm(listShowParameter);
		}
	}

	/**
	 * @param transferType 调动类型
	 * @return 跳转的单据ID
	 */
	private String getOpenPage(String transferType) {
		// Maps a type code to a bill form id; any code other than the three listed returns the
		// empty string.
		String openPageId = "";
		switch (transferType){
			case "1010":
				openPageId="hers_intratransferbill";
				break;
			case "1020":
				openPageId="hers_crosstransferbill";
				break;
			case "1030":
				openPageId="hers_transferinbill";
				break;
			default:
		}
		return openPageId;
	}

	/**
	 * 设置组织调动状态参数
	 */
	private void setInCom() {
		// The type code is cached before the panel and counts are refreshed, so a later more-label
		// click opens the bill list that matches what is on screen.
		getPageCache().put("params", "1010");
		showPage("hers_transfincomtable", PANEL_INCOM);
		setStatePerson(1010L, "hers_intratransferbill",
				"baffiliateadminorg", 0);
	}

	/**
	 * 设置跨公司调动状态参数
	 */
	private void setOutCroCom() {
		getPageCache().put("params", "1020");
		showPage("hers_transfoutcrocomtable", PANEL_OUTCROCOM);
		setStatePerson(1020L, "hers_crosstransferbill",
				"baffiliateadminorg", 0);
	}

	/**
	 * 设置跨公司调入参数
	 */
	private void setInCroCom() {
		getPageCache().put("params", "1030");
		showPage("hers_transfincrocomtable", PANEL_INCROCOM);
		setStatePerson(1030L, "hers_transferinbill",
				"aadminorg", 1);
	}

	/**
	 * 设置待调动/调动中/生效中组件中值
	 * 
	 * @param type
	 *            调动类型
	 * @param pageId
	 *            单据id
	 * @param property
	 *            权限属性
	 * @param num
	 *            当前的面板标记
	 */
	private void setStatePerson(long type, String pageId, String property, int num) {
		// Runs three counts on the same bill entity, each combining the type filter with a
		// status-plus-permission filter from getCommonFilter; statuses "0", "1" and "4" feed the
		// to-be-transferred, in-transfer and to-take-effect labels in that order.
		HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(pageId);
		// 分别统计待调动、调动中和已生效的单据数量
		QFilter typeFilter = new QFilter("transfertype", "=", type);
		QFilter[] tobeTransferFilters = { typeFilter, getCommonFilter("0", pageId) };
		int tobeCount = baseServiceHelper.count(pageId, tobeTransferFilters);
		QFilter[] transferingFilters = { typeFilter, getCommonFilter("1", pageId) };
		int ingCount = baseServiceHelper.count(pageId, transferingFilters);
		QFilter[] effectFilters = { typeFilter, getCommonFilter("4", pageId) };
		int effectCount = baseServiceHelper.count(pageId, effectFilters);
		boolean isNoVisible = false;
		// Each label's metadata is rebuilt and pushed through updateControlMetadata so its text
		// becomes the count, e.g. a count of 7 shows "7".
		LabelAp tobePerson = new HRLabelAp.Builder(KEY_TOBETRANSFER).setName(String.valueOf(tobeCount)).build();
		getView().updateControlMetadata(KEY_TOBETRANSFER, tobePerson.createControl());
		LabelAp ingPerson = new HRLabelAp.Builder(KEY_TRANSFERING).setName(String.valueOf(ingCount)).build();
		getView().updateControlMetadata(KEY_TRANSFERING, ingPerson.createControl());
		LabelAp effectPerson = new HRLabelAp.Builder(KEY_TOEFFECT).setName(String.valueOf(effectCount)).build();
		getView().updateControlMetadata(KEY_TOEFFECT, effectPerson.createControl());
		// 如果所有数量均为0，则不需要显示查看更多标签
		if (tobeCount != 0 || ingCount != 0 || effectCount != 0) {
			isNoVisible = true;
		}
		getView().setVisible(isNoVisible, KEY_LBLMORE);
	}

	/**
	 * 获取通用过滤条件
	 *
	 * @param transferstatus
	 *            调动状态
	 * @param pageId
	 *            单据ID
	 * @return 通用过滤条件
	 */
	private QFilter getCommonFilter(String transferstatus, String pageId) {
		// The HRBU and admin-org conditions built from the parent view are AND-ed onto the status
		// condition, so each count is limited by both.
		QFilter commonFilter = new QFilter("transferstatus", "=", transferstatus);
		IFormView v = getView().getParentView();
		try {
			// If building the HRBU filter throws, the error is logged and rethrown, so no count
			// runs without that restriction.
			commonFilter.and(TransferPluginCommon.getHRBUSFilter(pageId, v));
		} catch (Exception e) {
			logger.error(e);
			throw e;
		}
		commonFilter.and(TransferPluginCommon.getAdminOrgFilter(pageId, v));
		return commonFilter;
	}

	/**
	 * 切换面板展示
	 * 
	 * @param pageKey
	 *            单据ID
	 * @param panelKey
	 *            面板ID
	 */
	private void showPage(String pageKey, String panelKey) {
		FormShowParameter openInTabParameter = new FormShowParameter();
		// InContainer with the panel key as target embeds the table form inside that tab's panel
		// instead of opening a new page.
		openInTabParameter.getOpenStyle().setTargetKey(panelKey);
		openInTabParameter.setFormId(pageKey);
		openInTabParameter.getOpenStyle().setShowType(ShowType.InContainer);
		getView().showForm(openInTabParameter);
	}

}
