/*
 * Shows the assisted-handling (colla) records of a quit transaction as a vertical list of cards,
 * built in two passes. loadCustomControlMetas adds metadata for the cards under the main panel
 * key. beforeBindData then builds the same tree as runtime controls, appends them to that panel
 * and indexes them. Both passes query the records by transaction id and build through
 * createAllCollaFlex, so the generated keys must come out identical in both. Each card has an
 * upper row (name, elapsed days, status text) and a lower row (handler portrait, handler name,
 * chat vector and an optional status label). Handler names and portraits come from one batch query
 * on bos_user.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaDbHelper;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * 员工离职办理面板，协助办理列表
 */
public class QuitRightCollaPlugin extends HRDynamicFormBasePlugin {
	private static final String FLEX_QUIT_MAIN_COLLA = "quitcollamainflex";
	private static final String FLEX_QUIT_COLLA = "quitcollaflex";
	private static final String FLEX_EMPTY = "emptyflex";
	/**
	 * These two codes are compared against both the "collacomment" and "collastatus" values of a
	 * record.
	 */
	private static final String EMP_DONE_ALREADY = "2";
	private static final String EMP_UNDONE_ALREADY = "1";

	/**
	 * 协助办理分两步加载，这是第一步：加载协助办理组件的元数据
	 *
	 * @param e
	 */
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);

		// A null id or an id of 0 builds no metadata at all.
		Long id = (Long) ((BillShowParameter) e.getSource()).getPkId();
		if (null != id && Objects.equals(id, 0L) == false) {
			List<Map<String, Object>> quitCollaMapList = QuitTransactCollaDbHelper.getInstance().queryQuitCollaByQuitTransactId(id);
			// Only the first row's collaid is checked; when it is 0 the whole list is treated as
			// having no records.
			if (null != quitCollaMapList && quitCollaMapList.isEmpty() == false && ((Long) quitCollaMapList.get(0).get("collaid")).longValue() != 0L) {
				FlexPanelAp collaFlex = createAllCollaFlex(quitCollaMapList);
				Map<String, Object> mapHead = new HashMap<>();
				// The metadata entry reuses the main panel id, so the items built here line up
				// with the runtime controls that beforeBindData adds to that same panel.
				mapHead.put("id", FLEX_QUIT_MAIN_COLLA);
				mapHead.put("items", collaFlex.createControl().get("items"));
				e.getItems().add(mapHead);
			}
		}
	}

	/**
	 * 克隆原实体类型作为新的实体类型
	 * @param e
	 */
	public void getEntityType(GetEntityTypeEventArgs e) {
		// Gives the form its own clone of the original entity type; a CloneNotSupportedException
		// is rethrown wrapped in a KDException.
		MainEntityType oldMainType = e.getOriginalEntityType();
		MainEntityType newMainType = null;
		try {
			newMainType = (MainEntityType) oldMainType.clone();
		} catch (CloneNotSupportedException exp) {
			throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()),
					new Object[0]);
		}
		e.setNewEntityType(newMainType);
	}

	/**
	 * 协助办理分两步加载，这是第二步：构建协助办理内部的运行时控件
	 *
	 * @param e
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		// Unlike the metadata pass, only a null id is excluded here; an id of 0 still runs the
		// query.
		Long id = (Long) getModel().getValue("id");
		if (null != id) {
			List<Map<String, Object>> quitCollaMapList = QuitTransactCollaDbHelper.getInstance().queryQuitCollaByQuitTransactId(id);
			if (null != quitCollaMapList && quitCollaMapList.isEmpty() == false && ((Long) quitCollaMapList.get(0).get("collaid")).longValue() != 0L) {
				// The empty-state panel is hidden only when there is at least one record to show.
				getView().setVisible(false, new String[] {FLEX_EMPTY});
				FlexPanelAp collaFlex = createAllCollaFlex(quitCollaMapList);
				Container myMainPanel = (Container) getView().getControl(FLEX_QUIT_MAIN_COLLA);
				// The runtime children are appended to the existing main panel, and
				// createControlIndex registers them so the view can later resolve them by key.
				myMainPanel.getItems().addAll(((Container) collaFlex.buildRuntimeControl()).getItems());
				getView().createControlIndex(myMainPanel.getItems());
			}
		}
	}

	/**
	 * 协助办理部分的基础容器，接收所有的协助办理组件
	 *
	 * @param quitCollaMapList
	 * @return
	 */
	private FlexPanelAp createAllCollaFlex(List<Map<String, Object>> quitCollaMapList) {
		FlexPanelAp quitAllCollaFlex = new HRFlexPanelAp.Builder(FLEX_QUIT_COLLA)
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setWrap(false)
				.setGrow(0)
				.setShrink(0)
				.build();
		// Handler data for all rows is fetched in one query rather than once per card.
		Map<Long, Map<String, Object>> basePersons = getBasePersonDyobjs(quitCollaMapList);
		// The row index becomes each control's key suffix; for example row 0 yields
		// quitcollaflex0, upperquitcolla0, collaname0 and so on, keeping the keys unique.
		for (int i = 0, size = quitCollaMapList.size(); i < size; i++) {
			FlexPanelAp quitCollaFlex = createQuitCollaFlex(i, quitCollaMapList.get(i), basePersons);
			quitAllCollaFlex.getItems().add(quitCollaFlex);
		}
		return quitAllCollaFlex;
	}

	/**
	 *  批量查询协助办理人员的基础数据
	 * @param quitCollaMapList
	 * @return
	 */
	private Map<Long, Map<String, Object>> getBasePersonDyobjs(List<Map<String, Object>> quitCollaMapList) {
		// The set removes duplicates, so two records with the same handler produce a single id in
		// the filter.
		Set<Object> personIds = new HashSet<>(quitCollaMapList.size());
		for (Map<String, Object> quitCollaMap : quitCollaMapList) {
			personIds.add(quitCollaMap.get("personid"));
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
		QFilter qFilter = new QFilter("id", "in", personIds);
		DynamicObject[] personDyobjs = serviceHelper.query("id, picturefield, name", new QFilter[]{qFilter});
		// Keys are Long ids; createUnderFlex looks up with the raw "personid" value, so a match
		// needs that value to be a Long equal to the id.
		Map<Long, Map<String, Object>> persons = new HashMap<>(personDyobjs.length);
		for (DynamicObject personDyobj : personDyobjs) {
			Map<String, Object> personData = new HashMap();
			personData.put("portrait", personDyobj.getString("picturefield"));
			personData.put("name", personDyobj.getString("name"));
			Long personId = personDyobj.getLong("id");
			persons.put(personId, personData);
		}
		return persons;
	}

	/**
	 * 创建单个协助办理的竖向FlexPanel组件，再将上下两部分加入其中
	 * @param i
	 * @param quitCollaMap
	 * @param basePersons
	 * @return
	 */
	private FlexPanelAp createQuitCollaFlex(int i, Map<String, Object> quitCollaMap, Map<Long, Map<String, Object>> basePersons) {
//		配置样式等
		HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder(FLEX_QUIT_COLLA + i); // 动态组件，标识加编号以区分
		FlexPanelAp subQuitCollaFlex = builder
				.setDirection("column")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setBackColor("#F5F6F8")
				.setPaddingBottom("15px")
				.setPaddingLeft("15px")
				.setPaddingRight("15px")
				.setPaddingTop("10px")
				.setMarginBottom("10px")
				.setWrap(false)
				.setGrow(0)
				.setShrink(0)
				.build();
		FlexPanelAp upperFlex = createUpperCollaFlex(i, quitCollaMap);//创建上部分的FlexPanel
		FlexPanelAp underFlex = createUnderFlex(i, quitCollaMap, basePersons);//创建下部分的FlexPanel
		subQuitCollaFlex.getItems().add(upperFlex); //将上下两部分的布局面板加入外层面板
		subQuitCollaFlex.getItems().add(underFlex);
		return subQuitCollaFlex;
	}

	/**
	 * 创建协助办理上部分的横向FlexPanel组件
	 *
	 * @param i
	 * @param quitCollaMap
	 * @return
	 */
	private FlexPanelAp createUpperCollaFlex(int i, Map<String, Object> quitCollaMap) {
		HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder("upperquitcolla" + i);
		FlexPanelAp upperFlex = builder
				.setDirection("row")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setWrap(false)
				.setGrow(0)
				.setShrink(1)
				.build();
//		创建上面板的左半部分的横向FlexPanel
		FlexPanelAp upperLeftFlex = new HRFlexPanelAp.Builder("upperleftquitcolla" + i)
				.setDirection("row")
				.setJustifyContent("flex-start")
				.setAlignItems("center")
				.setWrap(false)
				.setGrow(0)
				.setShrink(0)
				.build();
//		构建协助名称，之后会返回一个LabelAP组件
		LabelAp collaName = new HRLabelAp.Builder("collaname" + i)
				.setFontSize(14)
				.setGrow(0)
				.setShrink(1)
				.setWidth(new LocaleString("85px"))
				.setName((String) quitCollaMap.get("collaname"))
				.build();
//		构建进度组件
		String duration = "";
		// Elapsed days: a record whose status is "2" shows its stored duration; otherwise, when
		// there is a start date, the day distance from the helper is shown (for example 3 gives
		// "3天"); with neither, only the unit text appears.
		Date startDate = (Date) quitCollaMap.get("startdate");
		String collastatus = (String) quitCollaMap.get("collastatus");
		if (collastatus != null && EMP_DONE_ALREADY.equals(collastatus)) {
			duration = (String) quitCollaMap.get("duration");
		} else if (null != startDate) {
			duration = QuitTransactCollaHelper.getDayOfYearDistance(startDate) + "";
		}
		LabelAp collaDuration = new HRLabelAp.Builder("colladuration" + i)
				.setFontSize(14)
				.setGrow(0)
				.setShrink(1)
				.setName(duration + ResManager.loadKDString("天", "QuitRightCollaPlugin_0", "hr-hers-formplugin"))
				.build();
//		LabelAP都构造完了，为了实现左右布局，将两个组件加入FlexPanel中容器
		upperLeftFlex.getItems().add(collaName);
		upperLeftFlex.getItems().add(collaDuration);
//		创建上部分的右半部分的横向FlexPanel，设置为往右开始排列
		FlexPanelAp upperRightFlex = new HRFlexPanelAp.Builder("upperrightquitcolla" + i)
				.setDirection("row")
				.setJustifyContent("flex-end")
				.setAlignItems("center")
				.setWrap(false)
				.setGrow(1)
				.setShrink(1)
				.build();
//		协助办理状态
		String collaComment = (String) quitCollaMap.get("collacomment");
		LabelAp collaStatusName = new HRLabelAp.Builder("collacomment" + i)
				.setFontSize(12)
				.setGrow(0)
				.setShrink(1)
				.build();
		// No comment means the record is still in progress and is shown in blue with the
		// in-progress text.
		if (HRStringUtils.isEmpty(collaComment)) {
			collaStatusName.setForeColor("#55A0F5");
			collaStatusName.setName(new LocaleString(ResManager.loadKDString("办理中", "QuitRightCollaPlugin_2", "hr-hers-formplugin")));
		} else {
			switch(collaComment) {
			case EMP_DONE_ALREADY: {//员工已完成
				collaStatusName.setForeColor("#26B175");
				collaStatusName.setName(new LocaleString(QuitTransactCollaHelper.getCollaComment(collaComment)));
				break;
			}
			// Comment "1" combined with status "1" shows the employee-handling-on-behalf text in
			// blue; comment "1" with any other status shows the helper's comment text in red.
			case EMP_UNDONE_ALREADY: {//员工未完成，要根据协助状态分别判断是员工代办还是未完成
				String collaStatus = (String) quitCollaMap.get("collastatus");
				if (HRStringUtils.equals(EMP_UNDONE_ALREADY, collaStatus)) {
					collaStatusName.setForeColor("#56AAFF");
					collaStatusName.setName(new LocaleString(ResManager.loadKDString("员工代办理", "QuitRightCollaPlugin_1", "hr-hers-formplugin")));
				} else {
					collaStatusName.setForeColor("#FD6C6A");
					collaStatusName.setName(new LocaleString(QuitTransactCollaHelper.getCollaComment(collaComment)));
				}
				break;
			}
			// Any other comment value leaves the status label with no text and no color.
			default:
			}
		}
		upperRightFlex.getItems().add(collaStatusName);
		upperFlex.getItems().add(upperLeftFlex);
		upperFlex.getItems().add(upperRightFlex);
		return upperFlex;
	}

	/**
	 * 创建协助办理的下部分的横向FlexPanel
	 *
	 * @param i
	 * @param quitCollaMap
	 * @return
	 */
	private FlexPanelAp createUnderFlex(int i, Map<String, Object> quitCollaMap, Map<Long, Map<String, Object>> basePersons) {
		FlexPanelAp underFlex = new HRFlexPanelAp.Builder("underquitcolla" + i)
				.setDirection("row")
				.setJustifyContent("flex-start")
				.setAlignItems("stretch")
				.setMarginTop("15px")
				.setWrap(false)
				.setGrow(0)
				.setShrink(1)
				.build();
		//创建下部分的左边容器
		FlexPanelAp underLeftFlex =  new HRFlexPanelAp.Builder("underleftquitcolla" + i)
				.setDirection("row")
				.setJustifyContent("flex-start")
				.setAlignItems("center")
				.setOverflow("hidden")
				.setWrap(false)
				.setGrow(0)
				.setShrink(0)
				.build();
//		创建基础姓名头像LabelAP
		Map<String, Object> basePerson = basePersons.get(quitCollaMap.get("personid"));
		ImageAp dealerPortrait = new HRImageAp.Builder("dealerportrait" + i)
				.setHeight("38px")
				.setWidth("38px")
				.setRadius("90px")
				.setGrow(0)
				.setShrink(1)
				.build();
		LabelAp dealerName = new HRLabelAp.Builder("dealername" + i)
				.setFontSize(12)
				.setGrow(0)
				.setShrink(1)
				.setMarginLeft("10px")
				.build();
		if (null != basePerson && basePerson.isEmpty() == false) {
			dealerName.setName(new LocaleString((String) basePerson.get("name")));
			String portrait = (String) basePerson.get("portrait");
			// Only a null portrait falls back to the default image; an empty string is kept as it
			// is.
			if (null != portrait) {
				dealerPortrait.setImageKey(portrait);
			} else {
				dealerPortrait.setImageKey("/images/pc/emotion/default_person_82_82.png");
			}
		}
//		创建协助办理下部分的vector组件，注意它是有marginLeft的
		VectorAp vector = new HRVectorAp.Builder("vector" + i)
				.setWidth(new LocaleString("18px"))
				.setHeight(new LocaleString("18px"))
				.setMarginLeft("20px")
				.setfontClass(("kdfont kdfont-goutong"))
				.build();
//		将构造好的头像、姓名、vector按顺序填入underLeftFlex，注意顺序不要反了
		underLeftFlex.getItems().add(dealerPortrait);
		underLeftFlex.getItems().add(dealerName);
		underLeftFlex.getItems().add(vector);
//		创建下部分的右边容器
		FlexPanelAp underRightFlex = new HRFlexPanelAp.Builder("underrightquitcolla" + i)
				.setDirection("row")
				.setJustifyContent("flex-end")
				.setAlignItems("center")
				.setWrap(false)
				.setGrow(1)
				.setShrink(1)
				.build();
//		获取情景化按钮，放入右边容器中
		LabelAp collaLabel = getCollaLabel((String) quitCollaMap.get("collastatus"), i);
		if (null != collaLabel) {
			underRightFlex.getItems().add(collaLabel);
		}
		underFlex.getItems().add(underLeftFlex);
		underFlex.getItems().add(underRightFlex);
		return underFlex;
	}

	/**
	 * 获取情景化按钮的LabelAp，协助状态不为空时创建
	 *
	 * @param collaStatus
	 * @param i
	 * @return
	 */
	private LabelAp getCollaLabel(String collaStatus, int i) {
		// A label is built only for a non-empty status; its text is set to an empty string here.
		if (null != collaStatus && !collaStatus.isEmpty()) {
			LabelAp collaButton = new HRLabelAp.Builder("collabutton" + i)
					.setFontSize(12)
					.setGrow(0)
					.setShrink(1)
					.setForeColor("#5582F3")
					.setGrow(0)
					.setShrink(1)
					.setName("")
					.build();
			return collaButton;
		}
		return null;
	}

}
