/*
 * Builds a read-only card for each immigration-document record of the person whose primary key
 * arrives as the custom parameter currentObjectPKId, and routes clicks on those cards.
 * beforeBindData asks createFlexpanelAp for the cards. That method queries the records and
 * assembles nested FlexPanelAp, LabelAp and ImageAp metadata through small factory helpers; when
 * it yields no cards, a placeholder panel is used instead. Each clickable key carries the record
 * id as a suffix, so onGetControl supplies runtime controls for those keys and click cuts the id
 * back out to open the record form or ask before deleting. closedCallBack and confirmCallBack
 * refresh the surrounding views afterwards.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryImmigrationData;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.business.file.servicehelper.EmpAttachServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Keeps no per-card state in fields, so everything a click needs, including the record id, travels
 * inside control keys and callback ids.
 */
public class PersonImmigrationPlugin extends HRDataBaseEdit {
	// 编辑按钮图片控件标识
	private static final String KEY_EDITIMGAP = "editimgap";
	// 删除按钮图片控件标识
	private static final String KEY_DELETEIMGAP = "deleteimgap";
	// 删除确认回调标识
	private static final String CALLBACK_DELETECON = "delconfirm";

	/**
	 * Keys added at runtime have no designed control behind them, so this hands the view a
	 * matching runtime control and registers this plugin as its click listener. Matching uses
	 * contains and is tested in this order, so a key such as allflexpanel7 takes the first branch.
	 * Keys that match nothing keep whatever the superclass set.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		String key = e.getKey();
		if (key.contains("allflexpanel")) {
			Container container = new Container();
			container.setKey(key);
			container.setView(getView());
			container.addClickListener(this);
			e.setControl(container);
		} else if (key.contains(KEY_EDITIMGAP) || key.contains(KEY_DELETEIMGAP)) {
			Image image = new Image();
			image.setKey(key);
			image.setView(getView());
			image.addClickListener(this);
			e.setControl(image);
		} else if (key.contains("attachlabel")) {
			Label label = new Label();
			label.setKey(key);
			label.setView(getView());
			label.addClickListener(this);
			e.setControl(label);
		}
	}

	/**
	 * Edit and delete first check the permission, then every branch except the attachment label
	 * runs the history check for the person. Only after both checks does the branch cut the record
	 * id out of the clicked key.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (key.contains("allflexpanel")) {
			// The person key comes from the form's custom parameters, the same source
			// createFlexpanelAp used to build the cards.
			String currentId = ((String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(currentId),
					getView().getEntityId(), getView());
			// When the check reports an unchecked value, nothing opens; the view is handed to the
			// check itself.
			if (hasUncheckedValue) {
				return;
			}
			// The suffix is the record id appended in createFlexpanelAp, e.g. allflexpanel7 has 12
			// prefix characters and yields 7, which opens read-only.
			String id = key.substring("allflexpanel".length());
			turnEditPage(Long.parseLong(id), "view");
		} else if (key.contains(KEY_EDITIMGAP)) {
			// The permission check runs before the history check, so a user without modify
			// permission gets the no-permission notice and the history check is never reached.
			boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_immigration_all");
			if (!hasPerm) {
				getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
				return;
			}
			String currentId = ((String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(currentId),
					getView().getEntityId(), getView());
			if (hasUncheckedValue) {
				return;
			}
			// For editimgap42 the 9-character prefix is dropped, leaving 42, which opens in edit
			// mode.
			String id = key.substring(KEY_EDITIMGAP.length());
			turnEditPage(Long.parseLong(id), "edit");
		} else if (key.contains(KEY_DELETEIMGAP)) {
			// Delete uses the separate delete permission on the same entity used for the edit
			// check.
			boolean hasPerm = EmpFilePermissionServiceHelper.hasDeletePerm("hers_immigration_all");
			if (!hasPerm) {
				getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
				return;
			}
			String currentId = ((String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(currentId),
					getView().getEntityId(), getView());
			if (hasUncheckedValue) {
				return;
			}
			String id = key.substring(KEY_DELETEIMGAP.length());
			// Nothing is deleted here; the callback id, e.g. delconfirm42, carries the record id
			// to confirmCallBack.
			getView().showConfirm(ResManager.loadKDString("是否确认删除？", "PersonImmigrationPlugin_0", "hr-hers-formplugin"),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(CALLBACK_DELETECON + id, this));
		} else if (key.contains("attachlabel")) {
			// 显示附件详情
			EmpAttachServiceHelper.showDetailView(getView(), key, "hers_immigration_rpadd");
		}
	}

	/**
	 * Builds the whole card tree first, then picks the target container depending on whether any
	 * card came out. In each case the steps run in the same order: copy the runtime children into
	 * the existing container, index them so the view can resolve their keys, then push the new
	 * metadata to the client.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FlexPanelAp flexPanel = createFlexpanelAp(null, null);
		// An empty item list means either no person key or no records.
		if (flexPanel.getItems().size() == 0) {
			flexPanel = createNoDataPanel();
			// 无数据时，无数据面板放到immigrationpanelap当中
			Container noDataContainer = (Container) this.getView().getControl("immigrationpanelap");
			// Only the children of the built wrapper are moved, so the nodatapanel child lands
			// directly in the existing container.
			noDataContainer.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
			// Without indexing, lookups by the new keys would not find these controls.
			this.getView().createControlIndex(noDataContainer.getItems());
			// 刷新子级面板
			this.getView().updateControlMetadata("immigrationpanelap", flexPanel.createControl());
		} else {
			// With records, the cards go to a different container than the placeholder would.
			Container container = (Container) this.getView().getControl("flexpanelapcontent");
			container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
			this.getView().createControlIndex(container.getItems());
			// 刷新子级面板
			this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
		}
	}

	/**
	 * 无数据时动态创建
	 */
	private FlexPanelAp createNoDataPanel() {
		// 创建父级FlexPanelAp
		FlexPanelAp parentPanelAp = new FlexPanelAp();
		// This wrapper itself is never shown; beforeBindData copies only its children.
		parentPanelAp.setKey("percrepanelap");
		// 设置排列方式为垂直排列
		parentPanelAp.setDirection("column");
		// 设置主轴对齐方式为居中对齐
		parentPanelAp.setJustifyContent("center");
		// 设置侧轴对齐方式为拉伸对齐
		parentPanelAp.setAlignItems("stretch");
		// 设置不允许换行
		parentPanelAp.setWrap(false);
		// 创建子级FlexPanelAp
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		// 设置标识
		flexPanelAp.setKey("nodatapanel");
		// 设置排列方式为垂直排列
		flexPanelAp.setDirection("column");
		// 设置主轴对齐方式为居中对齐
		flexPanelAp.setJustifyContent("center");
		// 设置侧轴对齐方式为居中对齐
		flexPanelAp.setAlignItems("center");
		// 设置侧轴拉伸方式为拉伸
		flexPanelAp.setAlignSelf("stretch");
		// 设置不允许换行
		flexPanelAp.setWrap(false);
		// Growth 1 lets the placeholder take the remaining height of its column parent.
		flexPanelAp.setGrow(1);

		// 做一个imageap
		ImageAp imageAp = new ImageAp();
		// 设置key
		imageAp.setKey("imageap");
		// 设置图片
		imageAp.setImageKey("/public/img/e7b3e1d2.no_data_rows.png");
		imageAp.setHeight(new LocaleString("220px"));
		imageAp.setWidth(new LocaleString("220px"));

		FlexPanelAp showCharacterPanel = new FlexPanelAp();
		showCharacterPanel.setKey("showcharactorap");
		showCharacterPanel.setJustifyContent("center");
		showCharacterPanel.setGrow(1);
		showCharacterPanel.setShrink(0);
		showCharacterPanel.setAlignSelf("stretch");
		showCharacterPanel.setWidth(new LocaleString("220px"));
		// 添加暂无数据
		LabelAp textLbl = new LabelAp();
		// 设置标识
		textLbl.setKey("textlblap");
		// 设置显示文本
		textLbl.setName(new LocaleString(
				ResManager.loadKDString("暂无相关数据", "PersonImmigrationPlugin_1", "hr-hers-formplugin")));
		// 设置字体大小
		textLbl.setFontSize(16);
		// 设置字体颜色
		textLbl.setForeColor("#666");
		// 设置居中对齐
		textLbl.setTextAlign("center");

		// 容器中绑定控件
		flexPanelAp.getItems().add(imageAp);
		// The column direction places the image above the text.
		flexPanelAp.getItems().add(textLbl);
		parentPanelAp.getItems().add(flexPanelAp);

		return parentPanelAp;
	}

