/*
 * Builds a transfer-exception card that shows how many transfer bills match TransferPluginCommon's
 * error filter, along with up to three of the people involved. When control metadata loads, the
 * count is queried first and kept in quitNum, and then the people panel and the number panel are
 * generated, both shaped by that count. Each generated avatar key is cached with its bill id and
 * type code in this page's cache. A later click on an avatar uses those entries to open the
 * matching bill in view mode, with a permission check for cross-company bills. Clicking the number
 * label opens the transfer-person list, filtered by HRBU and admin-org ids read from the parent
 * view's cache.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 表单插件-调动异常面板
 */
public class TransferErrorPlugin extends HRDynamicFormBasePlugin {

	private static final Log logger = LogFactory.getLog(TransferErrorPlugin.class);
	private static final String KEY_LBLQUIT = "lblquit";
	private static final String KEY_FLEXQUITNUM = "flexquitnum";
	private static final String KEY_FLEXQUITPERSON = "flexquitperson";
	private static final String KEY_IMGQUITPERSON = "imgquitperson";
	private static final String KEY_LBLQUITPERSON = "lblquitperson";
	private static final String QUITPERSON = "quitperson";
	/**
	 * Written by loadCustomPerson and read by loadCustomNum and createNumPanelAp, so it has to be
	 * set before the number panel is built; it holds the count from the latest metadata load.
	 */
	private int quitNum = 0;

