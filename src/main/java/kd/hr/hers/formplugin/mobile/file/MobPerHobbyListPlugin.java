/*
 * Lets a person choose hobbies on a mobile page and saves them as one comma-separated value on
 * their hobby record. When the form metadata loads, hobby categories are turned into generated
 * panels laid out in rows of four per category. At the same time the hobby id-to-name map and the
 * person's current selection are put in the application cache, under keys suffixed with the page
 * id. Each click on a generated unit panel toggles that id in the cached selection and redraws the
 * panel, and adding is refused once six are selected. The save button turns the selection into
 * sorted ids, writes them to the model and adds or modifies the record, and closing the page
 * removes both cache entries.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.helper.HERSPageHelper;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * <p>员工自助-个人档案-特长爱好列表移动端界面插件
 *
 */
public class MobPerHobbyListPlugin extends AbstractMobFormPlugin {

	// 爱好id与名称映射的缓存键
	private static final String KEY_HOBBYNAMES = "hobbynames";
	private static final String BTN_SAVE = "btn_save";
	// 当前用户选中的所有爱好id的缓存键
	private static final String KEY_SELECTDATA = "selectdata";

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);

		// The source is the show parameter of the page being opened, so the page id and custom
		// parameters are read from it rather than from the view.
		BillShowParameter parameter = (BillShowParameter)e.getSource();
		IHRAppCache appCache = HRAppCache.get("hers");
		String pageId = parameter.getPageId();

		// 获取个人当前的特长爱好信息
		Long personId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("person"));
		Map<String, Object> hobbyIds = MobPersonFileServiceHelper.getPerHobbyIds(personId);
		List<String> personHobby = (List<String>)hobbyIds.get("hobbyids");
		// 有个人爱好档案，则获取id赋予当前单据管理器上，供操作
		Long pkId = (Long)hobbyIds.get("hobbypkid");
		// Setting the primary key binds the page's model to the person's existing hobby record
		// when one exists.
		if (pkId != null) {
			parameter.setPkId(pkId);
		}

		// A null list becomes empty so the cache and the panel builder always get a list, and no
		// hobby is then drawn as selected.
		if (personHobby == null) {
			personHobby = new ArrayList<String>();
		}

		// 获取基础爱好信息
		Map<String, Object> hobbyInfo = MobPersonFileServiceHelper.queryBaseHobbyInfo();
		// 爱好id与名称映射
		Map<String, Object> hobbyNamesMap = (Map<String, Object>)hobbyInfo.get("hobbynames");
		// 爱好分类与底下的爱好映射
		Map<String, Object> hobbyData = (Map<String, Object>)hobbyInfo.get("hobbydata");

		// Both cache keys end with the page id so two open pages do not share a selection. click
		// reads them back and beforeClosed removes them.
		appCache.put(KEY_HOBBYNAMES + pageId, SerializationUtils.toJsonString(hobbyNamesMap));
		// 保存当前用户的爱好数据
		appCache.put(KEY_SELECTDATA + pageId, SerializationUtils.toJsonString(personHobby));

		// 创建列表容器面板
		FlexPanelAp hobbyListPanelAp = this.createHobbyListPanelAp("flexhobbylist", hobbyData, personHobby);

		// Only the generated items are sent, under the id of the flexhobbylist container, so the
		// panels are loaded as that container's children.
		Map<String, Object> paramsMap = new HashMap<>();// 封装展示信息
		paramsMap.put("id", "flexhobbylist");
		paramsMap.put("items", hobbyListPanelAp.createControl().get("items"));
		e.getItems().add(paramsMap);

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Unit panels are not registered here; onGetControl supplies a clickable container for
		// each of them.
		this.addClickListeners(BTN_SAVE);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control)evt.getSource();
		String key = source.getKey();

		IHRAppCache appCache = HRAppCache.get("hers");
		String pageId = this.getView().getPageId();
		// The selection is kept in the cache so it carries from one click to the next. A missing
		// entry leaves selectData null until it is needed.
		String cacheSelectData = appCache.get(KEY_SELECTDATA + pageId, String.class);
		// 当前用户选中的爱好id
		List<String> selectData = null;
		if (cacheSelectData != null) {
			selectData = (List<String>)SerializationUtils.fromJsonString(cacheSelectData, List.class);
		}

		String cacheHobbyNames = appCache.get(KEY_HOBBYNAMES + pageId, String.class);
		Map<String, Object> hobbyNamesMap = new HashMap<String, Object>();
		if (cacheHobbyNames != null) {
			hobbyNamesMap = (Map<String, Object>)SerializationUtils.fromJsonString(cacheHobbyNames, Map.class);
		}

		// Unit panel keys are unit followed by the hobby id, so the id is the rest of the key; for
		// example, unit1024 gives 1024.
		if (key.contains("unit")) {

			if (selectData == null) {
				selectData = new ArrayList<String>();
			}

			// 点击的这个爱好id
			String hobbyId = key.substring("unit".length());
			// 爱好名称
			String hobbyName = (String)hobbyNamesMap.get(hobbyId);
			// 单位面板选中与取消-统一处理
			if (!selectData.contains(hobbyId)) {
				// The limit is checked only when adding. With six selected, a seventh click shows
				// a tip and returns before the cache or the panel changes, while removing a hobby
				// is always allowed.
				if (selectData.size() == 6) {// 限制爱好数量
					this.getView()
							.showTipNotification(ResManager.loadKDString("不能选择超过6个特长爱好", "MobPerHobbyListPlugin_0",
									"hr-hers-formplugin", new Object[0]));
					return;
				}
				// 没有选中-进行选中操作
				selectData.add(hobbyId);// 当前选中的爱好数据

				// 自定义容器面板，设置【选中】状态下的格式样式
				FlexPanelAp unitPanelAp = customListUnitPanelAp(key, true);
				// 爱好标签
				LabelAp hobbyLabelAp = customHobbyLabelAp("hobby" + hobbyId, hobbyName);
				// 容器面板添加子控件
				unitPanelAp.getItems().add(hobbyLabelAp);
				// The panel is rebuilt from scratch with the selected style, so the label has to
				// be added again or the redrawn panel would show no text.
				this.getView().updateControlMetadata(key, unitPanelAp.createControl());
			} else {
				// 已选中-进行取消操作
				selectData.remove(hobbyId);// 当前选中的爱好数据

				// 自定义容器面板，设置【未选中】状态下的格式样式
				FlexPanelAp unitPanelAp = customListUnitPanelAp(key, false);
				// 爱好标签
				LabelAp hobbyLabelAp = customHobbyLabelAp("hobby" + hobbyId, hobbyName);
				// 容器面板添加子控件
				unitPanelAp.getItems().add(hobbyLabelAp);
				// Deselection redraws the same key with the border style and a white background.
				this.getView().updateControlMetadata(key, unitPanelAp.createControl());
			}

			// 将当前用户选中的爱好id保存至应用级缓存-作用于选择之间的缓存中转站
			appCache.put(KEY_SELECTDATA + pageId, SerializationUtils.toJsonString(selectData));

		} else if (HRStringUtils.equals(key, BTN_SAVE)) {

			// Saving with nothing selected shows an error and leaves the page open.
			if (selectData == null || selectData.size() == 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("未选择特长爱好", "MobPerHobbyListPlugin_1",
						"hr-hers-formplugin", new Object[0]));
				return;
			}
			// 当前选中的缓存数据
			int size = selectData.size();
			List<Long> hobbyList = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				// Ids are parsed as Long so the sort is numeric: a selection of ["12", "3", "7"]
				// becomes 3, 7, 12 and is saved as "3,7,12", whereas a string sort would give
				// "12,3,7".
				hobbyList.add(Long.valueOf(selectData.get(i)));
			}
			// 数据排序
			Collections.sort(hobbyList);

			List<String> hobbyStrs = new ArrayList<>(hobbyList.size());
			for (Long hobbyId : hobbyList) {
				hobbyStrs.add(hobbyId.toString());
			}
			String hobbyValue = String.join(",", hobbyStrs.toArray(new String[hobbyStrs.size()]));

			this.saveData(hobbyValue);
			this.getView().showTipNotification(ResManager.loadKDString("保存成功", "MobPerHobbyListPlugin_2",
					"hr-hers-formplugin", new Object[0]));

			// 关闭当前页面
			this.getView().close();

		}

	}

	/**
	 * Writes the sorted id string to hobbyname and then chooses between adding and modifying. If
	 * the person already has a record with datastatus 1 it is modified, otherwise a new one is
	 * added, through the transaction helper for the page's extended form key.
	 */
	private void saveData(String hobbyValue) {
		// 给单据管理器赋值
		this.getModel().setValue("hobbyname", hobbyValue);

		this.getModel().setDataChanged(false);
		ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
		String entityName = HERSPageHelper.getExtendFormKey(this.getView());

		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		// The person comes from the custom parameter when present and is then copied into the
		// model; otherwise it is read from the model's own person field.
		if (personId == null) {
			// 个人档案id
			personId = ((DynamicObject)this.getModel().getValue("person")).getLong("id");
		} else {
			this.getModel().setValue("person", personId);
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
		// 创建过滤器对象
		QFilter personFilter = new QFilter("person", "=", personId);
		// Only records with datastatus 1 count as existing, so records in any other status lead to
		// addNewData.
		QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
		QFilter[] filters = {personFilter, effectStatusFilter};
		// 已生效主体实体对象
		DynamicObject effectInfoObj = serviceHelper.queryOriginalOne("id", filters);

		// 获取主体实体配置信息
		Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
		boolean isEntityCheck = (Boolean)mobCnfMap.get("isentitycheck");
		// With entity checking on and no change bill yet for the person, a floating message page
		// is opened telling the user that a change application was created.
		if (isEntityCheck) {
			Long changeBillNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);

			if (changeBillNo == null) {
				this.showChangeTipsPage();
			}
		}

		if (effectInfoObj == null) {
			transactionHelper.addNewData(this.getModel(), entityName);
		} else {
			transactionHelper.modifyDataByMul(this.getModel(), entityName);
		}

		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "MobPerHobbyListPlugin_2", "hr-hers-formplugin", new Object[0]));

		// 刷新上级页面
		IFormView parentView = this.getView().getParentView().getParentView();
		if (parentView != null) {
			// 按钮页面刷新
			parentView.updateView();
			// sendFormAction sends the parent view's pending updates so that it is redrawn.
			this.getView().sendFormAction(parentView);
		}

		this.getView().close();

	}

	/**
	 * 出现提示信息页面
	 */
	private void showChangeTipsPage() {

		// The message is loaded through the resource manager and passed as the message custom
		// parameter to the hers_mobchangemsg floating form.
		String msg = ResManager.loadKDString("系统已为你创建信息变更申请单，记得及时去首页提交哦", "MobPerHobbyListPlugin_3",
				"hr-hers-formplugin", new Object[0]);

		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.Floating);

		showParameter.setFormId("hers_mobchangemsg");
		showParameter.setCustomParam("message", msg);

		this.getView().showForm(showParameter);

	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);

		String key = e.getKey();
		// Every key containing unit gets a container with this plugin as its click listener, which
		// routes clicks on the generated unit panels to click.
		if (key.contains("unit")) {
			// 单位面板单击事件绑定
			Container container = new Container();
			container.setKey(key);
			container.setView(getView());
			container.addClickListener(this);
			e.setControl(container);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);

		// The dirty flag is cleared and both page-scoped cache entries are removed on close, so
		// the cached selection does not outlive the page.
		this.getModel().setDataChanged(false);
		// 关闭移除缓存中的信息
		IHRAppCache appCache = HRAppCache.get("hers");
		String pageId = this.getView().getPageId();
		appCache.remove(KEY_HOBBYNAMES + pageId);
		appCache.remove(KEY_SELECTDATA + pageId);
	}

	/**
	 * 爱好列表容器面板构建
	 *
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp createHobbyListPanelAp(String apKey, Map<String, Object> hobbyData, List<String> personHobby) {
		// The outer panel stacks one block per category vertically, and each block holds a title
		// panel and an item panel of rows.
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(apKey);
		flexPanelAp.setDirection("column");
		flexPanelAp.setJustifyContent("flex-start");
		flexPanelAp.setAlignItems("stretch");
		flexPanelAp.setGrow(1);
		flexPanelAp.setShrink(1);

		// 遍历爱好分类数据，然后构建成页面ui
		for (Map.Entry<String, Object> hobbyEntry : hobbyData.entrySet()) {

			String typeId = hobbyEntry.getKey();

			Map<String, Object> hobbyTypeMap = (Map<String, Object>)hobbyEntry.getValue();

			// 爱好分类名称
			String type = (String)hobbyTypeMap.get("typename");

			// 这个分类下的爱好数据
			List<Map<String, Object>> hobbies = (List<Map<String, Object>>)hobbyTypeMap.get("hobbies");

			// 自定义列表容器面板
			FlexPanelAp listPanelAp = this.customListPanelAp("list" + typeId);
			// 自定义分类容器面板
			FlexPanelAp typePanelAp = this.customTypePanelAp("type" + typeId, type);
			// 自定义爱好容器面板
			FlexPanelAp itemPanelAp = this.customItemPanelAp("item" + typeId);
			// 自定义单位行容器面板
			FlexPanelAp rowPanelAp = this.customListRowPanelAp("row0" + typeId);
			// 遍历爱好，构建单位容器面板，一行排四个特长爱好
			for (int j = 0; j < hobbies.size(); j++) {
				// 取出这个爱好的id和名称信息
				Map<String, Object> hobbyMap = hobbies.get(j);
				// Hobby ids are read as strings, matching the string ids in the cached selection
				// and the suffix of the unit keys.
				String hobbyId = (String)hobbyMap.get("hobbyid");
				// When j reaches 4, 8 and so on, the full row is added to the item panel and a new
				// row keyed row plus j plus type id starts; the first row is row0 plus type id.
				String hobbyName = (String)hobbyMap.get("hobbyname");
				// 一行已有4个数据了，新建行容器面板，构建列表
				if ((j != 0) && (j % 4 == 0)) {
					// 将上行面板添加至爱好容器面板控件
					itemPanelAp.getItems().add(rowPanelAp);
					// 新建下一行容器面板-循环添加进来
					rowPanelAp = this.customListRowPanelAp("row" + j + typeId);
				}

				// 容器面板，设置【未选中】状态下的格式样式
				FlexPanelAp unitPanelAp = this.customListUnitPanelAp("unit" + hobbyId, false);

				// A hobby already in the person's selection is rebuilt with the selected style,
				// replacing the unselected panel made just before.
				if (personHobby != null && personHobby.size() != 0 && personHobby.contains(hobbyId)) {
					unitPanelAp = this.customListUnitPanelAp("unit" + hobbyId, true);
				}

				// 爱好标签
				LabelAp hobbyLabelAp = this.customHobbyLabelAp("hobby" + hobbyId, hobbyName);
				// 容器面板添加子控件
				unitPanelAp.getItems().add(hobbyLabelAp);

				// 行面板添加控件-标签
				rowPanelAp.getItems().add(unitPanelAp);
			}

			// 每个类型下，填充未占满的部分
			int blankSize = 4 - hobbies.size() % 4;
			// blankSize is 4 minus the remainder, so 6 hobbies give 2 blank cells, keyed unitblank
			// plus type id plus 6 and 7, which fill the last row to four. With an exact multiple
			// of 4, including zero hobbies, it is 4 and the check skips every blank.
			for (int k = 0; k < blankSize; k++) {
				if (blankSize < 4) {
					int j = k + hobbies.size();
					FlexPanelAp unitBlankPanelAp = this.customListUnitBlankPanelAp("unitblank" + typeId + j);

					rowPanelAp.getItems().add(unitBlankPanelAp);
				}
			}

			// 将末行面板添加至爱好容器面板控件
			itemPanelAp.getItems().add(rowPanelAp);

			// 控件和面板的组合-自定义容器
			listPanelAp.getItems().add(typePanelAp);
			// The title panel is added before the item panel so the category name appears above
			// its hobbies.
			listPanelAp.getItems().add(itemPanelAp);

			// 列表容器面板-加入所有分类容器面板
			flexPanelAp.getItems().add(listPanelAp);
		}

		return flexPanelAp;
	}

	/**
	 * 自定义列表容器面板
	 *
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customListPanelAp(String apKey) {
		return new HRFlexPanelAp.Builder(apKey).setDirection("column").setJustifyContent("flex-start")
				.setAlignItems("stretch").setWrap(false).setGrow(0).setShrink(0).build();
	}

	/**
	 * 自定义分类容器面板
	 *
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customTypePanelAp(String apKey, String typeName) {
		FlexPanelAp typePanelAp = new HRFlexPanelAp.Builder(apKey).setDirection("row").setJustifyContent("center")
				.setAlignItems("center").setWrap(false).setGrow(0).setShrink(0).setMarginTop("15px").build();
		// 水平居中-灰线
		LabelAp lineLAp = new HRLabelAp.Builder(apKey + "linel").setName("").setForeColor("#eeeeee").setBackColor("#eeeeee")
				.setGrow(0).setShrink(0).setWidth(new LocaleString("23px")).setHeight(new LocaleString("1px")).build();
		// 水平居中-文本
		LabelAp typeNameAp = new HRLabelAp.Builder(apKey + "type").setName(typeName).setForeColor("#999999")
				.setMarginLeft("10px").setMarginRight("10px").setGrow(0).setShrink(0).build();
		// 水平居中-灰线
		LabelAp lineRAp = new HRLabelAp.Builder(apKey + "liner").setName("").setForeColor("#eeeeee").setBackColor("#eeeeee")
				.setGrow(0).setShrink(0).setWidth(new LocaleString("23px")).setHeight(new LocaleString("1px")).build();

		typePanelAp.getItems().add(lineLAp);
		typePanelAp.getItems().add(typeNameAp);
		typePanelAp.getItems().add(lineRAp);
		return typePanelAp;
	}

	/**
	 * 自定义爱好容器面板
	 *
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customItemPanelAp(String apKey) {
		return new HRFlexPanelAp.Builder(apKey).setDirection("column").setJustifyContent("flex-start")
				.setAlignItems("stretch").setWrap(false).setGrow(0).setShrink(0).setBackColor("#ffffff")
				.setPaddingLeft("15px").setPaddingRight("14px").build();
	}

	/**
	 * 自定义单位行容器面板
	 *
	 * @param apKey
	 * @return
	 */
	private FlexPanelAp customListRowPanelAp(String apKey) {
		// space-between spreads the unit cells across the row, and the blank cells in a short last
		// row keep the real cells aligned with the rows above.
		return new HRFlexPanelAp.Builder(apKey).setDirection("row").setJustifyContent("space-between")
				.setAlignItems("center").setMarginTop("15px").setGrow(1).setShrink(0).setWrap(false).build();
	}

	/**
	 * 自定义列表单位容器面板ui
	 *
	 * @param apKey    单位面板key
	 * @param isSelect 是否被选中
	 * @return
	 */
	private FlexPanelAp customListUnitPanelAp(String apKey, boolean isSelect) {
		FlexPanelAp unitPanelAp;
		HRFlexPanelAp.Builder unitbuilder = new HRFlexPanelAp.Builder(apKey);
		// Selected units get a grey fill, while unselected ones get a 1px light border on all four
		// sides and a white fill. Size, radius and clickability are the same in both cases, so a
		// toggle only changes the look.
		if (isSelect) {// 被选中情况下-背景色；未被选中情况下-边框
			unitbuilder.setBackColor("#cccccc");
		} else {
			// 未被选中情况下-边框
			String border = "1px_solid_#eeeeee";
			unitbuilder.setBorderLeft(border);
			unitbuilder.setBorderRight(border);
			unitbuilder.setBorderTop(border);
			unitbuilder.setBorderBottom(border);
			unitbuilder.setBackColor("#ffffff");
		}
		unitPanelAp = unitbuilder.setWrap(false).setDirection("row").setJustifyContent("center").setAlignItems("center")
				.setGrow(0).setShrink(0).setRadius("4px").setWidth("79px").setHeight("30px").setClickable(true)
				.build();
		return unitPanelAp;
	}

	/**
	 * 自定义列表空白单位容器面板ui
	 *
	 * @param apKey 单位面板key
	 * @return
	 */
	private FlexPanelAp customListUnitBlankPanelAp(String apKey) {
		FlexPanelAp unitPanelAp;
		HRFlexPanelAp.Builder unitbuilder = new HRFlexPanelAp.Builder(apKey);

		// Blank cells share the unit size and radius, but they are built without setClickable and
		// get no label.
		unitPanelAp = unitbuilder.setWrap(false).setDirection("row").setJustifyContent("center").setAlignItems("center")
				.setGrow(0).setShrink(0).setRadius("4px").setWidth("79px").setHeight("30px").build();
		return unitPanelAp;
	}

	/**
	 * 自定义爱好标签
	 *
	 * @param apKey
	 * @param hobby
	 * @return
	 */
	private LabelAp customHobbyLabelAp(String apKey, String hobby) {
		// Labels are keyed hobby plus id, so a unit panel redrawn on click gets a label with the
		// same key.
		return new HRLabelAp.Builder(apKey).setName(hobby).setFontSize(14).setForeColor("#333333").setGrow(0)
				.setShrink(0).setTextAlign("center").build();
	}

}
