/*
 * Builds a column of clickable entries for the right side of the employee-file page when the
 * form's custom control metadata loads, and handles clicks on those entries.
 * loadCustomControlMetas calls createDynamicRecPanelAp, which gets its rows from
 * queryDynamicRecInfo by combining fixed parallel arrays with classification names queried from
 * hbss_relatepanelset. Before returning, createDynamicRecPanelAp writes the full row list, and a
 * page number for each text and time label, into the hers_empfile app cache. onGetControl binds
 * runtime controls to the generated keys with this plugin as click listener. click reads the cache
 * back to open a related page, start a chat or open the detail tab, so the cache must be filled
 * before any click.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRCooperateHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @description 员工档案动态主页面右侧界面上的动态信息列表动态加载
 */
public class PerDynamicRecordRightPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Name of the app cache that createDynamicRecPanelAp fills and click reads. Its keys hold only
	 * a row index such as "lblmsgtext0", with no person id.
	 */
	public static final String HERS_EMPFILE = "hers_empfile";

	/**
	 * Upper bound on rendered rows. queryDynamicRecInfo yields four entries, so min(4, 9) = 4 rows
	 * are drawn, and the limit only bites when the list grows past nine.
	 */
	public static final int LISTMAXLENGTH = 9;
	/**
	 * Form id opened by showDetailTable in a new main tab for the full record list.
	 */
	public static final String PAGE_PERDYNDETAIL_VIEW = "hers_perdyndetail_view";
	// 动态数据Map Key--用于存入缓存
	public static final String DYNAMICDATA = "dynamicreclist";
	// 已读未读状态图片
	public static final String MSGSTATEIMG = "msgstateshow";
	// 头像图片
	public static final String HEADPIC = "headpic";
	// 时间
	public static final String OPERATETIME = "dynamicrectime";
	// 生效时间
	public static final String EFFECTTIME = "effecttime";
	// 跳转页面编码
	public static final String PAGENUMBER = "pagenumber";
	// 信息分类
	public static final String INFOCLASSFY = "infoclassfy";
	// 操作人
	public static final String OPERATUSER = "operatuser";
	// 操作类型
	public static final String OPERATTYPE = "operattype";
	// 动态文本
	public static final String DYNAMICRECTEXT = "dynamicrectext";
	// 操作人工号
	public static final String OPERATUSERNUMBER = "operatusernumber";
	// 操作人部门
	public static final String OPERATUSERDEPART = "operatuserdepart";
	// 操作人岗位
	public static final String OPERATUSERJOB = "operatuserjob";
	/**
	 * Custom-param key read from the current view's show parameter. showDetailTable forwards it to
	 * the detail tab and also puts it in front of that tab's caption.
	 */
	public static final String PERSONFILENAME = "personfilename";

	// 操作人数据源
	private final String[] operatUsers = {
			ResManager.loadKDString("李明", "PerDynamicRecordRightPlugin_2", "hr-hers-formplugin", new Object[0]),
			ResManager.loadKDString("王芳", "PerDynamicRecordRightPlugin_3", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("赵强", "PerDynamicRecordRightPlugin_4", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("陈静", "PerDynamicRecordRightPlugin_5", "hr-hers-formplugin",
					new Object[0]) };

	/**
	 * @description 消息状态显示图片地址
	 */
	private static final String[] msgStateShowImgs = { "/icons/pc/state/agree_13_13.png",
			"/icons/pc/state/agree_13_13.png",
			"/icons/pc/state/agree_13_13.png",
			"/icons/pc/state/agree_13_13.png" };

	/**
	 * @description 操作人头像图片地址
	 */
	private static final String[] headPics = {
			"http://static.yunzhijia.com/space/c/photo/load?id=000000000000000000000000&spec=80",
			"/private/hr_woman2.png",
			"/private/hr_woman3.png",
			"/private/hr_man1.png" };

	/**
	 * @description 动态条目文本
	 */
	private final String[] dynamicRecTexts = {
			ResManager.loadKDString("李明新增了教育经历", "PerDynamicRecordRightPlugin_6", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("王芳变更了任职经历", "PerDynamicRecordRightPlugin_7", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("赵强下载了假期档案", "PerDynamicRecordRightPlugin_8", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("陈静更新了语言能力", "PerDynamicRecordRightPlugin_9", "hr-hers-formplugin",
					new Object[0]) };

	/**
	 * @description 动态条目日期文本
	 */
	private static final String[] dynamicRecTimes = { "2017-11-21 09:30",
			"2018-12-12 08:32",
			"2017-4-5 14:23",
			"2018-8-9 16:33" };

	/**
	 * @description 生效日期文本
	 */
	private static final String[] effectTimes = { "2017-11-12 08:12",
			"2018-12-13 16:23",
			"2017-4-23 06:11",
			"2018-9-12 12:09" };

	/**
	 * @description 操作类型
	 */
	private final String[] operatTypes = {
			ResManager.loadKDString("新增", "PerDynamicRecordRightPlugin_10", "hr-hers-formplugin", new Object[0]),
			ResManager.loadKDString("修改", "PerDynamicRecordRightPlugin_11", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("下载", "PerDynamicRecordRightPlugin_12", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("修改", "PerDynamicRecordRightPlugin_11", "hr-hers-formplugin",
					new Object[0]) };

	/**
	 * @description 操作人工号
	 */
	private static final String[] operatusernumbers = { "123123123112",
			"123123131231",
			"23425435252",
			"342342342342" };

	/**
	 * @description 操作人部门
	 */
	private final String[] operatuserdeparts = {
			ResManager.loadKDString("HR产品部", "PerDynamicRecordRightPlugin_13", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("HR产品部", "PerDynamicRecordRightPlugin_13", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("HR产品部", "PerDynamicRecordRightPlugin_13", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("HR产品部", "PerDynamicRecordRightPlugin_13", "hr-hers-formplugin",
					new Object[0]) };

	/**
	 * @description 操作人岗位
	 */
	private final String[] operatuserjobs = {
			ResManager.loadKDString("技术架构", "PerDynamicRecordRightPlugin_14", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("软件开发", "PerDynamicRecordRightPlugin_15", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("产品经理", "PerDynamicRecordRightPlugin_16", "hr-hers-formplugin",
					new Object[0]),
			ResManager.loadKDString("产品设计", "PerDynamicRecordRightPlugin_17", "hr-hers-formplugin",
					new Object[0]) };

	/**
	 * @description 每条动态条目关联页面编码
	 */
	private static final String[] pageNumber = { "hers_educationexp_rpview",
			"hers_empposorgrel_rpview",
			"hers_holidayfile_rpview",
			"hers_perlgability_rpview" };

	/**
	 * Adds one entry with id flexdynreclist to the event's item list, so that container receives
	 * the generated rows at load time.
	 */
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
		// The builder always returns a new panel, so the null check always passes. The build also
		// fills the app cache as a side effect.
		FlexPanelAp dynamicRecPanelAp = createDynamicRecPanelAp();
		if (dynamicRecPanelAp != null) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("id", "flexdynreclist");
			// Only the id and the generated child items go into the entry map. The panel's own
			// padding, width and direction set in the builder are not copied into it.
			paramsMap.put("items", dynamicRecPanelAp.createControl().get("items"));
			e.getItems().add(paramsMap);
		}
	}

	/**
	 * Gives the runtime control objects for the keys created during metadata loading, so that
	 * clicks on them reach click(). Matching uses contains because each key carries a row suffix,
	 * e.g. "vectorchat2". Keys that match no branch get no control from this method.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String key = e.getKey();
		if (key.contains("vectorchat")) {
			Vector vectorChat = new Vector();
			vectorChat.setKey(key);
			vectorChat.setView(this.getView());
			vectorChat.addClickListener(this);
			e.setControl(vectorChat);
		} else if (key.contains("showdetaillabelap")) {
			Label showDetailLabel = new Label();
			showDetailLabel.setKey(key);
			showDetailLabel.setView(this.getView());
			showDetailLabel.addClickListener(this);
			e.setControl(showDetailLabel);
		} else if (key.contains("lblmsgtext") || key.contains("lblmsgtime")) {
			Label skipTableLabel = new Label();
			skipTableLabel.setKey(key);
			skipTableLabel.setView(this.getView());
			skipTableLabel.addClickListener(this);
			e.setControl(skipTableLabel);
		}
	}

	/**
	 * Dispatches on the clicked control's key using the same substring tests as onGetControl, so
	 * the two methods must stay in step when keys change.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Reads the cache that createDynamicRecPanelAp filled during load. A key missing from the
		// cache yields no page number.
		IHRAppCache appCache = HRAppCache.get(HERS_EMPFILE);
		if (key.contains("lblmsgtext") || key.contains("lblmsgtime")) {
			// The row's cached page number, e.g. "lblmsgtime2" maps to pageNumber[2],
			// "hers_holidayfile_rpview".
			String pageNumber = appCache.get(key, String.class);
			showRelatedPage(pageNumber);
		} else if (key.contains("vectorchat")) {
			// 展示云之家聊天窗口
			HRCooperateHelper.startYzjChat("000000", this.getView());
		} else if (key.contains("showdetaillabelap")) {
			// The whole list cached at load is read here, not only the rendered rows, so the
			// detail tab would receive every entry even beyond LISTMAXLENGTH.
			List<Map<String, Object>> dynamicRecList = appCache.get(DYNAMICDATA, List.class);
			showDetailTable(dynamicRecList);
		}
	}

	/**
	 * Opens PAGE_PERDYNDETAIL_VIEW as a new main tab. It passes the record list plus the
	 * currentObjectPKId and personfilename custom params taken unchanged from the current view.
	 */
	private void showDetailTable(List<Map<String, Object>> dynamicRecList) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setCustomParam(DYNAMICDATA, dynamicRecList);
		formShowParameter.setCustomParam("currentObjectPKId",
				getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
		formShowParameter.setCustomParam(PERSONFILENAME,
				getView().getFormShowParameter().getCustomParam(PERSONFILENAME));
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setFormId(PAGE_PERDYNDETAIL_VIEW);
		// The caption is the person name followed by a localized suffix. If the param is absent,
		// Java string concatenation prints "null" as the prefix.
		String personName = (String) getView().getFormShowParameter().getCustomParam(PERSONFILENAME);
		formShowParameter.setCaption(
				personName + ResManager.loadKDString("员工档案动态记录", "PerDynamicRecordRightPlugin_0", "hr-hers-formplugin", new Object[0]));
		getView().showForm(formShowParameter);
	}

	/**
	 * @description 展示关联界面
	 * @param currentRelatePageName
	 */
	private void showRelatedPage(String currentRelatePageName) {
		// Resolves the person id and entity type id from the current show parameter, then opens
		// the form named by that entity type's relatepageinfo.
		String currentObjectPKId = null;
		String reateEntityTypeId = null;
		String personId = null;
		// When the view was opened with a BaseShowParameter, the id comes from its primary key;
		// otherwise it comes from the currentObjectPKId custom param. In both branches the entity
		// type id is the hbss_entitytype_id custom param.
		if (getView().getFormShowParameter() instanceof BaseShowParameter) {
			BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
			// Requires the show parameter to carry a primary key, since toString is called on it
			// directly.
			currentObjectPKId = baseShowParameter.getPkId().toString();
			personId = currentObjectPKId;
			reateEntityTypeId = (String) baseShowParameter.getCustomParam("hbss_entitytype_id");
		} else {
			FormShowParameter baseShowParameter = getView().getFormShowParameter();
			currentObjectPKId = (String) baseShowParameter.getCustomParam("currentObjectPKId");
			personId = (String) baseShowParameter.getCustomParam("currentObjectPKId");
			reateEntityTypeId = (String) baseShowParameter.getCustomParam("hbss_entitytype_id");
		}
		FormShowParameter pageFormShowParameter = new FormShowParameter();
		// The clicked row's page number travels only as a custom param. The form actually opened
		// is decided by the entity type lookup below.
		pageFormShowParameter.setCustomParam("currentRelatePage", currentRelatePageName);
		pageFormShowParameter.setCustomParam("currentObjectPKId", currentObjectPKId);
		// In both branches personId equals currentObjectPKId, so this second put stores the same
		// value again under the same key.
		pageFormShowParameter.setCustomParam("currentObjectPKId", personId);
		pageFormShowParameter.setCustomParam("hbss_entitytype_id", reateEntityTypeId);
		pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_entitytype");
		// Long.valueOf throws NumberFormatException when the entity type id param is null or not
		// numeric, so that param must be present as a numeric string.
		QFilter idFilter = new QFilter("id", "=", Long.valueOf(reateEntityTypeId));
		QFilter[] idFilterArray = { idFilter };
		DynamicObject entityTypeDynamicObj = serviceHelper
				.queryOne(String.format("%s,%s,%s", "id,name,relatepageinfo".split(",")), idFilterArray);
		// The query result is used directly, so a row with that id must exist in hbss_entitytype.
		String relatePageName = entityTypeDynamicObj
				.getString("relatepageinfo");
		pageFormShowParameter.setFormId(relatePageName);
		getView().showForm(pageFormShowParameter);
	}

	/**
	 * @description 创建动态主页面右侧动态信息列表控件
	 * @return
	 */
	private FlexPanelAp createDynamicRecPanelAp() {
		// Root container: a full-width column with 20px left and 15px top padding. It holds the
		// row items, then the optional detail link.
		FlexPanelAp listPanelAp = new FlexPanelAp();
		listPanelAp.setKey("flexdynreclist");
		listPanelAp.setGrow(0);
		listPanelAp.setShrink(0);
		listPanelAp.setJustifyContent("flex-start");
		listPanelAp.setAlignItems("stretch");
		listPanelAp.setDirection("column");
		listPanelAp.setWidth(new LocaleString("100%"));
		Style style = new Style();
		Padding padding = new Padding();
		padding.setLeft("20px");
		padding.setTop("15px");
		style.setPadding(padding);
		listPanelAp.setStyle(style);

		// Builds the row maps from the fixed arrays and the classification query.
		List<Map<String, Object>> dynamicRecList = queryDynamicRecInfo();

		int dataLength = dynamicRecList.size();
		// Clamps to LISTMAXLENGTH, e.g. 12 entries would render 9 while 4 render 4.
		int showListLength = dataLength > LISTMAXLENGTH ? LISTMAXLENGTH : dataLength;

		IHRAppCache appCache = HRAppCache.get(HERS_EMPFILE);
		// 将动态数据列表加入缓存
		appCache.put(DYNAMICDATA, dynamicRecList);

		// For row i this builds: list item > grey background > [avatar, info column (text, time),
		// chat icon panel]. Every key gets the suffix i so keys stay unique and can be matched by
		// substring in onGetControl and click.
		for (int i = 0; i < showListLength; i++) {
			Map<String, Object> dynamicRecMap = dynamicRecList.get(i);
			String.valueOf(dynamicRecMap.get(MSGSTATEIMG));
			String headPic = String.valueOf(dynamicRecMap.get(HEADPIC));
			String dynamicRecText = String.valueOf(dynamicRecMap.get(DYNAMICRECTEXT));
			String dynamicRecTime = String.valueOf(dynamicRecMap.get(OPERATETIME));
			String pageNumber = String.valueOf(dynamicRecMap.get(PAGENUMBER));
			FlexPanelAp dynRecListItemAp = customDynRecListItemAp("flexdynreclistitem" + i);

			FlexPanelAp msgBackgroundAp = customMsgBackgroundPanelAp("flexmsgbackground" + i);

			ImageAp headPicAp = customHeadPicImageAp("imghead" + i, headPic);

			FlexPanelAp msgInfoPanelAp = customMsgInfoPanelAp("flexmsginfo" + i);

			LabelAp msgTextLabelAp = customMsgTextLabelAp("lblmsgtext" + i, dynamicRecText, "#333333", 12, "4px");
			// Links the text label key to the row's page number, which click reads back to open
			// the related page.
			appCache.put("lblmsgtext" + i, pageNumber);

			LabelAp msgTimeLabelAp = customMsgTextLabelAp("lblmsgtime" + i, dynamicRecTime, "#BBBBBB", 12, "0px");
			// The time label gets the same page number, so clicking either label of a row opens
			// the same page.
			appCache.put("lblmsgtime" + i, pageNumber);

			msgInfoPanelAp.getItems().add(msgTextLabelAp);
			msgInfoPanelAp.getItems().add(msgTimeLabelAp);

			FlexPanelAp vectorPanelAp = customVectorPanelAp("flexvectorpanel" + i);
			VectorAp chatVectorAp = customChatVectorAp("vectorchat" + i);
			vectorPanelAp.getItems().add(chatVectorAp);
			// Stores the current user's id per chat icon key.
			appCache.put("vectorchat" + i, RequestContext.get().getUserId());

			msgBackgroundAp.getItems().add(headPicAp);
			msgBackgroundAp.getItems().add(msgInfoPanelAp);
			msgBackgroundAp.getItems().add(vectorPanelAp);

			dynRecListItemAp.getItems().add(msgBackgroundAp);

			listPanelAp.getItems().add(dynRecListItemAp);
		}

		// The "details" link is added only when at least one row was drawn. With no data, the root
		// panel has no children.
		if (showListLength != 0) {
			FlexPanelAp detailShowPanelAp = customDetailShowAp("flexdetailshowpanel");
			LabelAp labelAp = customLabelShowAp("showdetaillabelap",
					ResManager.loadKDString("详情总览", "PerDynamicRecordRightPlugin_1", "hr-hers-formplugin",
							new Object[0]));
			detailShowPanelAp.getItems().add(labelAp);
			listPanelAp.getItems().add(detailShowPanelAp);
		}

		return listPanelAp;
	}

	/**
	 * @description 创建左侧消息状态显示面板
	 * @param apKey 面板key值
	 * @return
	 */
	private FlexPanelAp customMsgStateShowPanelAp(String apKey) {
		// A 30px by 68px column centred on the cross axis, fixed in size because both grow and
		// shrink are 0.
		FlexPanelAp msgStatePanelAp = new FlexPanelAp();
		msgStatePanelAp.setKey(apKey);
		msgStatePanelAp.setGrow(0);
		msgStatePanelAp.setShrink(0);
		msgStatePanelAp.setAlignItems("center");
		msgStatePanelAp.setDirection("column");
		msgStatePanelAp.setWidth(new LocaleString("30px"));
		msgStatePanelAp.setHeight(new LocaleString("68px"));
		return msgStatePanelAp;
	}

	/**
	 * @description 创建中间连接线Label控件
	 * @param apKey 控件key值
	 * @param color 控件背景颜色
	 * @return
	 */
	private LabelAp customConnectLineAp(String apKey, String color) {
		// A 2px-wide coloured label with grow 1, so it stretches to fill the free space along its
		// parent's main axis.
		LabelAp lineLabelAp = new LabelAp();
		lineLabelAp.setKey(apKey);
		lineLabelAp.setBackColor(color);
		lineLabelAp.setGrow(1);
		lineLabelAp.setShrink(0);
		lineLabelAp.setWidth(new LocaleString("2px"));
		return lineLabelAp;
	}

	/**
	 * @description 创建消息状态显示图标
	 * @param apKey 图标key值
	 * @param imgKey 图标地址
	 * @return
	 */
	private ImageAp customStateIconAp(String apKey, String imgKey) {
		// A 14px square icon with a 7px radius, which is half its side, so it renders as a circle.
		// It has 4px of space above and below.
		ImageAp iconAp = new ImageAp();
		iconAp.setKey(apKey);
		iconAp.setId(apKey);
		iconAp.setImageKey(imgKey);
		iconAp.setGrow(0);
		iconAp.setShrink(0);
		iconAp.setRadius("7px");
		iconAp.setWidth(new LocaleString("14px"));
		iconAp.setHeight(new LocaleString("14px"));
		Style style = new Style();
		Margin margin = new Margin();
		margin.setTop("4px");
		margin.setBottom("4px");
		style.setMargin(margin);
		iconAp.setStyle(style);
		return iconAp;
	}

	/**
	 * @description 创建核心动态内容展示面板
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customMsgBackgroundPanelAp(String apKey) {
		// A fixed 250px by 50px grey row with shrink 1, so it may narrow when the list item is
		// narrower. Children are centred vertically.
		FlexPanelAp msgBackgroundAp = new FlexPanelAp();
		msgBackgroundAp.setKey(apKey);
		msgBackgroundAp.setBackColor("#F5F6F8");
		msgBackgroundAp.setGrow(0);
		msgBackgroundAp.setShrink(1);
		msgBackgroundAp.setRadius("2px");
		msgBackgroundAp.setJustifyContent("flex-start");
		msgBackgroundAp.setAlignItems("center");
		msgBackgroundAp.setDirection("row");
		msgBackgroundAp.setWidth(new LocaleString("250px"));
		msgBackgroundAp.setHeight(new LocaleString("50px"));
		Style style = new Style();
		Margin margin = new Margin();
		style.setMargin(margin);
		msgBackgroundAp.setStyle(style);
		return msgBackgroundAp;
	}

	/**
	 * @description 创建头像图片
	 * @param apKey
	 * @param imgKey
	 * @return
	 */
	private ImageAp customHeadPicImageAp(String apKey, String imgKey) {
		// The image key is turned into a full URL by HRImageUrlUtil. A 38px square with a 20px
		// radius (more than half of 38, which is 19) renders round, 10px from the left edge.
		ImageAp imageAp = new ImageAp();
		imageAp.setId(apKey);
		imageAp.setKey(apKey);
		imageAp.setImageKey(HRImageUrlUtil.getImageFullUrl(imgKey));
		imageAp.setRadius("20px");
		imageAp.setWidth(new LocaleString("38px"));
		imageAp.setHeight(new LocaleString("38px"));
		imageAp.setGrow(0);
		imageAp.setShrink(0);
		Margin margin = new Margin();
		Style style = new Style();
		margin.setLeft("10px");
		style.setMargin(margin);
		imageAp.setStyle(style);
		return imageAp;
	}

	/**
	 * @description 创建核心消息展示面板
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customMsgInfoPanelAp(String apKey) {
		// Grow 1 lets this column take the width left between the avatar and the chat icon. Its
		// two labels stack vertically.
		FlexPanelAp msgInfoPanelAp = new FlexPanelAp();
		msgInfoPanelAp.setKey(apKey);
		msgInfoPanelAp.setGrow(1);
		msgInfoPanelAp.setShrink(1);
		msgInfoPanelAp.setDirection("column");
		Margin margin = new Margin();
		Style style = new Style();
		margin.setLeft("10px");
		style.setMargin(margin);
		msgInfoPanelAp.setStyle(style);
		return msgInfoPanelAp;
	}

	/**
	 * @description 创建消息文本展示控件
	 * @param apKey
	 * @param labelName
	 * @param color
	 * @param fontSize
	 * @param marginBottom
	 * @return
	 */
	private LabelAp customMsgTextLabelAp(String apKey, String labelName, String color, int fontSize,
			String marginBottom) {
		// Serves both the message text (#333333, 4px below) and the time (#BBBBBB, 0px below).
		// setClickable makes the label a click source, which onGetControl then wires to click().
		LabelAp msgTextLabelAp = new LabelAp();
		msgTextLabelAp.setKey(apKey);
		msgTextLabelAp.setName(new LocaleString(labelName));
		msgTextLabelAp.setFontSize(fontSize);
		msgTextLabelAp.setForeColor(color);
		msgTextLabelAp.setGrow(0);
		msgTextLabelAp.setShrink(0);
		msgTextLabelAp.setWidth(new LocaleString("90%"));
		msgTextLabelAp.setClickable(true);
		Style style = new Style();
		Margin margin = new Margin();
		style.setMargin(margin);
		margin.setBottom(marginBottom);
		msgTextLabelAp.setStyle(style);
		return msgTextLabelAp;
	}

	/**
	 * @description 创建聊天按钮图标面板
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customVectorPanelAp(String apKey) {
		// Wraps the chat icon in a row panel that keeps it 14px from the background's right edge.
		FlexPanelAp vectorPanelAp = new FlexPanelAp();
		vectorPanelAp.setKey(apKey);
		vectorPanelAp.setGrow(0);
		vectorPanelAp.setShrink(1);
		vectorPanelAp.setDirection("row");
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("14px");
		style.setMargin(margin);
		vectorPanelAp.setStyle(style);
		return vectorPanelAp;
	}

	/**
	 * @description 创建聊天按钮
	 * @param apKey
	 * @return
	 */
	private VectorAp customChatVectorAp(String apKey) {
		// Draws the chat icon as an 18px font glyph in a 19px box. It is clickable and shows a
		// hover style.
		VectorAp vectorAp = new VectorAp();
		vectorAp.setKey(apKey);
		vectorAp.setFontSize(18);
		vectorAp.setfontClass("kdfont kdfont-goutong");
		vectorAp.setClickable(true);
		vectorAp.setForeColor("#A7B5D3");
		vectorAp.setGrow(0);
		vectorAp.setShrink(0);
		vectorAp.setNeedHoverClass(true);
		vectorAp.setWidth(new LocaleString("19px"));
		vectorAp.setHeight(new LocaleString("19px"));
		return vectorAp;
	}

	/**
	 * @description 创建动态信息列表条目面板
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customDynRecListItemAp(String apKey) {
		// Outer wrapper per row. Its 14px bottom margin spaces the rows, and its 25px left margin
		// indents them.
		FlexPanelAp listItemPanelAp = new FlexPanelAp();
		listItemPanelAp.setKey(apKey);
		listItemPanelAp.setGrow(1);
		listItemPanelAp.setShrink(1);
		listItemPanelAp.setJustifyContent("flex-start");
		listItemPanelAp.setAlignItems("center");
		listItemPanelAp.setDirection("row");
		Margin margin = new Margin();
		Style style = new Style();
		margin.setLeft("25px");
		margin.setBottom("14px");
		style.setMargin(margin);
		listItemPanelAp.setStyle(style);
		return listItemPanelAp;
	}

	/**
	 * @description 创建展开详细自定义控件
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customDetailShowAp(String apKey) {
		// Justify flex-end pushes the detail link to the right edge, with 20px of right padding
		// and 10px of space above.
		FlexPanelAp detailShowPanelAp = new FlexPanelAp();
		detailShowPanelAp.setKey(apKey);
		detailShowPanelAp.setGrow(1);
		detailShowPanelAp.setShrink(1);
		Margin margin = new Margin();
		Padding padding = new Padding();
		Style style = new Style();
		padding.setRight("20px");
		margin.setTop("10px");
		style.setMargin(margin);
		style.setPadding(padding);
		detailShowPanelAp.setStyle(style);
		detailShowPanelAp.setJustifyContent("flex-end");
		return detailShowPanelAp;
	}

	/**
	 * @description 展示展开详细控件内容
	 * @param apKey
	 * @param name  展示控件名称
	 * @return
	 */
	private LabelAp customLabelShowAp(String apKey, String name) {
		// Blue clickable label whose 1px solid bottom border serves as the underline.
		LabelAp labelAp = new LabelAp();
		labelAp.setKey(apKey);
		labelAp.setName(new LocaleString(name));
		labelAp.setForeColor("#5E80EB");
		labelAp.setClickable(true);
		labelAp.setGrow(0);
		labelAp.setShrink(1);
		Border border = new Border();
		border.setBottom("1px_solid_#5E80EB");
		Style style = new Style();
		style.setBorder(border);
		labelAp.setStyle(style);
		return labelAp;
	}

	/**
	 * @description 构造静态动态信息数据
	 * @return
	 */
	private List<Map<String, Object>> queryDynamicRecInfo() {
		// Returns one map per index of dynamicRecTexts. Each map gathers the same index from every
		// parallel array, plus a classification name looked up by page number.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_relatepanelset");
		// Looks up the "name" of each panel setting whose pageinfo is one of the four page
		// numbers, keyed by pageinfo. A page number without a row gets a null classification.
		DynamicObject[] relatePageDatas = serviceHelper.query("name,pageinfo",
				new QFilter[] { new QFilter("pageinfo", "in", pageNumber) });
		// Keyed by pageinfo. If two settings rows share a pageinfo, the later row's name replaces
		// the earlier one.
		Map<String, String> infoClassfy = new HashMap<String, String>(relatePageDatas.length);
		for (int i = 0; i < relatePageDatas.length; i++) {
			infoClassfy.put(relatePageDatas[i].getString("pageinfo"), relatePageDatas[i].getString("name"));
		}
		// The loop runs dynamicRecTexts.length times (4). Every other array is read at the same
		// index, so each must be at least that long or the read throws
		// ArrayIndexOutOfBoundsException.
		List<Map<String, Object>> dynamicRecInfoList = new ArrayList<Map<String, Object>>(dynamicRecTexts.length);
		for (int i = 0; i < dynamicRecTexts.length; i++) {
			Map<String, Object> dynamicRecMap = new HashMap<String, Object>();
			dynamicRecMap.put(MSGSTATEIMG, msgStateShowImgs[i]);
			dynamicRecMap.put(HEADPIC, headPics[i]);
			dynamicRecMap.put(DYNAMICRECTEXT, dynamicRecTexts[i]);
			dynamicRecMap.put(OPERATETIME, dynamicRecTimes[i]);
			dynamicRecMap.put(PAGENUMBER, pageNumber[i]);
			// Null when no settings row carries this page number.
			dynamicRecMap.put(INFOCLASSFY, infoClassfy.get(pageNumber[i]));
			dynamicRecMap.put(OPERATUSER, operatUsers[i]);
			dynamicRecMap.put(EFFECTTIME, effectTimes[i]);
			dynamicRecMap.put(OPERATTYPE, operatTypes[i]);
			dynamicRecMap.put(OPERATUSERNUMBER, operatusernumbers[i]);
			dynamicRecMap.put(OPERATUSERDEPART, operatuserdeparts[i]);
			dynamicRecMap.put(OPERATUSERJOB, operatuserjobs[i]);
			dynamicRecInfoList.add(dynamicRecMap);
		}
		return dynamicRecInfoList;
	}
}