	/**
	 * 在动态表单初始化时，用于加载表单上控件的元信息
	 * 
	 * @param e
	 *            参数
	 */
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
		// loadCustomPerson has to run first because it computes quitNum, which loadCustomNum reads
		// to pick the number style.
		loadCustomPerson(e, KEY_FLEXQUITPERSON);
		loadCustomNum(e, KEY_FLEXQUITNUM);

	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String key = e.getKey();
		// Avatar keys carry a numeric suffix (imgquitperson0, imgquitperson1, ...), so they are
		// matched with contains rather than equality.
		if (key.contains(KEY_IMGQUITPERSON)) {
			// 通过点击图片控制不同的单据，通过分公司判断权限
			onGetControlPerson(key);
		} else if (HRStringUtils.equals(key, KEY_LBLQUIT)) {
			onGetControlQuit();
		}
	}

	/**
	 * 点击图片控制不同的单据
	 * 
	 * @param key
	 *            组件值
	 */
	private void onGetControlPerson(String key) {
		// This page's cache holds what addPersonToPanel wrote: the avatar key maps to a bill id
		// and the bill id to its type code, e.g. imgquitperson0 -> 123 and 123 -> 1010.
		PageCache pageCache = new PageCache(getView().getPageId());
		String pkId = pageCache.get(key);
		BillShowParameter quitPersonShowParameter = new BillShowParameter();
		quitPersonShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		quitPersonShowParameter.setStatus(OperationStatus.VIEW);
		// Type 1010 opens the intra-company bill directly; 1020 opens the outgoing or the linked
		// incoming bill depending on permission; any other code returns without opening anything.
		switch (pageCache.get(pkId)) {
		case "1010":
			quitPersonShowParameter.setPkId(pkId);
			quitPersonShowParameter.setCaption(ResManager.loadKDString("公司内调动申请单",
					"TransferErrorPlugin_0", "hr-hers-formplugin", new Object[0]));
			quitPersonShowParameter.setFormId("hers_intratransferbill");
			break;
		case "1020":
			// 权限判断
			if (hasCroComPermission("hers_crosstransferbill")) {
				quitPersonShowParameter.setPkId(pkId);
				quitPersonShowParameter.setCaption(ResManager.loadKDString("跨公司调出申请单",
						"TransferErrorPlugin_1", "hr-hers-formplugin", new Object[0]));
				quitPersonShowParameter.setFormId("hers_crosstransferbill");
			} else if (hasCroComPermission("hers_transferinbill")) {
				// Each 1020 bill caches its incoming bill id under its own bill id plus "_1020".
				quitPersonShowParameter.setPkId(pageCache.get(pkId + "_1020"));
				quitPersonShowParameter.setCaption(ResManager.loadKDString("跨公司调入申请单",
						"TransferErrorPlugin_3", "hr-hers-formplugin", new Object[0]));
				quitPersonShowParameter.setFormId("hers_transferinbill");
			} else {
				// With neither permission, the message goes to the parent view and no form opens.
				getView().getParentView().showMessage(HRBaseUtils.getNoPermMsg());
				return;
			}
			break;
		default:
			return;
		}
		getView().showForm(quitPersonShowParameter);
	}

	/**
	 * 点击查看异常清单
	 */
	private void onGetControlQuit(){
		ListShowParameter showParameter = new ListShowParameter();
		// The list is shown through the generic bos_list form with hers_transferperson as its
		// bill.
		showParameter.setBillFormId("hers_transferperson");
		showParameter.setFormId("bos_list");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		HRPageCache pc = new HRPageCache(getView().getParentView());
		// hrbuIds is keyed by bill form id; each value is written to JSON and read back as
		// List<Long> before it is used in an in condition.
		Map<String, Object> hrbuIds = (Map<String, Object>) pc.get("hrbuIds", Map.class);
		// The constant 1 = 1 condition is the base that the combined transfer conditions are
		// AND-ed onto.
		QFilter qFilter = new QFilter("1", "=", 1);
		try {
			String inComJson = HRJSONUtils.toString(hrbuIds.get("hers_intratransferbill"));
			String inCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_transferinbill"));
			String outCroComJson = HRJSONUtils.toString(hrbuIds.get("hers_crosstransferbill"));
			List<Long> inComLists = HRJSONUtils.cast(inComJson, List.class, Long.class);
			List<Long> inCroComLists = HRJSONUtils.cast(inCroComJson, List.class, Long.class);
			List<Long> outCroComLists = HRJSONUtils.cast(outCroComJson, List.class, Long.class);
			List<Long> legalOrgs = (List<Long>) pc.get("legalOrg", List.class);
			QFilter beforeOrg;
			QFilter afterOrg;
			// Without a cached legalOrg list, admin orgs come from the current user's permission
			// files through the hbss service; otherwise the cached list serves both the before and
			// the after org conditions.
			if (legalOrgs == null) {
				Long userId = Long.valueOf(RequestContext.get().getUserId());
				List<Long> orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService",
						"getOrgListFromPermFiles", new Object[] { userId });
				beforeOrg = new QFilter("baffiliateadminorg", "in", orgIds);
				afterOrg = new QFilter("aadminorg", "in", orgIds);
			} else {
				beforeOrg = new QFilter("baffiliateadminorg", "in", legalOrgs);
				afterOrg = new QFilter("aadminorg", "in", legalOrgs);
			}
			// Intra-company and outgoing bills match on org among their HRBUs and on the admin org
			// before transfer, while incoming bills match on ahrbu and the admin org after
			// transfer; a row passing any of the three is listed.
			QFilter inComFilter = new QFilter("org", "in", inComLists).and(beforeOrg);
			QFilter inCroComFilter = new QFilter("ahrbu", "in", inCroComLists).and(afterOrg);
			QFilter outCroComFilter = new QFilter("org", "in", outCroComLists).and(beforeOrg);
			qFilter.and(inComFilter.or(inCroComFilter).or(outCroComFilter));
		} catch (IOException e) {
			logger.error(e);
		}
		listFilterParameter.setFilter(qFilter);
		showParameter.setCustomParam("isexception","1");
		showParameter.setListFilterParameter(listFilterParameter);
		getView().showForm(showParameter);
	}

	/**
	 * 加载调动的信息数据
	 * 
	 * @param e
	 *            loadCustomControlMetas事件
	 * @param flexKey
	 *            panel值
	 */
	private void loadCustomPerson(LoadCustomControlMetasArgs e, String flexKey) {
		// The event source is this form's show parameter; its parent page id locates the view that
		// the error filter is built from.
		FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
		String parentPageId = formShowParameter.getParentPageId();
		// quitNum is kept on the plugin so loadCustomNum, called next, uses the same count.
		quitNum = getQuitNum(parentPageId);
		FlexPanelAp personPanelAp;
		if (quitNum == 0) {
			personPanelAp = createNoPersonPanelAp();
		} else {
			// 首先创建Flex容器，然后向容器中添加flex容器
			personPanelAp = createPersonPanelAp(flexKey, formShowParameter.getPageId(), parentPageId);
		}
		// Only the children of the generated panel are sent, under the id of the flex panel
		// already on the form, so that panel receives the generated items.
		Map<String, Object> personParamsMap = new HashMap<>(16);
		personParamsMap.put("id", flexKey);
		personParamsMap.put("items", personPanelAp.createControl().get("items"));
		e.getItems().add(personParamsMap);
	}

	/**
	 * 加载数量的信息数据
	 * 
	 * @param e
	 *            loadCustomControlMetas事件
	 * @param flexKey
	 *            panel值
	 */
	private void loadCustomNum(LoadCustomControlMetasArgs e, String flexKey) {
		FlexPanelAp numPanelAp;
		// A zero count gets the grey number style and any other count gets the highlighted one.
		if (quitNum == 0) {
			// 变色处理
			numPanelAp = createNumPanelAp(false);
		} else {
			// 变色处理
			numPanelAp = createNumPanelAp(true);
		}
		Map<String, Object> personParamsMap = new HashMap<>(16);
		personParamsMap.put("id", flexKey);
		personParamsMap.put("items", numPanelAp.createControl().get("items"));
		e.getItems().add(personParamsMap);
	}

	/**
	 * 验证是否有跨公司调动和跨公司调入单的权限
	 *
	 * @param entityNum
	 *            单据id
	 * @return boolean
	 */
	private boolean hasCroComPermission(String entityNum) {
		// The check combines the current user and the current request organization with fixed app
		// and permission identifiers for the given bill entity.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		// 当前登录账户的人事事务组织ID
		long orgId = RequestContext.get().getOrgId();
		return HRPermissionServiceHelper.hasPermission(userId, orgId, "1830FD9OF/PY",
				entityNum, "47150e89000000ac");
	}

	/**
	 * 获取调动中离职的异常单据数量
	 * 
	 * @param parentPageId
	 *            该表单的父页面id
	 * @return quitNum
	 */
	private int getQuitNum(String parentPageId) {
		HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("hers_intratransferbill");
		// 获取该单据的过滤条件
		return billServiceHelper.count("hers_intratransferbill",
				new QFilter[] { TransferPluginCommon.getErrorCommonFilter(SessionManager.getCurrent().getView(parentPageId)) });
	}

	/**
	 * 创建异常数量面板
	 * 
	 * @param hasQuit
	 *            是否有待离职人数
	 * @return numPanelAp
	 */
	private FlexPanelAp createNumPanelAp(boolean hasQuit) {
		// 创建方式为纵向排列,居中对齐
		FlexPanelAp numPanelAp = new HRFlexPanelAp.Builder(KEY_FLEXQUITNUM).setDirection("column")
				.setJustifyContent("center").setAlignItems("center").setWrap(false).build();
		LabelAp overdueLabel;
		// The number label uses key lblquit and is clickable, which routes its clicks to
		// onGetControlQuit.
		if (hasQuit) {
			// 橘红色
			overdueLabel = new HRLabelAp.Builder(KEY_LBLQUIT).setName(String.valueOf(quitNum)).setClickable(true)
					.setFontSize(60).setForeColor("#FD6C6A").setMarginBottom("5px").build();
		} else {
			// 灰色
			overdueLabel = new HRLabelAp.Builder(KEY_LBLQUIT).setName(String.valueOf(quitNum)).setClickable(true)
					.setFontSize(60).setForeColor("#999999").setMarginBottom("5px").build();
		}
		// The tip, holding the counting explanation, is attached to the caption label shown under
		// the number.
		Tips ctlTips = new Tips();
		ctlTips.setContent(new LocaleString(ResManager.loadKDString(
				"统计调动流程中发生了离职事务的待调动人员数量，按照人数计算。",
				"TransferErrorPlugin_4", "hr-hers-formplugin", new Object[0])));
		ctlTips.setType("text");
		LabelAp warnLableAp = new HRLabelAp.Builder("lblquiterror")
				.setName(ResManager.loadKDString("调动中离职", "TransferErrorPlugin_5",
						"hr-hers-formplugin", new Object[0]))
				.setFontSize(14).setForeColor("#999999").setCtlTips(ctlTips).build();
		// Adding the number before the caption places it on top in the column layout.
		numPanelAp.getItems().add(overdueLabel);
		numPanelAp.getItems().add(warnLableAp);
		return numPanelAp;
	}

	/**
	 * 创建人员面板
	 * 
	 * @param flexKey
	 *            flexPanelAp的值
	 * @param pageId
	 *            当前页面Id
	 * @param parentPageId
	 *            父界面Id
	 * @return personPanelAp
	 */
	private FlexPanelAp createPersonPanelAp(String flexKey, String pageId, String parentPageId) {
		FlexPanelAp personPanelAp = new HRFlexPanelAp.Builder(flexKey).setDirection("row").setAlignItems("center")
				.setWrap(false).build();
		HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");
		// 获取调动单据
		String selectProperties = "id,transfertype,person,transferinbill";
		// Fetches at most three hers_crosstransferbill rows matching the error filter, newest
		// createtime first, so the panel shows no more than three people.
		DynamicObject[] transferObjects = baseServiceHelper.query(
				selectProperties,
				new QFilter[]{TransferPluginCommon.getErrorCommonFilter(SessionManager.getCurrent().getView(parentPageId))},
				"createtime desc", 3);
		// The loop index becomes the key suffix of each generated control and cache entry, so only
		// indices 0 to 2 occur.
		for (int i = 0; i < transferObjects.length; i++) {
			DynamicObject transferObject = transferObjects[i];
			DynamicObject typeObject = transferObject.getDynamicObject("transfertype");
			addPersonToPanel(personPanelAp, transferObject, i, typeObject.getString("id"), pageId);
		}
		return personPanelAp;
	}

	/**
	 * 向面板添加单个人员信息，并缓存单据id与调动类型
	 * 
	 * @param personPanelAp
	 *            人员面板
	 * @param transferObject
	 *            调动单据
	 * @param createSingleNum
	 *            序号
	 * @param typeCode
	 *            调动类型编码
	 * @param pageId
	 *            当前页面Id
	 */
	private void addPersonToPanel(FlexPanelAp personPanelAp, DynamicObject transferObject, int createSingleNum,
			String typeCode, String pageId) {
		DynamicObject personObject = transferObject.getDynamicObject("person");
		String defaultPicture = "/images/pc/emotion/default_person_82_82.png";
		String picturefield = personObject.getString("headsculpture");
		// An empty headsculpture falls back to the default avatar path before the full URL is
		// built.
		String imageURL = HRStringUtils.isEmpty(picturefield) ? defaultPicture : picturefield;
		String imageFullURL = HRImageUrlUtil.getImageFullUrl(imageURL);
		personPanelAp.getItems().add(createSinglePersonPanelAp(imageFullURL,
				personObject.getString("name"), typeCode, createSingleNum));
		String id = transferObject.getString("id");
		// pageId is this form's own page id, the same cache that onGetControlPerson opens with
		// getView().getPageId().
		PageCache pageCache = new PageCache(pageId);
		// Example: index 1, bill id 123 and type 1020 store imgquitperson1 -> 123, 123 -> 1020 and
		// 123_1020 -> the transferinbill value.
		pageCache.put((KEY_IMGQUITPERSON) + createSingleNum, id);
		pageCache.put(id, typeCode);
		// Only 1020 bills cache the linked incoming bill, which is opened when the user may view
		// only the incoming bill.
		if (HRStringUtils.equals("1020", typeCode)) {
			pageCache.put(id + "_1020",
					transferObject.getString("transferinbill"));
		}
	}

	/**
	 * 创建单个人员信息
	 * 
	 * @param imageURL
	 *            图片地址
	 * @param nameKey
	 *            人员姓名
	 * @param typeCode
	 *            调动类型编码
	 * @param createSingleNum
	 *            序号
	 * @return singlePersonPanelAp
	 */
	private FlexPanelAp createSinglePersonPanelAp(String imageURL, String nameKey, String typeCode,
			int createSingleNum) {
		// Every control in one person block gets the same index suffix, e.g. flexquitperson2,
		// imgquitperson2 and lblquitperson2, so the avatar key matches the cache key written for
		// that person.
		FlexPanelAp singlePersonPanelAp = new HRFlexPanelAp.Builder(KEY_FLEXQUITPERSON + createSingleNum)
				.setDirection("column").setWrap(false).setAlignItems("center").build();
		// The avatar is clickable, which is how onGetControl receives its key.
		ImageAp personImageAp = new HRImageAp.Builder(KEY_IMGQUITPERSON + createSingleNum)
				.setImageKey(imageURL).setClickable(true).setWidth("40px").setHeight("40px").setRadius("50px")
				.build();
		LabelAp nameLabelAp = new HRLabelAp.Builder(KEY_LBLQUITPERSON + createSingleNum).setName(nameKey)
				.setFontSize(12).setForeColor("#999999").setMarginTop("7px").setMarginBottom("9px").build();
		LabelAp typeLabelAp = new HRLabelAp.Builder("lbltquitperson" + createSingleNum).setFontSize(10).build();
		// Only codes 1010 and 1020 get a coloured caption; any other code leaves the type label
		// without text.
		if (HRStringUtils.equals(typeCode, "1010")) {
			typeLabelAp.setForeColor("#FF903D");
			typeLabelAp.setName(new LocaleString(ResManager.loadKDString("公司内调动",
					"TransferErrorPlugin_6", "hr-hers-formplugin", new Object[0])));
		} else if (HRStringUtils.equals(typeCode, "1020")) {
			typeLabelAp.setForeColor("#26B175");
			typeLabelAp.setName(new LocaleString(ResManager.loadKDString("跨公司调动",
					"TransferErrorPlugin_2", "hr-hers-formplugin", new Object[0])));
		}
		singlePersonPanelAp.getItems().add(personImageAp);
		singlePersonPanelAp.getItems().add(nameLabelAp);
		singlePersonPanelAp.getItems().add(typeLabelAp);
		return singlePersonPanelAp;
	}

	/**
	 * 创建空面板
	 * 
	 * @return noPersonPanelAp
	 */
	private FlexPanelAp createNoPersonPanelAp() {
		FlexPanelAp noPersonPanelAp = new HRFlexPanelAp.Builder("flexnoperson").setDirection("row")
				.setWrap(false).setAlignItems("center").build();
		// The message label uses the lblquitperson key without a suffix; this panel is built only
		// when quitNum is zero.
		LabelAp noPersonLabelAp = new HRLabelAp.Builder(KEY_LBLQUITPERSON)
				.setName(ResManager.loadKDString("不用担心，没有任何异常数据呢~", "TransferErrorPlugin_7",
						"hr-hers-formplugin", new Object[0]))
				.setFontSize(14).build();
		noPersonPanelAp.getItems().add(noPersonLabelAp);
		return noPersonPanelAp;
	}
}
