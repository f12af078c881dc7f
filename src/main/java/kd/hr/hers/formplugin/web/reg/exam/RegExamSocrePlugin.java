/*
 * Builds the layout of a read-only score view when the form loads its custom controls. It reads
 * one details record by the "detailsId" show parameter and groups its entry rows by exam type
 * through RegExamCommon.parseEntryEntityData. It draws each type as a titled panel with one row
 * per exam item, showing five star icons and a grade text. A second panel shows one colored
 * opinion label. Each panel is handed to the event as a map that pairs the panel key, under "id",
 * with the generated child items.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.reg.RegExamServiceHelper;

/**
 * @Description 考核评分
 */
public class RegExamSocrePlugin extends HRDynamicFormBasePlugin {
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
		FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
		// The id is passed unchanged to queryOne, which loads only the listed entry fields and the
		// opinion.
		Object detailsId = formShowParameter.getCustomParam("detailsId");
		// 考核评分list、评定意见
		DynamicObject detailsObject = RegExamServiceHelper.detailsServiceHelper.queryOne("entryentity.examtype,entryentity.examitem,entryentity.entryscore,opinion", detailsId);
		DynamicObjectCollection scoreObjects = detailsObject.getDynamicObjectCollection("entryentity");
		// Only the value "1" counts as agreement. Any other opinion value leads to the disagree
		// label.
		boolean isRegAgree = HRStringUtils.equals(detailsObject.getString("opinion"), "1");// 评定为同意转正，否则为不同意转正
		List<Map<String, Object>> examTypeList = RegExamCommon.parseEntryEntityData(scoreObjects);
		FlexPanelAp evaluatePanelAp = createExamEvaluatePanelAp(examTypeList);
		Map<String, Object> paramsMap = new HashMap<>();
		// Only the "items" part of the generated control is sent, so panel-level settings such as
		// setWrap(false) are not part of this map.
		paramsMap.put("id", evaluatePanelAp.getKey());
		paramsMap.put("items", evaluatePanelAp.createControl().get("items"));
		e.getItems().add(paramsMap);
		FlexPanelAp regularAdvicePanelAp = createRegularAdvicePanelAp(isRegAgree);
		// A fresh map is needed because the first one is already in the event's item list, and
		// writing into it again would overwrite the evaluate panel's entry.
		paramsMap = new HashMap<>();
		paramsMap.put("id", regularAdvicePanelAp.getKey());
		paramsMap.put("items", regularAdvicePanelAp.createControl().get("items"));
		e.getItems().add(paramsMap);
	}

	/**
	 * Expects each type map to hold "examtypeid", "examtypename" and "examitemlist", and each item
	 * map to hold "examitemid", "examitemname" and an Integer "examscore". Type panels and
	 * containers are keyed by list index, while labels and item rows are keyed by id, so an item
	 * id repeated across types would produce duplicate keys.
	 */
	private FlexPanelAp createExamEvaluatePanelAp(List<Map<String, Object>> examTypeList) {
		FlexPanelAp examEvaluatePanel = new FlexPanelAp();
		examEvaluatePanel.setWrap(false);
		examEvaluatePanel.setKey("flexevaluate");
		for (int i = 0; i < examTypeList.size(); i++) {
			Map<String, Object> examTypeMap = examTypeList.get(i);
			// Going through toString lets the id be stored either as a number or as a string. A
			// missing id fails here with a NullPointerException.
			Long examTypeId = Long.valueOf(examTypeMap.get("examtypeid").toString());
			String examTypeName = (String) examTypeMap.get("examtypename");
			List<Map<String, Object>> examItemList = (List<Map<String, Object>>) examTypeMap.get("examitemlist");
			// 考核项目Panel
			FlexPanelAp examItemPanelAp = customExamItemPanelAp("panelexamitem" + i);
			// 考核类型Name
			LabelAp examTypeNameAp = customExamTypeNameAp("lblexamtypename" + examTypeId, examTypeName);
			examItemPanelAp.getItems().add(examTypeNameAp);
			// 考核项目评分容器
			FlexPanelAp examItemContainerAp = customExamItemContainerAp("itemcontainer" + i);
			for (int j = 0; j < examItemList.size(); j++) {
				Map<String, Object> examItemMap = examItemList.get(j);
				Long examItemId = Long.valueOf(examItemMap.get("examitemid").toString());
				String examItemName = (String) examItemMap.get("examitemname");
				Integer score = (Integer) examItemMap.get("examscore");
				//评分项
				FlexPanelAp evaluateItemPanelAp = customEvaluateItemPanelAp("panelevaluateitem" + examItemId);
				//项目名称
				LabelAp itemNameLabelAp = customExamItemNameLabelAp("lblexamitemname" + examItemId, examItemName);
				// A missing score is drawn as zero, which gives five grey stars. The grade text is
				// then whatever getGradeText returns for 0.
				score = score == null ? 0 : score;
				//评分星级list
				FlexPanelAp starListPanelAp = createStarListPanelAp(score, examItemId);
				evaluateItemPanelAp.getItems().add(itemNameLabelAp);
				evaluateItemPanelAp.getItems().add(starListPanelAp);
				examItemContainerAp.getItems().add(evaluateItemPanelAp);
			}
			examItemPanelAp.getItems().add(examItemContainerAp);
			examEvaluatePanel.getItems().add(examItemPanelAp);
		}
		
		return examEvaluatePanel;
	}

	/**
	 * Draws score filled stars, then grey stars up to the fifth position, then the grade label.
	 * For example, score 3 with itemId 12 gives orange "star120".."star122" and grey
	 * "greystar123", "greystar124". A score above 5 gives more than five filled stars and no grey
	 * ones. A negative score gives no filled stars and more than five grey ones.
	 */
	private FlexPanelAp createStarListPanelAp(int score, Long itemId) {
		FlexPanelAp starListPanelAp = customStarListPanelAp("flexstarlist" + itemId);
		String grade = RegExamCommon.getGradeText(score);
		LabelAp gradeLabelAp = customGradeLabelAp("grade" + itemId, grade);
		for (int j = 0; j < score; j++) {
			VectorAp starVectorAp = customStarVectorAp("star" + itemId + j, "#FFA834", "kdfont kdfont-xingxing_shixin");
			starListPanelAp.getItems().add(starVectorAp);
		}
		for (int k = score; k < 5; k++) {
			VectorAp greyStarVectorAp = customStarVectorAp("greystar" + itemId + k, "#BBBBBB", "kdfont kdfont-xingxing_xianxing");
			starListPanelAp.getItems().add(greyStarVectorAp);
		}
		starListPanelAp.getItems().add(gradeLabelAp);
		return starListPanelAp;
	}

	private FlexPanelAp createRegularAdvicePanelAp(boolean isRegAgree) {
		FlexPanelAp advicePanelAp = new FlexPanelAp();
		advicePanelAp.setWrap(false);
		advicePanelAp.setKey("flexregularadvice");
		// The locale is compared as its string form, so only the exact "en_US" widens the agree
		// label from 80px to 150px. The disagree label always keeps 80px.
		String localeId = String.valueOf(RequestContext.get().getLang().getLocale());
		if (isRegAgree) {
			LabelAp regAgreeLabelAp = customRegAdviceLabelAp("lblregagree", ResManager.loadKDString("同意转正", "RegExamSocrePlugin_0", "hr-hers-formplugin"), "#18BC71");
			if ("en_US".equals(localeId)) {
				regAgreeLabelAp.setWidth(new LocaleString("150px"));
			}
			advicePanelAp.getItems().add(regAgreeLabelAp);
		} else {
			LabelAp regDisAgreeLabelAp = customRegAdviceLabelAp("lbldisregagree", ResManager.loadKDString("不同意转正", "RegExamSocrePlugin_1", "hr-hers-formplugin"), "#FD6C6A");
			advicePanelAp.getItems().add(regDisAgreeLabelAp);
		}
		return advicePanelAp;
	}

	/**
	 * 考核项目FlexPanelAp
	 * @param apKey
	 */
	private FlexPanelAp customExamItemPanelAp(String apKey) {
		// Stacks the type title above the item container in a column. It grows to the available
		// width and keeps 20px between exam types.
		FlexPanelAp panelAp = new HRFlexPanelAp.Builder(apKey)
				.setGrow(1)
				.setShrink(0)
				.setWrap(false)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setMarginBottom("20px")
				.build();
		return panelAp;
	}

	/**
	 * 考核类型Name
	 * @param apKey
	 * @param typeName
	 */
	private LabelAp customExamTypeNameAp(String apKey, String typeName) {
		LabelAp labelAp = new HRLabelAp.Builder(apKey)
				.setName(typeName)
				.setFontSize(14)
				.setForeColor("#333333")
				.setGrow(0)
				.setShrink(0)
				.build();
		return labelAp;
	}

	/**
	 * 考核项目评分容器
	 * @param apkey
	 */
	private FlexPanelAp customExamItemContainerAp(String apkey) {
		// The border value packs width, style and color into one underscore-joined string. The
		// same value is applied to all four sides, so the box is fully outlined.
		String border = "1px_solid_#E5E5E5";
		FlexPanelAp panelAp = new HRFlexPanelAp.Builder(apkey)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setWrap(false)
				.setGrow(0)
				.setShrink(0)
				.setRadius("3px")
				.setWidth("420px")
				.setMarginTop("10px")
				.setBorderTop(border)
				.setBorderBottom(border)
				.setBorderLeft(border)
				.setBorderRight(border)
				.setPaddingTop("20px")
				.setPaddingLeft("40px")
				.setPaddingRight("30px")
				.setPaddingBottom("5px")
				.build();
		return panelAp;
	}

	/**
	 * 评分项
	 * @param apKey
	 */
	private FlexPanelAp customEvaluateItemPanelAp(String apKey) {
		// Lays the item name and its star list side by side in one row, with 15px between rows.
		FlexPanelAp panelAp = new HRFlexPanelAp.Builder(apKey)
				.setDirection("row")
				.setWrap(false)
				.setMarginBottom("15px")
				.build();
		return panelAp;
	}
	
	/**
	 * 考核项目名称
	 * @param apKey
	 * @param name
	 */
	private LabelAp customExamItemNameLabelAp(String apKey, String name) {
		// The fixed 100px width makes every star list start at the same offset within its row.
		// Shrink 1 lets only the name give way when space runs short.
		LabelAp labelAp = new HRLabelAp.Builder(apKey)
				.setName(name)
				.setForeColor("#666666")
				.setFontSize(14)
				.setGrow(0)
				.setShrink(1)
				.setWidth(new LocaleString("100px"))
				.build();
		return labelAp;
	}

	/**
	 * 评分星级list
	 * @param apKey
	 */
	private FlexPanelAp customStarListPanelAp(String apKey) {
		// The 18px left margin separates the stars from the name label. The star icons and the
		// grade follow one another in a single non-wrapping row.
		FlexPanelAp panelAp = new HRFlexPanelAp.Builder(apKey)
				.setDirection("row")
				.setWrap(false)
				.setMarginLeft("18px")
				.build();
		return panelAp;
	}
	
	/**
	 * 评分星级
	 * @param apKey
	 * @param foreColor
	 * @param fontClass
	 */
	private VectorAp customStarVectorAp(String apKey, String foreColor, String fontClass) {
		// Clicking and the hover class are both turned off, so the stars only display the score
		// and cannot be used to change it.
		VectorAp starVectorAp = new HRVectorAp.Builder(apKey)
				.setFontSize(18)
				.setForeColor(foreColor)
				.setNeedHoverClass(false)
				.setWidth(new LocaleString("20px"))
				.setHeight(new LocaleString("20px"))
				.setClickable(false)
				.setfontClass(fontClass)
				.setMarginRight("15px")
				.build();
		return starVectorAp;
	}

	/**
	 * 评分等级
	 * @param apKey
	 * @param grade
	 */
	private LabelAp customGradeLabelAp(String apKey, String grade) {
		// Shrink 0 keeps the grade text from being squeezed when the row is tight.
		LabelAp gradeLabelAp = new HRLabelAp.Builder(apKey)
				.setName(grade)
				.setFontSize(14)
				.setForeColor("#999999")
				.setShrink(0)
				.build();
		return gradeLabelAp;
	}

	/**
	 * 评定意见
	 * @param apKey
	 * @param text
	 * @param foreColor
	 */
	private LabelAp customRegAdviceLabelAp(String apKey, String text, String foreColor) {
		// The border is built from the same color as the text, so the green agree label and the
		// red disagree label each get a matching outline.
		String borderStyle = "1px_solid_" + foreColor;
		LabelAp labelAp = new HRLabelAp.Builder(apKey)
				.setName(text)
				.setFontSize(14)
				.setForeColor(foreColor)
				.setRadius("10px")
				.setTextAlign("center")
				.setWidth(new LocaleString("80px"))
				.setMarginRight("30px")
				.setBorderTop(borderStyle)
				.setBorderBottom(borderStyle)
				.setBorderLeft(borderStyle)
				.setBorderRight(borderStyle)
				.build();
		return labelAp;
	}
}
