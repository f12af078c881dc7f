/*
 * Renders one person's certificate records as a row of clickable cards and routes clicks on them
 * to edit, view, delete or attachment actions. When the form binds data, createFlexPanelAp queries
 * the records for the person id in the show parameter and builds one card per record. Each card
 * gets a type-specific layout and background, and is attached to a live container in
 * beforeBindData; if there are no cards, a "no data" placeholder is attached instead. Because the
 * card controls exist only at runtime, onGetControl must supply control objects for their keys
 * before click() can receive events. Edits reach the hers_percre_rpupdate form through
 * turnEditPage, deletes run in confirmCallBack, and both end by refreshing the parent view.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.business.file.servicehelper.EmpAttachServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * en_US：View form plugin of person certificate cards.
 * zh_CN:人员证件卡片界面插件
 */
public class PrecreRpViewPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Prefix of every edit icon key; createOperatePanelAp appends the certificate id and click()
	 * strips the prefix to get it back, so the key editimgap42 yields id 42.
	 */
	private static final String KEY_EDITIMGAP = "editimgap";
	/**
	 * Same scheme for delete icons: the certificate id follows the prefix in the key.
	 */
	private static final String KEY_DELETEIMGAP = "deleteimgap";
	/**
	 * Prefix of the delete confirmation callback id; the certificate id is appended so
	 * confirmCallBack knows which record to delete.
	 */
	private static final String CALLBACK_DELETECON = "delconfirm";

	/**
	 * The card panels, icons and attachment labels are created at runtime in beforeBindData, so
	 * the view has no control objects for their keys. This method supplies a Container, Image or
	 * Label for them and registers this plugin as their click listener so their clicks reach
	 * click(). Keys are matched by substring. A key that matches none of the fragments keeps
	 * whatever the base call set.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);

		String key = e.getKey();
		if (key.contains("allflexpanel")) {
			final Container container = new Container();
			container.setKey(key);
			container.setView(this.getView());
			container.addClickListener(this);
			e.setControl(container);
		}else if (key.contains(KEY_EDITIMGAP) || key.contains(KEY_DELETEIMGAP)) {
			final Image image = new Image();
			image.setKey(key);
			image.setView(this.getView());
			image.addClickListener(this);
			e.setControl(image);
		}else if (key.contains("attachlabel")) {
			Label label = new Label();
			label.setKey(key);
			label.setView(this.getView());
			label.addClickListener(this);
			e.setControl(label);
		}
	}

	/**
	 * Dispatches on the fragment in the clicked key: card body, edit icon, delete icon or
	 * attachment label. The first three branches recover the certificate id from the key suffix.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();

		if (key.contains("allflexpanel")){
			// The person id arrives as a string custom parameter; Long.parseLong throws
			// NumberFormatException if it is missing or not numeric.
			String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"); // 当前人员id
			long personId = Long.parseLong(currentId);
			// When the helper returns true for this person and form, the click ends here and
			// nothing opens.
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(personId,"hers_percre_rp",this.getView());
			if (hasUncheckedValue)
				return;
			// Everything after the prefix is the certificate id, e.g. allflexpanel42 gives "42".
			String id=key.substring("allflexpanel".length());
			// Clicking a card body never fails for lack of permission. With modify permission the
			// form opens editable; without it, read-only.
			final boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percre_rpall");
			turnEditPage(Long.parseLong(id), hasPerm ? "edit" : "view");
		} else if (key.contains(KEY_EDITIMGAP)) {
			// The edit icon requires modify permission outright. The permission check runs before
			// the person check, so a user without permission sees only the no-permission message.
			final boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percre_rpall");
			if (!hasPerm) {
				getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
				return;
			}
			String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"); // 当前人员id
			long personId = Long.parseLong(currentId);
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(personId,"hers_percre_rp",this.getView());
			if (hasUncheckedValue)
				return;
			// The id is parsed with Long.parseLong, so a non-numeric suffix throws.
			String id=key.substring(KEY_EDITIMGAP.length());
			turnEditPage(Long.parseLong(id),"edit");
		} else if (key.contains(KEY_DELETEIMGAP)) {
			// Deleting needs delete permission, checked before the person check, as with the edit
			// icon.
			final boolean hasPerm = EmpFilePermissionServiceHelper.hasDeletePerm("hers_percre_rpall");
			if (!hasPerm) {
				getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
				return;
			}
			String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"); // 当前人员id
			long personId = Long.parseLong(currentId);
			boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(personId,"hers_percre_rp",this.getView());
			if (hasUncheckedValue)
				return;
			String id=key.substring(KEY_DELETEIMGAP.length());
			// Nothing is deleted yet. The confirm box's callback id carries the certificate id,
			// e.g. delconfirm42, and confirmCallBack acts on the answer.
			this.getView().showConfirm(ResManager.loadKDString("是否确认删除？", "PrecreRpViewPlugin_0", "hr-hers-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(CALLBACK_DELETECON + id, this));
		} else if (key.contains("attachlabel")) {
			// 显示附件页面
			EmpAttachServiceHelper.showDetailView(this.getView(), key, "hers_percre_rpupdate");
		}
	}

	/**
	 * Builds the card layout as metadata, then grafts it onto an existing container of the form. A
	 * person with no cards gets the placeholder panel instead.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Both arguments are null; the method takes the person id from the view's show parameter.
		FlexPanelAp flexPanel = this.createFlexPanelAp(null, null);
		// No items means either no person id or no certificate records. Either way, the
		// placeholder replaces the content of percrepanelap, and flexpanelapcontent is left
		// untouched.
		if (flexPanel.getItems().size() == 0) {
			flexPanel = this.createNoDataPanel();
			Container noDataContainer = (Container)this.getView().getControl("percrepanelap");
			// buildRuntimeControl turns the metadata into controls whose items join the live
			// container. createControlIndex registers them with the view by key.
			// updateControlMetadata pushes the layout to the client.
			noDataContainer.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
			this.getView().createControlIndex(noDataContainer.getItems());
			this.getView().updateControlMetadata("percrepanelap", flexPanel.createControl());
		} else {
			Container container = (Container) this.getView().getControl("flexpanelapcontent");
			// Same three steps for the cards, aimed at flexpanelapcontent.
			container.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
			this.getView().createControlIndex(container.getItems());
			this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
		}
	}

	/**
	 * The outer panel is keyed percrepanelap to match the container it updates. It holds one
	 * centred column with a 220px image and a grey, localized, 16px label.
	 */
	private FlexPanelAp createNoDataPanel() {
		FlexPanelAp parentPanelAp = new FlexPanelAp();
		parentPanelAp.setKey("percrepanelap");
		parentPanelAp.setDirection("column");
		parentPanelAp.setAlignItems("stretch");
		parentPanelAp.setWrap(false);

		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey("nodatapanel");
		flexPanelAp.setWrap(false);
		flexPanelAp.setGrow(1);
		flexPanelAp.setDirection("column");
		flexPanelAp.setAlignItems("center");
		flexPanelAp.setJustifyContent("center");

		ImageAp imageAp = new ImageAp();
		imageAp.setKey("imageap");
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
		LabelAp textLbl = new LabelAp();
		textLbl.setKey("textlblap");
		textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据", "PrecreRpViewPlugin_1", "hr-hers-formplugin", new Object[0])));
		textLbl.setFontSize(16);
		textLbl.setForeColor("#666");
		textLbl.setTextAlign("center");

		flexPanelAp.getItems().add(imageAp);
		flexPanelAp.getItems().add(textLbl);
		parentPanelAp.getItems().add(flexPanelAp);

		return parentPanelAp;
	}

	/**
	 * Returns a parent panel holding one card per certificate of the current person, in query
	 * order. Each card stacks, top to bottom, an operate row with edit and delete icons, a
	 * clickable body with type-specific text rows, and an optional attachment panel.
	 */
	private FlexPanelAp createFlexPanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
		String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"); // 当前人员id
		FlexPanelAp flexPanelParentAp = new FlexPanelAp();

		// Without a person id, the returned panel has no key and no items, which sends
		// beforeBindData down the placeholder path.
		if (currentId != null) {
			Long personId = Long.parseLong(currentId);
			flexPanelParentAp.setKey("parentPanel");
			flexPanelParentAp.setName(new LocaleString("parentPanel"));

			// Each record must have been queried with the fields read below (type name, card name,
			// number, expiry, country code, authority, region, description, id); this loop relies
			// on them being present.
			DynamicObject[] dys = QueryPercreData.queryPercre(personId);
			for (int i = 0; i < dys.length; i++) {
				String name = dys[i].getString("credentialstype.name"); // 证件类型名称
				String personName = dys[i].getString("person.name"); // 人员姓名
				// The name printed on the card is percardname from the certificate record, which
				// replaces the person.name value read just above.
				personName=dys[i].getString("percardname");
				String number = dys[i].getString("number"); // 证件号码
				Object obj = dys[i].get("expirationdate");
				String description = dys[i].getString("description"); // 备注
				String endDate = null;
				// endDate stays null when there is no expiration date, and the layout methods then
				// skip the dated validity row. A set date is formatted as four-digit year,
				// two-digit month and two-digit day separated by dots.
				if (null != obj) {
					Date date = dys[i].getDate("expirationdate"); // 有效日期
					endDate = DateFormatUtils.format(date, "yyyy.MM.dd"); 
				}
				DynamicObject countryCode = dys[i].getDynamicObject("countryCode"); // 国家码
				// Defaults to an empty string, not null. For a passport the country row is still
				// added when no country is linked, with an empty value.
				String countryCodeNumber = "";
				if (countryCode != null) {
					// Loads the linked bd_country row by its primary key, reading only the
					// simplespell field that the card shows as the country code.
					countryCodeNumber = new HRBaseServiceHelper("bd_country")
							.queryOriginalOne("simplespell", countryCode.getPkValue()).getString("simplespell");
				}

				String issuAuthority = dys[i].getString("issuingauthority");// 签发机关
				// Read as a Boolean and unboxed by the layout methods' if checks. When true, a
				// "long-term valid" text is added even if an expiry date was also shown.
				Boolean isnofixedterm = dys[i].getBoolean("isnofixedterm"); // 是否长期有效
				String region = dys[i].getString("region");// 所属地
				// The record id becomes part of the body, operate and attachment keys, so click()
				// can tell which certificate was clicked.
				Long id = dys[i].getLong("id");//获取证件的ID
				// 每张卡片
				FlexPanelAp cardFlexPanelAp = new FlexPanelAp();
				// The card key uses the loop index, while the keys of its clickable children use
				// the certificate id.
				cardFlexPanelAp.setKey("carpanel" + i);
				// The 172px height leaves room for the 22px operate row and the 127px body set in
				// createAllFlexPanelAp.
				cardFlexPanelAp.setWidth(new LocaleString("280px"));
				cardFlexPanelAp.setHeight(new LocaleString("172px"));
				cardFlexPanelAp.setDirection("column");
				cardFlexPanelAp.setWrap(false);
				cardFlexPanelAp.setGrow(0);
				cardFlexPanelAp.setShrink(0);
				Style style = new Style();
				Margin margin = new Margin();
				margin.setTop("5px");
				margin.setRight("20px");
				style.setMargin(margin);
				cardFlexPanelAp.setStyle(style);

				// The body's key, allflexpanel plus id, is what onGetControl and click() match on.
				FlexPanelAp flexPanelAp = PrecreRpViewPlugin.this.createAllFlexPanelAp("allflexpanel" + id);
				
				// Added first, so the edit and delete icons sit above the body at the card's top
				// right.
				FlexPanelAp operatePanelAp = PrecreRpViewPlugin.this.createOperatePanelAp("operatepanel" + id, id);
				cardFlexPanelAp.getItems().add(operatePanelAp);
				
				// 判断证照类型
				if (ResManager.loadKDString("护照", "PrecreRpViewPlugin_2", "hr-hers-formplugin", new Object[0]).equals(name)) {
					// The type name is compared with localized text, so a branch matches only when
					// the stored name equals that text in the current language. The passport, ID
					// card and driver-licence branches each set a background and call their own
					// layout method.
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
					PrecreRpViewPlugin.this.setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm,
							countryCodeNumber, i);
				} else if (ResManager.loadKDString("中国居民身份证", "PrecreRpViewPlugin_3", "hr-hers-formplugin", new Object[0]).equals(name)) {
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_172.png");
					PrecreRpViewPlugin.this.setIDcard(flexPanelAp, name, personName, number, endDate, isnofixedterm,
							issuAuthority, i);
				} else if (ResManager.loadKDString("驾驶证", "PrecreRpViewPlugin_4", "hr-hers-formplugin", new Object[0]).equals(name)) {
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_jz_280_172.png");
					PrecreRpViewPlugin.this.setDrvingLicense(flexPanelAp, name, personName, number, endDate,
							isnofixedterm, region, i);
				} else if (ResManager.loadKDString("港澳通行证", "PrecreRpViewPlugin_5", "hr-hers-formplugin", new Object[0]).equals(name) ||
						   ResManager.loadKDString("台湾通行证", "PrecreRpViewPlugin_6", "hr-hers-formplugin", new Object[0]).equals(name)) {
					// The pass branch sets no background here; the name checks further down supply
					// one.
					PrecreRpViewPlugin.this.setHKTWPassport(flexPanelAp, name, personName, number, endDate,
							isnofixedterm, countryCodeNumber, region, description, i);
				} else {
					// Any other certificate type is drawn with the passport layout and background.
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
					PrecreRpViewPlugin.this.setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm,
							countryCodeNumber, i);
				}

				// 设置卡片背景图片
				if (name.contains(ResManager.loadKDString("港澳", "PrecreRpViewPlugin_7", "hr-hers-formplugin", new Object[0]))) {
					// Runs after the branches and overrides their background by substring. For
					// example, a type named 台胞证 takes the default branch with the passport
					// background, then matches 台胞 here and ends with the Taiwan background. Names
					// matching neither keep the earlier choice.
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_ga_280_172.png");
				} else if (name.contains(ResManager.loadKDString("台湾", "PrecreRpViewPlugin_8", "hr-hers-formplugin", new Object[0])) || 
						   name.contains(ResManager.loadKDString("台胞", "PrecreRpViewPlugin_9", "hr-hers-formplugin", new Object[0]))) {
					cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_tw_280_172.png");
				}
				
				// The body is added after the operate row. The attachment panel is added only when
				// the helper returns one.
				cardFlexPanelAp.getItems().add(flexPanelAp);
				FlexPanelAp attachpanel=EmpAttachServiceHelper.createAttachPanel("attachpanel" + id, id, "hers_percre_rpupdate");
				if(attachpanel!=null){
					cardFlexPanelAp.getItems().add(attachpanel);
				}	
				flexPanelParentAp.getItems().add(cardFlexPanelAp);
			}

		}

		// Callers check getItems().size() on this panel to decide between cards and the
		// placeholder.
		return flexPanelParentAp;
	}
	
	// 设置通用型证件
	private void setPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String countryCodeName, int i) {
		// 姓名卡
		FlexPanelAp namePanel = PrecreRpViewPlugin.this.createNamePanelAp("blankpanel" + i, "blankpanel" + i);
		// First row: the card holder's name at 16px on the left, with the type name at 14px in a
		// right-justified sub-panel.
		LabelAp lblpersonInfoAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");
		FlexPanelAp precrePanel = PrecreRpViewPlugin.this.createCarNamePanelAp("precrepanel" + i);
		LabelAp lblNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		precrePanel.getItems().add(lblNameAp);
		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(precrePanel);
		flexPanelAp.getItems().add(namePanel);
		
		// 证件号卡
		FlexPanelAp personInfoPanel = PrecreRpViewPlugin.this.createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
		// Second row: the certificate number, 10px below the name row.
		LabelAp lblNumberAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);
		flexPanelAp.getItems().add(personInfoPanel);

		// 有效期至&长期有效卡
		FlexPanelAp limitPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
		// The dated and long-term texts share one limitPanel. A record with both an expiry date
		// and the long-term flag shows two label pairs in the same row.
		if (null != endDate) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewPlugin_11", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		
		// 国家码
		FlexPanelAp countryPanel = PrecreRpViewPlugin.this.createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
		// The country row is filled only when the type name is exactly the localized passport
		// text. Other types that reach this method through the default branch get an empty country
		// panel.
		if (ResManager.loadKDString("护照", "PrecreRpViewPlugin_2", "hr-hers-formplugin", new Object[0]).equals(name)
				&& null != countryCodeName) {
			LabelAp lblcountryCodeNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("国家码:", "PrecreRpViewPlugin_12", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
			LabelAp lblcountryCodeAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, countryCodeName, "10px", "0px", 12);
			lblcountryCodeNameAp.setForeColor("#666666");
			lblcountryCodeAp.setForeColor("#666666");
			countryPanel.getItems().add(lblcountryCodeNameAp);
			countryPanel.getItems().add(lblcountryCodeAp);
		}
		// Validity row then country row are appended last, giving the order: name, number,
		// validity, country.
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(countryPanel);
	}

	// 设置港澳/台湾证件
	private void setHKTWPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String countryCodeName, String region, String description, int i) {
		// 姓名卡
		FlexPanelAp namePanel = PrecreRpViewPlugin.this.createNamePanelAp("blankpanel" + i, "blankpanel" + i);
		// Same name and number rows as setPassport; only the rows after them differ.
		LabelAp lblpersonInfoAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");
		FlexPanelAp precrePanel = PrecreRpViewPlugin.this.createCarNamePanelAp("precrepanel" + i);
		LabelAp lblNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		precrePanel.getItems().add(lblNameAp);
		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(precrePanel);
		flexPanelAp.getItems().add(namePanel);

		// 证件号卡
		FlexPanelAp personInfoPanel = PrecreRpViewPlugin.this.createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
		LabelAp lblNumberAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);
		flexPanelAp.getItems().add(personInfoPanel);

		// 有效期至&长期有效卡
		FlexPanelAp limitPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
		// Validity labels are built as in setPassport, and the dated and long-term texts share one
		// row.
		if (null != endDate) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewPlugin_11", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		
		// 护照类型显示国家码
		if (ResManager.loadKDString("护照", "PrecreRpViewPlugin_2", "hr-hers-formplugin", new Object[0]).equals(name)
				&& null != countryCodeName) {
			// Unlike setPassport, the country labels go into the validity row with an 18px left
			// gap rather than into a row of their own.
			LabelAp lblcountryCodeNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("国家码:", "PrecreRpViewPlugin_12", "hr-hers-formplugin", new Object[0]), "18px", "0px", 12);
			LabelAp lblcountryCodeAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, countryCodeName, "10px", "0px", 12);
			lblcountryCodeNameAp.setForeColor("#666666");
			lblcountryCodeAp.setForeColor("#666666");
			limitPanel.getItems().add(lblcountryCodeNameAp);
			limitPanel.getItems().add(lblcountryCodeAp);
		}

		// 所属地
		FlexPanelAp regionPanel = PrecreRpViewPlugin.this.createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
		// Region and remarks rows are always appended but stay empty when their value is empty, as
		// judged by HRStringUtils.isEmpty.
		if (!HRStringUtils.isEmpty(region)) {
			LabelAp lblRegionNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("所属地:", "PrecreRpViewPlugin_13", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
			LabelAp lblRegionAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, region, "10px", "0px", 12);
			lblRegionNameAp.setForeColor("#666666");
			lblRegionAp.setForeColor("#666666");
			regionPanel.getItems().add(lblRegionNameAp);
			regionPanel.getItems().add(lblRegionAp);
		}
		
		// 备注
		FlexPanelAp descriptionPanel = PrecreRpViewPlugin.this.createLimitPanelAp("descpanel" + i, "descpanel" + i);
		if (!HRStringUtils.isEmpty(description)) {
			LabelAp lblDescNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("备 注:", "PrecreRpViewPlugin_14", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
			LabelAp lblDescCodeAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, description, "10px", "0px", 12);
			lblDescNameAp.setForeColor("#666666");
			lblDescCodeAp.setForeColor("#666666");
			descriptionPanel.getItems().add(lblDescNameAp);
			descriptionPanel.getItems().add(lblDescCodeAp);
		}
		// Row order on the card: name, number, validity (plus any country code), region, remarks.
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(regionPanel);
		flexPanelAp.getItems().add(descriptionPanel);
	}

	// 设置驾驶证
	private void setDrvingLicense(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String region, int i) {
		// 姓名卡
		FlexPanelAp namePanel = PrecreRpViewPlugin.this.createNamePanelAp("blankpanel" + i, "blankpanel" + i);
		// Layout matches setHKTWPassport without the country code and remarks rows.
		LabelAp lblpersonInfoAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");
		FlexPanelAp carPanel = PrecreRpViewPlugin.this.createCarNamePanelAp("precrepanel" + i);
		LabelAp lblNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		carPanel.getItems().add(lblNameAp);
		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(carPanel);
		flexPanelAp.getItems().add(namePanel);

		// 证件号卡
		FlexPanelAp personInfoPanel = PrecreRpViewPlugin.this.createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
		LabelAp lblNumberAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);
		flexPanelAp.getItems().add(personInfoPanel);

		// 有效期至&长期有效卡
		FlexPanelAp limitPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
		if (null != endDate) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewPlugin_11", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}

		// 所属地
		FlexPanelAp regionPanel = PrecreRpViewPlugin.this.createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
		if (!HRStringUtils.isEmpty(region)) {
			LabelAp lblRegionNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("所属地:", "PrecreRpViewPlugin_13", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
			LabelAp lblRegionAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, region, "10px", "0px", 12);
			lblRegionNameAp.setForeColor("#666666");
			lblRegionAp.setForeColor("#666666");
			regionPanel.getItems().add(lblRegionNameAp);
			regionPanel.getItems().add(lblRegionAp);
		}

		// Final order: name, number, validity, region.
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(regionPanel);
	}

	// 设置身份证
	private void setIDcard(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String issuAuthority, int i) {
		// 姓名卡
		FlexPanelAp namePanel = PrecreRpViewPlugin.this.createNamePanelAp("blankpanel" + i, "blankpanel" + i);
		// Name and number rows are built the same way as in the other layout methods.
		LabelAp lblpersonInfoAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");
		FlexPanelAp carPanel = PrecreRpViewPlugin.this.createCarNamePanelAp("precrepanel" + i);
		LabelAp lblNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		carPanel.getItems().add(lblNameAp);
		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(carPanel);
		flexPanelAp.getItems().add(namePanel);

		// 证件号卡
		FlexPanelAp numberPanel = PrecreRpViewPlugin.this.createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
		LabelAp lblNumberAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		numberPanel.getItems().add(lblNumberAp);
		flexPanelAp.getItems().add(numberPanel);

		// 有效期至&长期有效卡
		if (null != endDate) {
			FlexPanelAp limitPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, endDate, "10px", "3PX", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
			flexPanelAp.getItems().add(limitPanel);
		}
		
		if (isnofixedterm) {
			FlexPanelAp limitPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
			LabelAp lblLimitNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewPlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
			LabelAp lblLimitAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewPlugin_11", "hr-hers-formplugin", new Object[0]), "10px", "3PX", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
			flexPanelAp.getItems().add(limitPanel);
		}
		
		// The issuing-authority row is always added, with its label shown even when the authority
		// value is empty.
		FlexPanelAp AssignPanel = PrecreRpViewPlugin.this.createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
		LabelAp lblissueNameAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, ResManager.loadKDString("签发机关:", "PrecreRpViewPlugin_15", "hr-hers-formplugin", new Object[0]), "0px", "0PX", 12);
		LabelAp lblissueAp = PrecreRpViewPlugin.this.createLabelAp("label" + i, issuAuthority, "10px", "0PX", 12);
		lblissueNameAp.setForeColor("#666666");
		lblissueAp.setForeColor("#666666");
		AssignPanel.getItems().add(lblissueNameAp);
		AssignPanel.getItems().add(lblissueAp);
		flexPanelAp.getItems().add(AssignPanel);
	}

	//全部的 FlexPanel
	private FlexPanelAp createAllFlexPanelAp(String key) {
		// The card body is the clickable area keyed allflexpanel plus id. Its 20px side padding
		// and 14px top padding keep the text rows off the card edges.
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(key);
		flexPanelAp.setName(new LocaleString("precrepanel"));
		flexPanelAp.setWidth(new LocaleString("280px"));
		flexPanelAp.setHeight(new LocaleString("127px"));
		flexPanelAp.setGrow(0);
		flexPanelAp.setClickable(true);

		Style style = new Style();
		// 设置间距
		Padding padding = new Padding();
		padding.setLeft("20px");
		padding.setTop("14px");
		padding.setRight("20px");
		style.setPadding(padding);
		flexPanelAp.setStyle(style);

		return flexPanelAp;
	}

	/**
	 * A full-width, 22px row with its items pushed to the right end. It holds the edit icon, then
	 * the delete icon, and each icon's key is its prefix plus the certificate id, which click()
	 * parses back.
	 */
	private FlexPanelAp createOperatePanelAp(String key, Long id) {
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setWidth(new LocaleString("100%"));
		panelAp.setHeight(new LocaleString("22px"));
		panelAp.setWrap(false);
		panelAp.setGrow(0);
		panelAp.setAlignItems("center");
		panelAp.setJustifyContent("flex-end");

		ImageAp editImageAp = new ImageAp();
		editImageAp.setKey(KEY_EDITIMGAP + id);
		editImageAp.setWidth(new LocaleString("12px"));
		editImageAp.setHeight(new LocaleString("12px"));
		editImageAp.setImageKey("/icons/pc/other/hr_bj_12_10.png");
		editImageAp.setClickable(true);
		Margin editMargin = new Margin();
		editMargin.setRight("18px");
		Style editStyle = new Style();
		editStyle.setMargin(editMargin);
		editImageAp.setStyle(editStyle);
		panelAp.getItems().add(editImageAp);

		ImageAp deleteImgAp = new ImageAp();
		deleteImgAp.setKey(KEY_DELETEIMGAP + id);
		deleteImgAp.setWidth(new LocaleString("12px"));
		deleteImgAp.setHeight(new LocaleString("12px"));
		deleteImgAp.setImageKey("/icons/pc/other/hr_sc_12_12.png");
		deleteImgAp.setClickable(true);
		Margin delMargin = new Margin();
		delMargin.setRight("14px");
		Style delStyle = new Style();
		delStyle.setMargin(delMargin);
		deleteImgAp.setStyle(delStyle);
		panelAp.getItems().add(deleteImgAp);

		return panelAp;
	}

	// 姓名专属 FlexPanel
	private FlexPanelAp createNamePanelAp(String key, String name) {
		// Full-width row that lays out its children left to right and centres them vertically;
		// used for the holder-name row.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(name));
		panelAp.setWidth(new LocaleString("100%"));
		panelAp.setDirection("row");
		panelAp.setJustifyContent("flex-start");
		panelAp.setAlignItems("center");
		panelAp.setWrap(false);
		return panelAp;
	}
	
	// 证件类型名称 FlexPanel
	private FlexPanelAp createCarNamePanelAp(String key) {
		// Right-justified row without a fixed width; it holds the certificate type name beside the
		// holder name.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(key));
		panelAp.setDirection("row");
		panelAp.setJustifyContent("flex-end");
		panelAp.setAlignItems("center");
		panelAp.setWrap(false);
		return panelAp;
	}

	// 信息行 FlexPanel（有效期、国家码、所属地等）
	private FlexPanelAp createLimitPanelAp(String key, String name) {
		// Full-width row 5px below the previous one; shared by the validity, country, region,
		// remarks and authority rows.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(name));
		panelAp.setWidth(new LocaleString("100%"));
		Style style = new Style();
		Margin margin = new Margin();
		margin.setTop("5px");
		style.setMargin(margin);
		panelAp.setStyle(style);
		return panelAp;
	}

	// 证件号专属 FlexPanel
	private FlexPanelAp createPersonPanelAp(String key, String name) {
		// Full-width row 10px below the name row; holds the certificate number.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(name));
		panelAp.setWidth(new LocaleString("100%"));

		Style style = new Style();
		Margin margin = new Margin();
		margin.setTop("10px");
		style.setMargin(margin);
		panelAp.setStyle(style);
		return panelAp;
	}

	// 创建 LabelAp 对象
	private LabelAp createLabelAp(String key, String name, String marginLeft, String marginTop, int fontSize) {
		// Labels default to white text. Every caller in this class then overrides the colour with
		// a dark grey.
		LabelAp lblName = new LabelAp();
		lblName.setKey(key);
		lblName.setName(new LocaleString(name));
		lblName.setForeColor("#ffffff");
		lblName.setFontSize(fontSize);
		Style style = new Style();
		Margin margin = new Margin();
		margin.setLeft(marginLeft);
		margin.setTop(marginTop);
		style.setMargin(margin);
		lblName.setStyle(style);
		return lblName;
	}
	
	/**
	 * Opens hers_percre_rpupdate modally for the certificate id, passing the id both as primary
	 * key and as the custom parameter pkId.
	 */
	public void turnEditPage(Long id,String op) {
	    // 构造证件编辑页面的展示参数
	    BaseShowParameter baseShowParameter = new BaseShowParameter();
	    baseShowParameter.setFormId("hers_percre_rpupdate");
	    baseShowParameter.setPkId(id);
	    baseShowParameter.setCustomParam("pkId", id);
	    // Only "edit" and "view" set a bill status; any other op leaves the show parameter's
	    // default status.
	    if(op.equals("edit"))
	    	baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
		else if(op.equals("view")) 
			baseShowParameter.setBillStatus(BillOperationStatus.VIEW);
	    
	    baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);//模态框
	    // The callback's action id is the form id, which closedCallBack matches to know the edit
	    // form was closed.
	    baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_percre_rpupdate"));
	    this.getView().showForm(baseShowParameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only closing the certificate form triggers a refresh; other callbacks pass through after
		// the base call.
		if (closedCallBackEvent.getActionId().equals("hers_percre_rpupdate")) {
			// The parent view is refreshed so the cards are rebuilt from current data.
			// sendFormAction then sends the parent's pending changes to the client, because this
			// view is not the one being updated.
			this.getView().getParentView().updateView();
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// Handles the answer to the delete confirmation built in click(); the callback id looks
		// like delconfirm42.
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (callBackId.contains(CALLBACK_DELETECON)) {
			String resultValue = messageBoxClosedEvent.getResultValue();
			// Only a "Yes" result deletes; cancelling the box does nothing.
			if (HRStringUtils.equals(resultValue, "Yes")) {
				String id = callBackId.substring(CALLBACK_DELETECON.length());
				
				OperateOption option = OperateOption.create();
				OperationServiceImpl operationService = new OperationServiceImpl();
				// The id is passed as the string taken from the callback id, and the delete
				// operation runs on the hers_percre_rpupdate entity.
				String result = operationService.invokeOperation("delete", "hers_percre_rpupdate",
						new Object[] { id }, option);
				String errorInfo = ResManager.loadKDString("主证件不可删除", "PrecreRpViewPlugin_16", "hr-hers-formplugin", new Object[0]);
				// The outcome is judged by searching the returned text for the localized
				// main-certificate message. If it is found, the message is shown on the parent
				// view; any other result refreshes the parent view.
				if (result.contains(errorInfo)) {
					this.getView().getParentView().showErrorNotification(errorInfo);
					// The notification targets the parent view, so its actions are sent to the
					// client explicitly.
					this.getView().sendFormAction(this.getView().getParentView());
				}else {
					this.getView().getParentView().updateView();
					this.getView().sendFormAction(this.getView().getParentView());
				}
			}
		}
	}
}
