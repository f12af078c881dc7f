/*
 * Builds a read-only preview card for one person's credential and inserts it into the form just
 * before data binding. beforeBindData asks createFlexpanelAp for a metadata panel tree. It then
 * moves that tree's runtime controls into the existing "flexpanelapcontent" container, indexes
 * them and pushes the new metadata to the view. createFlexpanelAp reads the person id from a
 * custom show parameter and loads one credential record through QueryPercreData. It then picks a
 * layout method by comparing the credential type name with localized type names. Each layout
 * method stacks labelled rows into a fixed 280x150 card built by the small panel and label
 * factories at the end of the class.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Edit-form plugin whose only overridden hook is beforeBindData; every other method is a private
 * helper reached from it.
 */
public class PercrePreviewPlugin extends HRDataBaseEdit {
	/**
	 * Key passed to every createLabelAp call in this class, so all generated labels share the same
	 * key.
	 */
	private final static String LABLE = "label";
	/**
	 * Key and name shared by the name, number and validity row panels of every layout.
	 */
	private final static String BLANKPANEL = "blankpanel";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FlexPanelAp flexPanel = createFlexpanelAp(null, null);
		if (null != flexPanel) {
			// The form design must already contain a container with key "flexpanelapcontent"; the
			// cast assumes that control is a Container.
			Container container = (Container) this.getView().getControl("flexpanelapcontent");
			// buildRuntimeControl turns the metadata tree into runtime controls. Only the children
			// of the "parentPanel" wrapper are appended, so the wrapper itself is not nested
			// inside the target container.
			container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
			// Registers the appended controls in the view's control index so they can be looked up
			// by key like designed controls.
			this.getView().createControlIndex(container.getItems());
			// Sends the generated tree's control metadata under the target container's key, so the
			// metadata matches the items appended above.
			this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
		}
	}

	/**
	 * Returns null only when the "currentObjectPKId" parameter is absent. Otherwise it returns the
	 * "parentPanel" wrapper, which holds one card when a record is found and nothing when the
	 * query yields null.
	 */
	private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
		Object personObject = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		if (personObject != null) {
			// The parameter is read through toString and parsed as a long, so a non-numeric value
			// throws NumberFormatException here.
			Long personId = Long.parseLong(personObject.toString());
			FlexPanelAp flexPanelParentAp = new FlexPanelAp();
			flexPanelParentAp.setKey("parentPanel");
			flexPanelParentAp.setName(new LocaleString("parentPanel"));
			String selectFields = "person,credentialstype.id,credentialstype.name,number,expirationdate,countrycode,ismajor,issuingauthority,region,isidentity,isnofixedterm,description";
			// One credential record is fetched for the person; if it is null, the wrapper is
			// returned empty and beforeBindData adds no items.
			DynamicObject dy = QueryPercreData.queryPerCreHis(selectFields, personId);
			if(dy !=null) {
				String name = dy.getString("credentialstype.name");
				String personName = dy.getString("person.name");
				String number = dy.getString("number");
				Object objDate = dy.getDate("expirationdate");
				Boolean isnofixedterm = dy.getBoolean("isnofixedterm");
				String description = dy.getString("description");
				// endDate stays null when the record has no expiration date, and the layout
				// methods skip the dated validity labels in that case.
				String endDate = null;
				if (null != objDate) {
					Date date = (Date) objDate;
					// Formats with dots as separators; for example, 1 May 2030 becomes
					// "2030.05.01".
					endDate = DateFormatUtils.format(date, "yyyy.MM.dd");
				}
				String countryCodeName = dy.getString("countryCode.name");
				String issuAuthority = dy.getString("issuingauthority");
				String region = dy.getString("region");
				Long id = dy.getLong("id");
				// The card key embeds the record id, so id 1024 gives the key "allflexpanel1024".
				FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
				// The type is chosen by comparing the displayed type name with the localized text
				// of each resource key, so a match depends on the current language resources
				// returning the same text as the stored name.
				if (ResManager
						.loadKDString(
								"护照", "PercrePreviewPlugin_0", "hr-hers-formplugin", new Object[0])
						.equals(name)) {
					// A background image is set only in the passport, ID card and driving license
					// branches; the HK/Macau and Taiwan pass branch and the fallback branch leave
					// the card without one.
					flexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_150.png");
					setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName);
				} else if (ResManager
						.loadKDString(
								"中国居民身份证", "PercrePreviewPlugin_1", "hr-hers-formplugin", new Object[0])
						.equals(name)) {
					flexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_150.png");
					setIDcard(flexPanelAp, personName, name, number, endDate, isnofixedterm, issuAuthority);
				} else if (ResManager
						.loadKDString(
								"驾驶证", "PercrePreviewPlugin_2", "hr-hers-formplugin", new Object[0])
						.equals(name)) {
					flexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_jz_280_150.png");
					setDrvingLicense(flexPanelAp, name, personName, number, endDate, isnofixedterm, region);
				} else if (ResManager.loadKDString(
						"港澳通行证", "PercrePreviewPlugin_3", "hr-hers-formplugin", new Object[0])
						.equals(name)
						|| ResManager.loadKDString(
								"台湾通行证", "PercrePreviewPlugin_4", "hr-hers-formplugin", new Object[0])
								.equals(name)) {
					// HK/Macau passes and Taiwan passes share one layout, which adds region and
					// description rows on top of the common rows.
					setHKTWPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName,
							region, description);
				} else {
					// Any type not matched above uses the passport layout.
					setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName);
				}
				// Exactly one card is added to the wrapper per call.
				flexPanelParentAp.getItems().add(flexPanelAp);
			}
			return flexPanelParentAp;
		} else {
			return null;
		}

	}

	/**
	 * 护照以及其他特殊证件样式
	 */
	private void setPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String countryCodeName) {

		// Rows added in order: a name row holding the person name and the type label, the number
		// row, the validity row and the country code row.
		FlexPanelAp namePanel = createNamePanelAp(BLANKPANEL, BLANKPANEL);

		LabelAp lblpersonInfoAp = createLabelAp(LABLE, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");

		FlexPanelAp precrePanel = createCarNamePanelAp("precrepanel");

		LabelAp lblNameAp = createLabelAp(LABLE, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		precrePanel.getItems().add(lblNameAp);

		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(precrePanel);
		flexPanelAp.getItems().add(namePanel);

		FlexPanelAp personInfoPanel = createPersonPanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);

		flexPanelAp.getItems().add(personInfoPanel);

		// The validity row is created and later added even when neither block below fills it, so
		// an empty row still adds its 10px top margin.
		FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
		if (null != endDate) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}

		// When the term is open-ended, this row shows the validity caption with the "long-term
		// valid" text. If endDate is also set, both label pairs land in the same row, four labels
		// in all.
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("长期有效", "PercrePreviewPlugin_6", "hr-hers-formplugin",
									new Object[0]),
					"10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		// The country row is always added; its labels appear only when the country name is not
		// null, so an empty string still shows the caption.
		FlexPanelAp countryPanel = createLimitPanelAp("countrypanel", "countrypanel");
		if (null != countryCodeName) {
			LabelAp lblcountryCodeNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("国家码:", "PercrePreviewPlugin_7", "hr-hers-formplugin",
									new Object[0]),
					"0px", "0px", 12);
			LabelAp lblcountryCodeAp = createLabelAp(LABLE, countryCodeName, "10px", "0px", 12);
			lblcountryCodeNameAp.setForeColor("#666666");
			lblcountryCodeAp.setForeColor("#666666");
			countryPanel.getItems().add(lblcountryCodeNameAp);
			countryPanel.getItems().add(lblcountryCodeAp);
		}
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(countryPanel);

	}

	/**
	 * 港澳通行证、台湾通行证
	 */
	private void setHKTWPassport(FlexPanelAp flexPanelAp, String name, String personName, String number,
			String endDate, Boolean isnofixedterm, String countryCodeName, String region, String description) {

		// Same opening rows as setPassport: the name row with the type label, then the number row.
		FlexPanelAp namePanel = createNamePanelAp(BLANKPANEL, BLANKPANEL);

		LabelAp lblpersonInfoAp = createLabelAp(LABLE, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");

		FlexPanelAp precrePanel = createCarNamePanelAp("precrepanel");

		LabelAp lblNameAp = createLabelAp(LABLE, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		precrePanel.getItems().add(lblNameAp);

		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(precrePanel);
		flexPanelAp.getItems().add(namePanel);

		FlexPanelAp personInfoPanel = createPersonPanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);

		flexPanelAp.getItems().add(personInfoPanel);

		FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
		if (null != endDate) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("长期有效", "PercrePreviewPlugin_6", "hr-hers-formplugin",
									new Object[0]),
					"10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);

		}
		// The country code goes inline in the validity row, with an 18px left margin, only when
		// the type name equals the localized passport text and a country name exists.
		if (ResManager
				.loadKDString("护照", "PercrePreviewPlugin_0", "hr-hers-formplugin", new Object[0])
				.equals(name) && null != countryCodeName) {
			LabelAp lblcountryCodeNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("国家码:", "PercrePreviewPlugin_7", "hr-hers-formplugin",
									new Object[0]),
					"18px", "0px", 12);
			LabelAp lblcountryCodeAp = createLabelAp(LABLE, countryCodeName, "10px", "0px", 12);
			lblcountryCodeNameAp.setForeColor("#666666");
			lblcountryCodeAp.setForeColor("#666666");
			limitPanel.getItems().add(lblcountryCodeNameAp);
			limitPanel.getItems().add(lblcountryCodeAp);
		}

		FlexPanelAp regionPanel = createLimitPanelAp("countrypanel", "countrypanel");
		// HRStringUtils.isEmpty is used here, so the region and description rows stay empty for
		// blank values as well as null. setDrvingLicense checks only for null.
		if (!HRStringUtils.isEmpty(region)) {
			LabelAp lblRegionNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("所属地:", "PercrePreviewPlugin_8", "hr-hers-formplugin",
									new Object[0]),
					"0px", "0px", 12);
			LabelAp lblRegionAp = createLabelAp(LABLE, region, "10px", "0px", 12);
			lblRegionNameAp.setForeColor("#666666");
			lblRegionAp.setForeColor("#666666");
			regionPanel.getItems().add(lblRegionNameAp);
			regionPanel.getItems().add(lblRegionAp);
		}

		// The description row gets its own key, "descpanel", and is added even when empty.
		FlexPanelAp descriptionPanel = createLimitPanelAp("descpanel", "descpanel");
		if (!HRStringUtils.isEmpty(description)) {
			LabelAp lblDescNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("备 注:", "PercrePreviewPlugin_9", "hr-hers-formplugin",
									new Object[0]),
					"0px", "0px", 12);
			LabelAp lblDescCodeAp = createLabelAp(LABLE, description, "10px", "0px", 12);
			lblDescNameAp.setForeColor("#666666");
			lblDescCodeAp.setForeColor("#666666");

			descriptionPanel.getItems().add(lblDescNameAp);
			descriptionPanel.getItems().add(lblDescCodeAp);
		}
		// Final row order on this card: name, number, validity (with optional country code),
		// region, description.
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(regionPanel);
		flexPanelAp.getItems().add(descriptionPanel);
	}

	/**
	 * 驾驶证
	 */
	private void setDrvingLicense(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
			Boolean isnofixedterm, String region) {

		// Driving license layout: the common name, number and validity rows plus a region row.
		FlexPanelAp namePanel = createNamePanelAp(BLANKPANEL, BLANKPANEL);

		LabelAp lblpersonInfoAp = createLabelAp(LABLE, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");

		FlexPanelAp carPanel = createCarNamePanelAp("precrepanel");

		LabelAp lblNameAp = createLabelAp(LABLE, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		carPanel.getItems().add(lblNameAp);

		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(carPanel);
		flexPanelAp.getItems().add(namePanel);

		FlexPanelAp personInfoPanel = createPersonPanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		personInfoPanel.getItems().add(lblNumberAp);

		flexPanelAp.getItems().add(personInfoPanel);

		FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
		if (null != endDate) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		if (isnofixedterm) {
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3px", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("长期有效", "PercrePreviewPlugin_6", "hr-hers-formplugin",
									new Object[0]),
					"10px", "3px", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
		}
		FlexPanelAp regionPanel = createLimitPanelAp("countrypanel", "countrypanel");
		// Only null is excluded here, so an empty region string still shows the region caption
		// with an empty value.
		if (null != region) {
			LabelAp lblRegionNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("所属地:", "PercrePreviewPlugin_8", "hr-hers-formplugin",
									new Object[0]),
					"0px", "0px", 12);
			LabelAp lblRegionAp = createLabelAp(LABLE, region, "10px", "0px", 12);
			lblRegionNameAp.setForeColor("#666666");
			lblRegionAp.setForeColor("#666666");
			regionPanel.getItems().add(lblRegionNameAp);
			regionPanel.getItems().add(lblRegionAp);
		}
		// The validity and region rows are added after their contents are decided, so each appears
		// even if empty.
		flexPanelAp.getItems().add(limitPanel);
		flexPanelAp.getItems().add(regionPanel);
	}

	/**
	 * 中国居民身份证
	 */
	private void setIDcard(FlexPanelAp flexPanelAp, String personName, String name, String number, String endDate,
			Boolean isnofixedterm, String issuAuthority) {

		// ID card layout. Unlike the other layouts, a validity row exists only when one of the two
		// conditions below holds.
		FlexPanelAp namePanel = createNamePanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblpersonInfoAp = createLabelAp(LABLE, personName, "0px", "0px", 16);
		lblpersonInfoAp.setForeColor("#333333");

		FlexPanelAp carPanel = createCarNamePanelAp("precrepanel");

		LabelAp lblNameAp = createLabelAp(LABLE, name, "0px", "0px", 14);
		lblNameAp.setForeColor("#333333");
		carPanel.getItems().add(lblNameAp);

		namePanel.getItems().add(lblpersonInfoAp);
		namePanel.getItems().add(carPanel);
		flexPanelAp.getItems().add(namePanel);

		FlexPanelAp numberPanel = createPersonPanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
		lblNumberAp.setForeColor("#666666");
		numberPanel.getItems().add(lblNumberAp);

		flexPanelAp.getItems().add(numberPanel);

		// The panel is created and added inside each branch. With no date and a fixed term there
		// is no validity row; with both a date and an open-ended term, two separate validity rows
		// are stacked.
		if (null != endDate) {
			FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3PX", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3PX", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
			flexPanelAp.getItems().add(limitPanel);

		}
		if (isnofixedterm) {
			FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
			LabelAp lblLimitNameAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("有效期至:", "PercrePreviewPlugin_5", "hr-hers-formplugin",
									new Object[0]),
					"0px", "3PX", 12);
			LabelAp lblLimitAp = createLabelAp(LABLE,
					ResManager
							.loadKDString("长期有效", "PercrePreviewPlugin_6", "hr-hers-formplugin",
									new Object[0]),
					"10px", "3PX", 12);
			lblLimitNameAp.setForeColor("#666666");
			lblLimitAp.setForeColor("#666666");
			limitPanel.getItems().add(lblLimitNameAp);
			limitPanel.getItems().add(lblLimitAp);
			flexPanelAp.getItems().add(limitPanel);
		}

		// The issuing authority row is always added, whatever value issuAuthority holds.
		FlexPanelAp AssignPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
		LabelAp lblissueNameAp = createLabelAp(LABLE,
				ResManager
						.loadKDString("签发机关:", "PercrePreviewPlugin_10", "hr-hers-formplugin",
								new Object[0]),
				"0px", "0PX", 12);
		LabelAp lblissueAp = createLabelAp(LABLE, issuAuthority, "10px", "0PX", 12);
		lblissueNameAp.setForeColor("#666666");
		lblissueAp.setForeColor("#666666");
		AssignPanel.getItems().add(lblissueNameAp);
		AssignPanel.getItems().add(lblissueAp);
		flexPanelAp.getItems().add(AssignPanel);
	}

	/**
	 * 流式卡片总面板
	 */
	private FlexPanelAp createAllFlexPanelAp(String key) {
		// The fixed 280x150 size matches the "_280_150" background images set by the caller. Grow
		// 0 keeps the card from stretching in its parent flex panel, and the right margin spaces
		// cards horizontally.
		FlexPanelAp flexPanelAp = new FlexPanelAp();
		flexPanelAp.setKey(key);
		flexPanelAp.setName(new LocaleString("precrepanel"));
		flexPanelAp.setWidth(new LocaleString("280px"));
		flexPanelAp.setHeight(new LocaleString("150px"));
		// A grow value of 0 prevents the card from expanding to fill the parent row.
		flexPanelAp.setGrow(0);
		flexPanelAp.setClickable(false);
		Style style = new Style();
		Padding padding = new Padding();
		padding.setLeft("20px");
		padding.setTop("14px");
		padding.setRight("20px");
		style.setPadding(padding);
		Margin margin = new Margin();
		margin.setTop("5px");
		margin.setRight("20px");
		style.setMargin(margin);
		flexPanelAp.setStyle(style);
		return flexPanelAp;
	}

	/**
	 * 姓名的流式面板
	 */
	private FlexPanelAp createNamePanelAp(String key, String name) {
		// Full-width row that does not wrap and centres items vertically; it holds the person name
		// followed by the type panel.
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

	/**
	 * 卡类型的流式面板
	 */
	private FlexPanelAp createCarNamePanelAp(String key) {
		// Its items are justified to the flex-end of its own box; no width is set here, so its
		// size comes from the layout.
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(key);
		panelAp.setName(new LocaleString(key));
		panelAp.setDirection("row");
		panelAp.setJustifyContent("flex-end");
		panelAp.setAlignItems("center");
		panelAp.setWrap(false);
		return panelAp;
	}

	/**
	 * 有效期、国家码、所属地等信息行的流式面板
	 */
	private FlexPanelAp createLimitPanelAp(String key, String name) {
		// Full-width panel with a 10px top margin, used for the validity, country, region,
		// description and issuing authority rows so they are spaced evenly.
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

	/**
	 * 证件号码的流式面板
	 */
	private FlexPanelAp createPersonPanelAp(String key, String name) {
		// Same settings as createLimitPanelAp; used for the credential number row.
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

	/**
	 * 标签
	 */
	private LabelAp createLabelAp(String key, String name, String marginLeft, String marginTop, int fontSize) {
		// The label text is carried as its name. White is only the default foreground, which every
		// caller here overrides with #333333 or #666666. The margin strings are passed through
		// unchanged, for example "10px" to separate a value from its caption.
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
}
