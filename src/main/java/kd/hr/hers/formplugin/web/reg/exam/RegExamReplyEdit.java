/*
 * Builds and runs an exam reply page where each exam item gets a row of clickable rating stars,
 * and saves each click into the score field of the entry grid. While the custom control metadata
 * loads, it reads the reply record, groups its entries by exam type, draws the groups as nested
 * flex panels and stores two per-page flags in the "hers" app cache. beforeBindData and
 * viewControl read those flags back by page id, so they take effect only after loadCustomPanel has
 * written them. A click on a star is routed through onGetControl to click, which writes the score
 * and redraws that item's rating panel.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.formplugin.web.reg.RegAskAndExamCommon;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

public class RegExamReplyEdit extends HRDataBaseEdit {
	private static final Log logger = LogFactory.getLog(RegExamReplyEdit.class);
	private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();
	// examperson 考核人
	private static final String KEY_EXAMPERSON = "examperson";
	private static final String FLEX_EVALUATE = "flexevaluate";	// 评价星级控件
	private static final String FLEX_LISTITEM = "flexlistitem";		// 每项考核项列表FlexPanel
	private static final String FLEX_TESTITEM = "flextestitem";
	private static final String FLEX_TITLECONTAINER = "flextitlecontainer";
	private static final String LBL_LEFTLINE = "lblleftline";
	private static final String LBL_LRIGHTLINE = "lbllrightline";
	private static final String LBL_TITLETEXT = "lbltitletext";
	private static final String LBL_ITEMNUMBER = "lblitemnumber";
	private static final String LBL_EXAMITEM = "lblexamitem";
	private static final String LBL_GRADE = "lblgrade";
	private static final String VECTOR_EVALUATE = "vecevaluate";

	private static final String KEY_TITLECONTAINER = "titlecontainer";

	/**
	 * Separates the exam item id from the zero-based star index inside a vector key; click splits
	 * the key on it, which works because the id part is numeric.
	 */
	private static final String FLAG_S = "s";
	private static final String PREFIX_0 = "0";
	private static final String COLOR_333333 = "#333333";
	private static final String COLOR_EEEEEE = "#EEEEEE";

    /** 项目评分明细实体的字段 */
    private static final String FIELD_REGEXAMITEM = "examitem";
    private static final String FIELD_REGITEMSCORE = "entryscore";

    /**
     * Cache key prefix, joined with the page id; a stored "true" hides submit and locks the
     * comment areas in viewControl whatever the status.
     */
    private static final String KEY_VISIBLE = "key_visible";
    /**
     * Cache key prefix, joined with the page id, for the "person has quit" flag that
     * beforeBindData uses to pick which person page to show.
     */
    private static final String KEY_ISQUIT_REGEXAMREPLY = "key_isquit_regexamreply";

	/*
	为动态生成的评价星级控件返回Vector控件，并注册点击监听
	* */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		// Any key containing "vecevaluate" gets a fresh Vector bound to this view, with this
		// plugin as its click listener, so star clicks reach click() below.
		super.onGetControl(e);
		String key = e.getKey();
		if (key.contains(VECTOR_EVALUATE)) {
			Vector evaluateVector = new Vector();
			evaluateVector.setKey(key);
			evaluateVector.setView(this.getView());
			evaluateVector.addClickListener(this);
			e.setControl(evaluateVector);
		}
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
		// The "detailId" custom parameter is used both as the bill's primary key, so the form
		// loads that reply, and as the record that loadCustomPanel queries to build the panels.
		BillShowParameter billShowParameter = (BillShowParameter)e.getSource();
		String pkId = (String) billShowParameter.getCustomParam("detailId");
		billShowParameter.setPkId(pkId);
		this.loadCustomPanel(e, pkId);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.viewControl();
		IFormView view = this.getView();
		// A missing value or anything other than "true" counts as not quit, so the normal person
		// info page is shown.
		String isQuit = HRAppCache.get("hers").get(KEY_ISQUIT_REGEXAMREPLY + view.getPageId(), String.class);
		if (HRStringUtils.isEmpty(isQuit) || !HRStringUtils.equals("true", isQuit)) {
			regAskAndExamCommon.showPersonInfoPage(view);
		}else{
			RegularBaseUtils.showQuitPersonPage(this.getView());
		}
		// Runs after the person page is chosen, and is followed by the self-evaluation label
		// check.
		regAskAndExamCommon.setRegularInfo(view);
		this.mySelfRegularExam();
		// 先保存原值，以便后面设置回去。因为，考核评价回复页面，使用控件中一个隐藏的评价信息文本控件显示评价结果
		boolean isChanged = this.getModel().getDataChanged();
		String comment = (String)this.getModel().getValue("comment");
		if (!HRStringUtils.isEmpty(comment)) {
			this.getModel().setValue("commentshow", comment);
		}
		// 设置显示值会将数据标记为已修改，此处恢复为原来的状态
		if (!isChanged) {
			this.getModel().setDataChanged(false);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// Each changed field name is handed on to the shared helper along with the view.
		regAskAndExamCommon.propertyChanged(key,this.getView());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		if (key.contains(VECTOR_EVALUATE)) {
			// For example key "vecevaluate123s2" leaves subKey "123s2", giving examItemId 123 and
			// index 2, so 3 stars are stored and the grade text for 3 is shown.
			String subKey = key.substring(VECTOR_EVALUATE.length());
			Long examItemId = Long.valueOf(subKey.split(FLAG_S)[0]);
			int index = Integer.parseInt(subKey.split(FLAG_S)[1]);
			String grade = RegExamCommon.getGradeText(index + 1);
			// 根据点击到的评价星级更新单据体该项考核项的考核结果，这样做一方面同步了页面，另一方面同步了底层数据的内容
			this.updateExamScore(examItemId, index + 1);
			// 更换评价星级选择容器（FlexPanel控件）
			FlexPanelAp evaluatePanelAp = this.createEvaluatePanelAp(FLEX_EVALUATE + examItemId, examItemId, index + 1, grade, true);
			// The rating panel is rebuilt with enable set to true and swapped into the view under
			// the same key, so the stars redraw with the new selection.
			this.getView().updateControlMetadata(FLEX_EVALUATE + examItemId, evaluatePanelAp.createControl());
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// Submitting can change the bill status, so the submit button and comment areas are
		// checked again.
		if(HRStringUtils.equals(operateKey,"submit")){
			this.viewControl();
		}
	}

	/**
	 * 加载自定义面板数据
	 * @param e
	 * @param pkId 考核回复单Id
	 */
	private void loadCustomPanel(LoadCustomControlMetasArgs e, String pkId){
		BillShowParameter billShowParameter = (BillShowParameter)e.getSource();
		String employee = (String) billShowParameter.getCustomParam("employee");
		// Queries the process record by employee; a regstatus of 1040 or 1050 is treated as
		// complete.
		DynamicObject processObject = RegProcessServiceHelper.processServiceHelper.queryOne("regstatus",new QFilter("bemployee", "=", employee));
		String regStatus = processObject.getString("regstatus");
		boolean regComplete = HRStringUtils.equals(regStatus,"1040")||HRStringUtils.equals(regStatus,"1050");
		// The employee parameter must be a numeric string; otherwise parseLong throws and no
		// panels are built.
		boolean isQuit= PersonnelChangeServiceHelper.isQuit(Long.parseLong(employee));
		IHRAppCache appCache = HRAppCache.get("hers");
		appCache.put(KEY_VISIBLE + billShowParameter.getPageId(),String.valueOf(regComplete||isQuit));    // 转正流程已结束或人员已离职时，页面不可提交
		// Written for the same page id as the visible flag and read back in beforeBindData.
		appCache.put(KEY_ISQUIT_REGEXAMREPLY + billShowParameter.getPageId(),String.valueOf(isQuit));
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_regexamreply");
		String select = "id,iscomment,entryentity.examtype,entryentity.examitem,entryentity.entryscore";
		DynamicObject detailsObj = serviceHelper.queryOne(select, pkId);
		// Each entry row carries an exam type, an exam item and its score, as selected just above.
		DynamicObjectCollection entryEntity = detailsObj.getDynamicObjectCollection("entryentity");
		// 使用试用期转正申请处理考核的公共方法，将指标考核项按照测试项库分组后，作为列表传递，以便后面绘图使用
		List<Map<String, Object>> examTypeList = RegExamCommon.parseEntryEntityData(entryEntity);
		Map<String, Object> examScoreMap = this.getExamScoreMap(entryEntity);
		// Stars can be clicked only when the person has not quit, the process is not complete and
		// the reply has not been commented yet.
		boolean enable = !(isQuit || regComplete || detailsObj.getBoolean("iscomment"));
		FlexPanelAp testModelPanelAp = this.createTestPanelAp(examTypeList, examScoreMap, enable);

		// Only the items of the built panel are sent, under the existing "flextestmodel" id, so
		// the page's own container keeps its metadata and just gets new children.
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("id", "flextestmodel");
		paramsMap.put("items", testModelPanelAp.createControl().get("items"));
		e.getItems().add(paramsMap);
	}

	/**
	 * 按照考核项ID为键，考核分数为值的结构，读取单据体中的考评信息放入Map，后面根据考核项id即可取得考核分数
	 * @param entryEntity 单据体集合
	 * @return 由考核项ID为键，考核分数为值的结构组成的Map
	 */
	private Map<String, Object> getExamScoreMap(DynamicObjectCollection entryEntity) {
		// Keys are exam item ids as strings; if an item appears in two rows, the later row's score
		// wins.
		Map<String, Object> examScoreMap = new HashMap<>();
		for (DynamicObject itemObject : entryEntity) {
			String itemId = itemObject.getDynamicObject(FIELD_REGEXAMITEM).getString("id");
			Integer score = itemObject.getInt(FIELD_REGITEMSCORE);
			examScoreMap.put(itemId, score);
		}
		return examScoreMap;
	}

	/**
	 * 根据传入的试用期转正申请考核项，展示考核项列表
	 * @param examTypeList 存放根据考核项库分组后的考核项的可视化列表
	 * @param examScoreMap 由考核项ID为键，考核分数为值的结构组成的Map
	 * @return 存放试用期转正申请考核项的容器控件
	 */
	private FlexPanelAp createTestPanelAp(List<Map<String, Object>> examTypeList, Map<String, Object> examScoreMap, boolean enable) {
		FlexPanelAp testPanelAp = new FlexPanelAp();
		testPanelAp.setWrap(false);
		testPanelAp.setKey("flextestmodel");
		// Each exam type group gets its own sub-panel, and the loop index i keeps its control keys
		// unique.
		int size = examTypeList.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> examTypeMap = examTypeList.get(i);
			FlexPanelAp testItemAp = this.createTestItemPanelAp(examTypeMap, examScoreMap, i, enable);
			testPanelAp.getItems().add(testItemAp);
		}
		return testPanelAp;
	}

	/**
	 * 根据考核项库分组对象构造可视化的考核项分组列表
	 * @param examTypeMap 按考核项库分组后的考核项Map或者未分组的顶层考核项Map
	 * @param examScoreMap 由考核项ID为键，考核分数为值的结构组成的Map
	 * @param index 用于构造Key
	 * @return 由考核项架构的考核项列表FlexPanelAp存放容器
	 */
	private FlexPanelAp createTestItemPanelAp(Map<String, Object> examTypeMap, Map<String, Object> examScoreMap,
			int index, boolean enable) {
		String examTypeName = (String)examTypeMap.get("examtypename");
		List<Map<String, Object>> examItemList = (List<Map<String, Object>>)examTypeMap.get("examitemlist");
		RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
		FlexPanelAp testItemPanelAp = dynamicView.customExamItemListPanelAp(FLEX_TESTITEM + index);
		// A group with no items still adds an empty panel, but with no title line.
		if (examItemList == null || examItemList.size() == 0) {
			return testItemPanelAp;
		}
		// 创建顶层节点名称、左侧线、右侧线、标题文字
		FlexPanelAp titleContainerAp = dynamicView.customTitleContainerAp(FLEX_TITLECONTAINER + index);
		LabelAp leftLineAp = dynamicView.customHorizontalLineAp(LBL_LEFTLINE + index);
		LabelAp rightLineAp = dynamicView.customHorizontalLineAp(LBL_LRIGHTLINE + index);
		LabelAp titleTextAp = dynamicView.customTitleTextAp(LBL_TITLETEXT + index, examTypeName);
		titleContainerAp.getItems().add(leftLineAp);
		titleContainerAp.getItems().add(titleTextAp);
		titleContainerAp.getItems().add(rightLineAp);
		testItemPanelAp.getItems().add(titleContainerAp);

		int size = examItemList.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> itemMap = examItemList.get(i);
			// The item id is parsed from its string form, so numeric or string values in the map
			// both work; the same id makes up every per-item control key below.
			Long examItemId = Long.valueOf(itemMap.get("examitemid").toString());
			String examItemName = (String)itemMap.get("examitemname");
			FlexPanelAp itemContainerAp = dynamicView.customItemPanelAp(KEY_TITLECONTAINER + examItemId);
			String numPrefix = PREFIX_0;
			// The "0" prefix is used while i is at most 8. For example, i = 0 gives "01" and i =
			// 9 gives "10".
			if (i >= 9) {
				numPrefix = "";
			}
			String numberColor = COLOR_333333;
			String borderColor = COLOR_EEEEEE;
			// The lookup uses the id as a string to match getExamScoreMap's keys; an item with no
			// score shows 0 stars and the grade text for 0.
			Integer score = (Integer)examScoreMap.get(examItemId.toString());
			if (score == null) {
				score = 0;
			}
			String grade = RegExamCommon.getGradeText(score);
			// 创建项目序号、项目、评价星级、等级
			LabelAp itemNumLabelAp = dynamicView.customItemNumberAp(LBL_ITEMNUMBER + examItemId, numPrefix + (i + 1), numberColor);
			FlexPanelAp listItemPanelAp = dynamicView.customListItemAp(FLEX_LISTITEM + examItemId, borderColor);
			LabelAp examItemLabelAp = dynamicView.customExamItemLabelAp(LBL_EXAMITEM + examItemId, examItemName);
			// Builds the same rating panel that click later rebuilds under this key, so the two
			// must stay in step.
			FlexPanelAp evaluatePanelAp = this.createEvaluatePanelAp(FLEX_EVALUATE + examItemId, examItemId, score, grade, enable);
			listItemPanelAp.getItems().add(examItemLabelAp);
			listItemPanelAp.getItems().add(evaluatePanelAp);

			itemContainerAp.getItems().add(itemNumLabelAp);
			itemContainerAp.getItems().add(listItemPanelAp);

			testItemPanelAp.getItems().add(itemContainerAp);
		}
		return testItemPanelAp;
	}

	/**
	 * 创建评价星级Vector列表
	 * @param apKey 评价星级容器控件的key
	 * @param examItemId 考核项ID。后续需要根据这个ID来判断点击的项目
	 * @param clickIndex 选中的星级数
	 * @param grade 星级对应的等级
	 * @param enable 星级是否可点击
	 * @return 评价星级列表
	 */
	private FlexPanelAp createEvaluatePanelAp(String apKey, Long examItemId, int clickIndex, String grade, boolean enable) {
		FlexPanelAp evaluatePanelAp = new FlexPanelAp();
		evaluatePanelAp.setKey(apKey);
		// Grow 1 lets the star panel take up the space left in the row beside the item label.
		evaluatePanelAp.setGrow(1);

		RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
		// The enable flag is passed twice, so clickability and the second flag are always set
		// together.
		FlexPanelAp evaluateStarAp = dynamicView.customEvaluateStarAp(examItemId, enable, enable, clickIndex);
		LabelAp gradeTextAp = dynamicView.customGradeTextAp(LBL_GRADE + examItemId, grade);

		evaluatePanelAp.getItems().add(evaluateStarAp);
		evaluatePanelAp.getItems().add(gradeTextAp);
		return evaluatePanelAp;
	}

	/**
	 * 根据页面控件上选择的评价结果，更新底层单据体数据
	 * @param examItemId 考核项Id，通过这个ID查询单据体中是第几行，以便修改考核结果
	 * @param score 对应的评价结果，也就是点击到的星级数
	 */
	private void updateExamScore(Long examItemId, int score) {
		// The page cache maps each exam item id to its entry row index; it is built from
		// entryentity on the first click and read back from JSON on later clicks.
		String itemMapJson = this.getPageCache().get("examitemMap");
		try {
			Map<String, Integer> examItemMap;
			if (itemMapJson != null) {
				examItemMap = HRJSONUtils.convertJSONObjectToMap(itemMapJson);
			} else {
				DynamicObjectCollection itemObjects = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
				int size = itemObjects.size();
				// Sized at twice the row count so the map need not grow while it is filled.
				examItemMap = new HashMap<>(2 * size);
				for (int i = 0; i < size; i++) {
					String itemId = itemObjects.get(i).getDynamicObject(FIELD_REGEXAMITEM).getString("id");
					examItemMap.put(itemId, i);
				}
				this.getPageCache().put("examitemMap", HRJSONUtils.toString(examItemMap));
			}
			// If the clicked id has no row, get returns null and unboxing throws; the catch below
			// logs it and no score is written.
			int row = examItemMap.get(examItemId + "");
			boolean isChanged = this.getModel().getDataChanged();
			// Writes the star count into the score field of that one row, so the saved data
			// matches what is shown.
			this.getModel().setValue(FIELD_REGITEMSCORE, score, row);
			// setValue会将数据标记为已修改，此处恢复为修改前的状态
			if (!isChanged) {
				this.getModel().setDataChanged(false);
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * 考核人为本人时，将评价标签显示为自我评价
	 */
	private void mySelfRegularExam(){
		Object personId = this.getView().getFormShowParameter().getCustomParam("person");
		Object examPersonId = this.getView().getFormShowParameter().getCustomParam(KEY_EXAMPERSON);
		// The person and exam person custom parameters are compared; when they match, the
		// evaluator is the person themself.
		if(HRObjectUtils.equals(personId,examPersonId)){
			Label lblExamComment = (Label) this.getView().getControl("lblexamcomment");
			lblExamComment.setText(ResManager.loadKDString("自我评价：", "RegExamReplyEdit_0", "hr-hers-formplugin", new Object[0]));
		}
	}

	/**
	 * 根据单据状态及转正、离职状态控制提交按钮和评价区域是否可用
	 */
	private void viewControl(){
		// Status "1030" hides submit and locks the comment and opinion areas; any other status,
		// including null, shows and unlocks them.
		String status = (String)this.getModel().getValue("status");
		if (HRStringUtils.equals(status,"1030")){
			this.getView().setVisible(false,"bar_submit");
			this.getView().setEnable(false,"commentflex","opinionflex");
		}
		else{
			this.getView().setVisible(true,"bar_submit");
			this.getView().setEnable(true,"commentflex","opinionflex");
		}

		// Checked after the status so that a finished process or a departed person always hides
		// submit, even when the status would allow it.
		String visible = HRAppCache.get("hers").get(KEY_VISIBLE + this.getView().getPageId(), String.class);
		if(HRStringUtils.equals(visible,"true")){
			this.getView().setVisible(false,"bar_submit");
			this.getView().setEnable(false,"commentflex","opinionflex");
		}
	}

}