	/**
	 * 动态创建控件
	 */
	private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
		// 获取员工id
		String currentId = ((String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));

		// parentPanelAp父面板，用于容纳所有证件卡片
		FlexPanelAp flexPanelParentAp = new FlexPanelAp();
		// This key is never mounted; only the cards added to it are copied out by beforeBindData.
		flexPanelParentAp.setKey("parentPanel");
		flexPanelParentAp.setName(new LocaleString("parentPanel"));

		// Without a person key the parent stays empty and beforeBindData shows the placeholder.
		if (currentId != null) {
			Long personId = Long.parseLong(currentId);
			// Cards follow the order of the returned array. The loop index names layout children,
			// while the record id names the clickable and operation panels, because click and
			// delete need the id.
			DynamicObject[] dys = QueryImmigrationData.queryPersonImmiInfo(personId);
			if (dys.length != 0) {
				for (int i = 0; i < dys.length; i++) {
					Long immiTypeId = dys[i].getLong("immigratetype.id");
					String immiName = dys[i].getString("immigratetype.name");
					String personName = dys[i].getString("displayname");
					String immiNumber = dys[i].getString("imminumber");
					Date date = dys[i].getDate("enddate");
					// Shown as year, month and day joined by dots.
					String endDate = DateFormatUtils.format(date, "yyyy.MM.dd");
					String countryCodeName = dys[i].getString("countrycode.name");
					String signAddr = dys[i].getString("signaddress");
					String saveStatus = dys[i].getString("savestatus");
					// Codes 0 and 1 become localized in-custody and lent-out texts; any other code
					// is displayed as stored.
					if (HRStringUtils.equals("0", saveStatus)) {
						saveStatus = ResManager.loadKDString("保管中", "PersonImmigrationPlugin_2", "hr-hers-formplugin");
					} else if (HRStringUtils.equals("1", saveStatus)) {
						saveStatus = ResManager.loadKDString("外借", "PersonImmigrationPlugin_3", "hr-hers-formplugin");
					}
					Long id = dys[i].getLong("id");

					// carFlexPanelAp盒子，不能横向拉伸
					FlexPanelAp carflexPanelAp = new FlexPanelAp();
					// 设置标识
					carflexPanelAp.setKey("carpanel" + i);
					// 设置宽度
					carflexPanelAp.setWidth(new LocaleString("280px"));
					// 设置高度
					carflexPanelAp.setHeight(new LocaleString("172px"));
					// 设置排列方向
					carflexPanelAp.setDirection("column");
					// 设置不能换行
					carflexPanelAp.setWrap(false);
					// 设置不能拉伸
					carflexPanelAp.setGrow(0);
					// 设置不能收缩
					carflexPanelAp.setShrink(0);

					// 离上方5px，离右方20px
					Style style = new Style();
					// The 20px right margin spaces neighbouring cards, and the 5px top margin
					// separates wrapped rows.
					Margin margin = new Margin();
					margin.setTop("5px");
					margin.setRight("20px");
					style.setMargin(margin);
					carflexPanelAp.setStyle(style);

					// allFlexPanelAp也是一个盒子，可点击查看详情
					FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
					// 按证件类型设置背景图
					if (ResManager.loadKDString("护照", "PersonImmigrationPlugin_4", "hr-hers-formplugin").equals(immiName)) {
						// The passport case needs the whole name to match the localized text. The
						// Hong Kong/Macao and Taiwan cases need only a substring of it. Every
						// other type falls through to the default background.
						carflexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
					} else if (immiName.contains(ResManager.loadKDString("港澳", "PersonImmigrationPlugin_5", "hr-hers-formplugin"))) {
						carflexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_ga_280_172.png");
					} else if (immiName.contains(ResManager.loadKDString("台湾", "PersonImmigrationPlugin_6", "hr-hers-formplugin"))
							|| immiName.contains(ResManager.loadKDString("台胞", "PersonImmigrationPlugin_7", "hr-hers-formplugin"))) {
						carflexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_tw_280_172.png");
					} else {
						carflexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_172.png");
					}
					// blankpanel，也是一个容器盒子，人员姓名和证件类型
					FlexPanelAp blankPanel = createBlankPanelAp("blankpanel" + i, "blankpanel" + i);
					blankPanel.setAlignItems("center");
					// personName标签
					LabelAp lblpersonName = createLableAp("personname" + i, personName, "20px", "10px");
					lblpersonName.setForeColor("#333333");
					// 绑定
					blankPanel.getItems().add(lblpersonName);

					// label标签
					LabelAp lblNameAp = createLableAp("label" + i, immiName, "0px", "10px");
					lblNameAp.setForeColor("#333333");
					lblNameAp.setFontSize(14);

					// Panelap容器，里面内容向右侧靠齐
					FlexPanelAp setPanelAp = createSetPanelAp("setPanel" + i, "setPanel" + i);
					// Nesting the set panel here puts the type name and status oval on the name
					// row.
					blankPanel.getItems().add(setPanelAp);
					// 椭圆标签
					LabelAp lblSaveStatus = createOvalLabelAp("savestatus" + i, saveStatus);

					// 绑定
					setPanelAp.getItems().add(lblNameAp);
					setPanelAp.getItems().add(lblSaveStatus);

					// 创建一个namePanel， 人员证件号码
					FlexPanelAp personNamePanel = createPersonNameAp("personnamePanel" + i, "namepanel" + i);
					// personNumber标签
					LabelAp lblpersonNumber = createLableAp("personnumber" + i, immiNumber, "0px", "0px");
					// Callers override the helper's white 16px defaults after creation, so these
					// values win.
					lblpersonNumber.setFontSize(16);
					lblpersonNumber.setForeColor("#666666");
					// 不拉伸
					lblpersonNumber.setGrow(0);

					// 创建一个endTimePanel， 有效期
					FlexPanelAp personEndTime = createPersonNameAp("endTimePanel" + i, "endTimepanel" + i);
					// endTime标签
					LabelAp lblendTimeTitle = createLableAp("endtime" + i, ResManager.loadKDString("有效期至:", "PersonImmigrationPlugin_8", "hr-hers-formplugin"), "0px", "0px");

					lblendTimeTitle.setFontSize(12);
					lblendTimeTitle.setForeColor("#666666");
					// 不拉伸
					lblendTimeTitle.setGrow(0);
					// 绑定
					personEndTime.getItems().add(lblendTimeTitle);

					// endtime标签
					LabelAp endTime = createLableAp("endtimevalue" + i, endDate, "5px", "0px");
					// Value labels get a 5px left margin to separate them from their captions.
					endTime.setFontSize(12);
					endTime.setForeColor("#666666");
					// 不拉伸
					endTime.setGrow(0);
					// 绑定
					personEndTime.getItems().add(endTime);

					// 创建一个signAddress， 签发机关：
					FlexPanelAp flexSignAddress = createPersonNameAp("signAddress" + i, "signAddress");
					// 签发机关标签
					LabelAp lblSignAddress = createLableAp("lblsignAddress" + i, ResManager.loadKDString("签发机关:", "PersonImmigrationPlugin_10", "hr-hers-formplugin"), "0px", "0px");
					lblSignAddress.setFontSize(12);
					lblSignAddress.setForeColor("#666666");
					// 不拉伸
					lblSignAddress.setGrow(0);
					// 绑定
					flexSignAddress.getItems().add(lblSignAddress);

					// sigAddress标签
					LabelAp signAddress = createLableAp("signAddressValue" + i, signAddr, "5px", "0px");
					signAddress.setFontSize(12);
					signAddress.setForeColor("#666666");
					// 不拉伸
					signAddress.setGrow(0);
					// 绑定
					flexSignAddress.getItems().add(signAddress);

					// 将lblpersonNumber标签放到namePanel中
					personNamePanel.getItems().add(lblpersonNumber);
					// 将blankPanel、personNamePanel、personEndTime设置为flexPanelAp子节点
					flexPanelAp.getItems().add(blankPanel);
					flexPanelAp.getItems().add(personNamePanel);
					flexPanelAp.getItems().add(personEndTime);

					// 证件类型id为1010时，需要显示国家码
					if (immiTypeId == 1010) {
						// Rows are stacked in the order they are added: number, validity, then
						// this optional country-code row, then the issuing authority.
						FlexPanelAp flexCountryCode = createPersonNameAp("flexcountrycode" + i, "flexcountrycode");
						// 国家码标签
						LabelAp lblcountryCode = createLableAp("lblcountrycode" + i, ResManager.loadKDString("国家码:", "PersonImmigrationPlugin_9", "hr-hers-formplugin"), "0px", "0px");
						lblcountryCode.setFontSize(12);
						lblcountryCode.setForeColor("#666666");
						// 不拉伸
						lblcountryCode.setGrow(0);
						// 绑定
						flexCountryCode.getItems().add(lblcountryCode);

						// contrycode标签
						LabelAp countryCode = createLableAp("countrycode" + i, countryCodeName, "5px", "0px");
						countryCode.setFontSize(12);
						countryCode.setForeColor("#666666");
						// 不拉伸
						countryCode.setGrow(0);
						// 绑定
						flexCountryCode.getItems().add(countryCode);
						flexPanelAp.getItems().add(flexCountryCode);
					}

					// Issuing authority is added last for every record, whichever type it is.
					flexPanelAp.getItems().add(flexSignAddress);

					// 绑定在一起，组成整体
					carflexPanelAp.getItems().add(flexPanelAp);
					// 创建编辑和删除图标
					FlexPanelAp operatePanelAp = createOperatePanelAp("operatepanel" + id, id);
					// The operation row sits under the clickable area: 150px plus 22px equals the
					// card's 172px height.
					carflexPanelAp.getItems().add(operatePanelAp);

					// Only cards added here reach the screen.
					flexPanelParentAp.getItems().add(carflexPanelAp);
				}
			}
		}
		return flexPanelParentAp;
	}

	/**
	 * Is the clickable region of a card; its key contains allflexpanel, so onGetControl gives it a
	 * Container, and a click on it opens the record read-only.
	 */
	private FlexPanelAp createAllFlexPanelAp(String key) {
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(key);
		flexPanelAp.setName(new LocaleString("immiPanel"));
		flexPanelAp.setWidth(new LocaleString("280px"));
		flexPanelAp.setHeight(new LocaleString("150px"));
		// 设置不能拉伸
		flexPanelAp.setGrow(0);
		// 是否可点击
		flexPanelAp.setClickable(true);
		return flexPanelAp;
	}

	/**
	 * Builds the 22px row under each card: an optional attachment panel from
	 * EmpAttachServiceHelper, then edit and delete icons pushed to the right end. Both icon keys
	 * end with the record id, which click relies on to know the target record.
	 */
	private FlexPanelAp createOperatePanelAp(String key, Long id) {
		// 创建附件及删除编辑按钮容器
		FlexPanelAp parentPanelAp = new FlexPanelAp();
		parentPanelAp.setKey(key);
		parentPanelAp.setWidth(new LocaleString("100%"));
		parentPanelAp.setHeight(new LocaleString("22px"));
		parentPanelAp.setWrap(false);
		// 不拉伸
		parentPanelAp.setGrow(0);
		parentPanelAp.setAlignItems("center");

		// 用于展示附件
		FlexPanelAp attachPanelAp = EmpAttachServiceHelper.createAttachPanel("attachpanel" + id, id, "hers_immigration_rpadd");
		// When the helper returns null the row holds only the icons.
		if (attachPanelAp != null) {
			parentPanelAp.getItems().add(attachPanelAp);
		}

		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey("iconpanel" + id);
		panelAp.setWidth(new LocaleString("100%"));
		panelAp.setHeight(new LocaleString("22px"));
		panelAp.setWrap(false);
		panelAp.setAlignItems("center");
		// 主轴右端对齐
		panelAp.setJustifyContent("flex-end");
		// 添加编辑按钮
		ImageAp editImageAp = new ImageAp();
		// The key must start with the same prefix that onGetControl and click test for.
		editImageAp.setKey(KEY_EDITIMGAP + id);
		editImageAp.setWidth(new LocaleString("12px"));
		editImageAp.setHeight(new LocaleString("12px"));
		// 编辑图标
		editImageAp.setImageKey("/icons/pc/other/hr_bj_12_10.png");
		// 按钮是否可点击
		editImageAp.setClickable(true);

		// 离右方18px
		Margin editMargin = new Margin();
		editMargin.setRight("18px");
		Style editStyle = new Style();
		editStyle.setMargin(editMargin);
		editImageAp.setStyle(editStyle);
		panelAp.getItems().add(editImageAp);

		// 添加删除按钮
		ImageAp deleteImgAp = new ImageAp();
		// Same id-suffix rule as the edit icon, with the delete prefix.
		deleteImgAp.setKey(KEY_DELETEIMGAP + id);
		deleteImgAp.setWidth(new LocaleString("12px"));
		deleteImgAp.setHeight(new LocaleString("12px"));
		// 删除图标
		deleteImgAp.setImageKey("/icons/pc/other/hr_sc_12_12.png");
		// 按钮是否可点击
		deleteImgAp.setClickable(true);
		// 离右方14px
		Margin delMargin = new Margin();
		delMargin.setRight("14px");
		Style delStyle = new Style();
		delStyle.setMargin(delMargin);
		deleteImgAp.setStyle(delStyle);
		panelAp.getItems().add(deleteImgAp);

		parentPanelAp.getItems().add(panelAp);

		return parentPanelAp;
	}

	/**
	 * Returns a white 16px label with the given left and top margins as CSS lengths; callers
	 * restyle it as needed.
	 */
	private LabelAp createLableAp(String key, String name, String marginLeft, String marginTop) {
		LabelAp lblName = new LabelAp();
		// 设置key值
		lblName.setKey(key);
		// 设置value值
		lblName.setName(new LocaleString(name));
		// 设置字体颜色
		lblName.setForeColor("#ffffff");
		// 设置字体大小
		lblName.setFontSize(16);

		Style style = new Style();
		Margin margin = new Margin();
		margin.setLeft(marginLeft);
		margin.setTop(marginTop);
		style.setMargin(margin);
		lblName.setStyle(style);

		return lblName;
	}

	/**
	 * Builds the status badge: a 50px width with 50px rounded corners gives a pill shape, framed
	 * by a thin white border and small padding.
	 */
	private LabelAp createOvalLabelAp(String key, String name) {
		LabelAp lblName = new LabelAp();
		// 设置key值
		lblName.setKey(key);
		lblName.setWidth(new LocaleString("50px"));
		lblName.setTextAlign("center");
		// 设置value值
		lblName.setName(new LocaleString(name));
		// 设置字体颜色
		lblName.setForeColor("#ffffff");
		// 设置字体大小
		lblName.setFontSize(12);

		// 设置圆角
		lblName.setRadius("50px");

		// 设置边框
		Style style = new Style();
		Border border = new Border();
		// The same border value is applied to all four sides.
		String borderStyle = "1px_solid_#FFFFFF";
		border.setBottom(borderStyle);
		border.setTop(borderStyle);
		border.setLeft(borderStyle);
		border.setRight(borderStyle);
		style.setBorder(border);

		// 设置上方10px，还有右方10px
		Margin margin = new Margin();
		margin.setTop("10px");
		margin.setRight("10px");
		style.setMargin(margin);

		// 设置内边框宽度
		Padding padding = new Padding();
		padding.setBottom("2px");
		padding.setTop("2px");
		padding.setLeft("5px");
		padding.setRight("5px");
		style.setPadding(padding);

		lblName.setStyle(style);

		return lblName;

	}

	/**
	 * 创建不换行、不拉伸、占满宽度的面板
	 */
	private FlexPanelAp createBlankPanelAp(String key, String name) {
		// Used for the name row; grow 0 keeps it from expanding vertically inside the column card.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setGrow(0);
		panelAp.setWrap(false);
		panelAp.setName(new LocaleString(name));
		panelAp.setWidth(new LocaleString("100%"));
		return panelAp;
	}

	/**
	 * No width is set; flex-end pushes its children to the right, and the 20px right margin keeps
	 * them off the card edge.
	 */
	private FlexPanelAp createSetPanelAp(String key, String name) {
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(name));
		// 内容填充到最右侧
		panelAp.setJustifyContent("flex-end");
		// 设置右侧外边距20px
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("20px");
		style.setMargin(margin);
		panelAp.setStyle(style);
		return panelAp;
	}

	/**
	 * 显示人员证件号码等信息
	 */
	private FlexPanelAp createPersonNameAp(String key, String name) {
		// Shared by the number, validity, country-code and issuing-authority rows, so all of them
		// get the same 10px top gap and 20px left indent.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(name));
		panelAp.setWidth(new LocaleString("100%"));
		// 设置距离上方10px
		Style style = new Style();
		Margin margin = new Margin();
		margin.setTop("10px");

		Padding padding = new Padding();
		padding.setLeft("20px");

		style.setMargin(margin);
		style.setPadding(padding);

		panelAp.setStyle(style);

		return panelAp;
	}

	/**
	 * Opens the record form modally for the given record id. The close callback's action id equals
	 * the form id, which closedCallBack matches. Any op other than edit or view leaves the bill
	 * status unset.
	 */
	public void turnEditPage(Long id, String op) {
		// 打开一个编辑页面
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("hers_immigration_rpadd");
		baseShowParameter.setPkId(id);
		baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_immigration_rpadd"));
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);

		if (op.equals("edit")) {
			baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
		} else if (op.equals("view")) {
			baseShowParameter.setBillStatus(BillOperationStatus.VIEW);
		}

		this.getView().showForm(baseShowParameter);
	}

	// 回调
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only closing the record form triggers the refresh chain; other callbacks pass through to
		// the superclass only.
		if (closedCallBackEvent.getActionId().equals("hers_immigration_rpadd")) {
			// 刷新上一级页面
			this.getView().getParentView().updateView();
			// 获取上一级的上一级页面
			IFormView parentView = this.getView().getParentView().getParentView();
			// Re-registers listeners on the grandparent's controller before one of its labels is
			// clicked below.
			IFormController formController = parentView.getService(IFormController.class);
			formController.registerListener();
			// The related entity type, read from the custom parameters, selects which panel
			// setting applies.
			String relateEntityTypeId = (String) this.getView().getFormShowParameter()
					.getCustomParam("hbss_entitytype_id");
			// 从关联实体配置查询该动态面板的设置编码
			String panelSetNumber = QueryPercreData.queryRelatePanelSetNumber(relateEntityTypeId, "hers_immigration_all");
			// 有对应配置时才刷新动态面板
			if (!HRStringUtils.isEmpty(panelSetNumber)) {
				// 刷新动态面板上的内容
				Label button = (Label) parentView.getControl(panelSetNumber.toLowerCase());
				// Clicking the label whose key is the lower-cased setting number runs that label's
				// own click handling in the grandparent view.
				button.click();
			}
			// Sends the parent view's pending updates to the client.
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}

	/**
	 * Acts only on delete callback ids whose answer is Yes; a cancel changes nothing. The id is
	 * the suffix after the 10-character prefix, e.g. delconfirm42 gives 42. After deleting, only
	 * the parent view is refreshed, not the grandparent as in closedCallBack.
	 */
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (callBackId.contains(CALLBACK_DELETECON)) {
			String resultValue = messageBoxClosedEvent.getResultValue();
			if (HRStringUtils.equals(resultValue, "Yes")) {
				String id = callBackId.substring(CALLBACK_DELETECON.length());
				// The id stays a string in the filter, exactly as cut from the callback id.
				QFilter idFilter = new QFilter("id", "=", id);
				// 直接对id进行删除
				DeleteServiceHelper.delete("hers_perimmcre", new QFilter[] { idFilter });
				// 父视图更新
				this.getView().getParentView().updateView();
				this.getView().sendFormAction(this.getView().getParentView());
			}
		}
	}
}
