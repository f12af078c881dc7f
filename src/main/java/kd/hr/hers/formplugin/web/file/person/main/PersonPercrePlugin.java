/*
 * Builds a credential card for one person when the form binds its data. The person id is read from
 * the form's custom parameters, and one credential record is fetched through QueryPercreData. From
 * that record a nested FlexPanelAp/LabelAp metadata tree is assembled, and its layout and
 * background image depend on the credential type name. beforeBindData merges that tree into the
 * "flexpanelapcontent" container. onGetControl supplies Label controls for keys containing
 * "attachlabel", and click opens the attachment detail view for those keys.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;
import kd.hr.hers.business.file.servicehelper.EmpAttachServiceHelper;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * @Description 员工证件扩展插件
 */
public class PersonPercrePlugin extends HRDataBaseEdit {
    /**
     * Key given to every label on the card, so label keys are not unique and cannot be used to
     * tell labels apart.
     */
    private static final String LABLE = "label";
    /**
     * Key and name shared by several header, validity and info-row panels, so these panels are
     * also not unique by key.
     */
    private static final String BLANKPANEL = "blankpanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FlexPanelAp flexPanel = createFlexpanelAp(null, null);
        if (null != flexPanel) {
            Container container = (Container) this.getView().getControl("flexpanelapcontent");
            // The built panel is turned into runtime controls, and only its children are appended,
            // so the "parentPanel" wrapper itself never becomes a child of the container.
            container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            // The newly appended controls are indexed in the view before the metadata update on
            // the next line sends the new layout for the container.
            this.getView().createControlIndex(container.getItems());
            this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Substring match, so any key such as "attachlabel" followed by a suffix gets a fresh
        // Label bound to this view with this plugin as its click listener; without the listener,
        // click below would not receive its events.
        if (key.contains("attachlabel")) {
            Label label = new Label();
            label.setKey(key);
            label.setView(this.getView());
            label.addClickListener(this);
            e.setControl(label);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Same substring test as onGetControl; the form id passed here is the same one given to
        // createAttachPanel when the card is built.
        if (key.contains("attachlabel")) {
            EmpAttachServiceHelper.showDetailView(this.getView(), key, "hers_percre_rpupdate");
        }
    }


    /**
     * Both parameters are ignored; the method reads everything from the view and the database. It
     * returns null only when there is no person id, and otherwise returns a parent panel that
     * holds at most one card.
     */
    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        // The value is converted with toString and parsed as a long, so a value that is not
        // numeric throws NumberFormatException.
        Object personObject = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (personObject != null) {
            Long personId = Long.parseLong(personObject.toString());
            // 新建自定义容器
            FlexPanelAp flexPanelParentAp = new FlexPanelAp();
            // 设置容器的key
            flexPanelParentAp.setKey("parentPanel");
            // 设置容器的name
            flexPanelParentAp.setName(new LocaleString("parentPanel"));
            // Only one credential record is used; when none is found, the parent panel is still
            // returned, but with no items.
            DynamicObject dy = QueryPercreData.queryPercreInfo(personId);
            if (null != dy) {
                String name = dy.getString("credentialstype.name");
                String percardName = dy.getString("percardname");
                String number = dy.getString("number");
                String endDate = null;
                Object objDate = dy.getDate("expirationdate");
                if (null != objDate) {
                    Date date = (Date) objDate;
                    // The expiry date is formatted with dots, e.g. 5 March 2030 becomes
                    // "2030.03.05"; when there is no date, endDate stays null and the date label
                    // is skipped later.
                    endDate = DateFormatUtils.format(date, "yyyy.MM.dd");
                }
                String description = dy.getString("description");
                DynamicObject countryCode = dy.getDynamicObject("countryCode");
                String countryCodeNumber = null;
                if (null != countryCode) {
                    // The country reference is not shown by its name; its simplespell value is
                    // read from bd_country by primary key and displayed as the country code.
                    countryCodeNumber = new HRBaseServiceHelper("bd_country").queryOriginalOne("simplespell", countryCode.getPkValue()).getString("simplespell");
                }
                String issuAuthority = dy.getString("issuingauthority");
                Boolean isnofixedterm = dy.getBoolean("isnofixedterm");
                //所属地
                String region = dy.getString("region");
                // The record id is used as a suffix for the keys of the card, the inner panel and
                // the attachment panel, e.g. id 42 gives "carpanel42", "allflexpanel42" and
                // "attachpanel42".
                Long id = dy.getLong("id");
                FlexPanelAp cardFlexPanelAp = new FlexPanelAp();
                cardFlexPanelAp.setKey("carpanel" + id);
                // The card has a fixed size of 280 by 150 pixels and stacks its children in a
                // column; grow and shrink are 0 so flex layout keeps that size, which matches the
                // 280_150 background images.
                cardFlexPanelAp.setWidth(new LocaleString("280px"));
                cardFlexPanelAp.setHeight(new LocaleString("150px"));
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

                FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
                // Type names are compared with localized resource strings, so a match depends on
                // the current language resources; a name that matches none of them falls through
                // to the passport layout.
                if (ResManager.loadKDString("护照", "PersonPercrePlugin_0", "hr-hers-formplugin", new Object[0]).equals(name)) {
                    //证件类型为护照时
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_150.png");
                    setPassport(flexPanelAp, name, percardName, number, endDate, isnofixedterm, countryCodeNumber);
                } else  if (ResManager.loadKDString("中国居民身份证", "PersonPercrePlugin_1", "hr-hers-formplugin", new Object[0]).equals(name)) {
                    //证件类型为中国居民身份证
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_150.png");
                    // setIDcard takes the holder name before the type name, the reverse of the
                    // other set methods, so the arguments here are passed in that order on
                    // purpose.
                    setIDcard(flexPanelAp, percardName, name, number, endDate, isnofixedterm, issuAuthority);
                } else if (ResManager.loadKDString("驾驶证", "PersonPercrePlugin_2", "hr-hers-formplugin", new Object[0]).equals(name)) {
                    //证件类型为驾驶证
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_jz_280_150.png");
                    setDrvingLicense(flexPanelAp, name, percardName, number, endDate, isnofixedterm, region);
                } else if (ResManager.loadKDString("港澳通行证", "PersonPercrePlugin_3", "hr-hers-formplugin", new Object[0]).equals(name)
                        || ResManager.loadKDString("台湾通行证", "PersonPercrePlugin_4", "hr-hers-formplugin", new Object[0]).equals(name)) {
                    //证件类型为港澳通行证或台湾通行证
                    setHKTWPassport(flexPanelAp, name, percardName, number, endDate, isnofixedterm, countryCodeNumber, region, description);
                } else {
                    //其他证件类型按护照样式展示
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_150.png");
                    setPassport(flexPanelAp, name, percardName, number, endDate, isnofixedterm, countryCodeNumber);
                }
                //证件类型为港澳通行证时
                if (name.contains(ResManager.loadKDString("港澳", "PersonPercrePlugin_5", "hr-hers-formplugin", new Object[0]))) {
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_ga_280_150.png");
                } else if (name.contains(ResManager.loadKDString("台湾", "PersonPercrePlugin_6", "hr-hers-formplugin", new Object[0])) || name.contains(ResManager.loadKDString("台胞", "PersonPercrePlugin_7", "hr-hers-formplugin", new Object[0]))) {
                    //证件类型为台湾通行证时
                    cardFlexPanelAp.setBackgroundImg("/images/pc/cardbackground/hr_tw_280_150.png");
                }
                // Details are added before the attachment panel, so attachments appear below the
                // details inside the card.
                cardFlexPanelAp.getItems().add(flexPanelAp);

                //添加附件
                FlexPanelAp attachpanel = EmpAttachServiceHelper.createAttachPanel("attachpanel" + id, id, "hers_percre_rpupdate");
                // If the helper returns null, the card holds only the detail panel.
                if (null != attachpanel) {
                    cardFlexPanelAp.getItems().add(attachpanel);
                }
                flexPanelParentAp.getItems().add(cardFlexPanelAp);


            }
            // The parent panel is returned even when no record was found, so beforeBindData still
            // runs its merge with no items to add.
            return flexPanelParentAp;
        }
        return null;
    }

    /**
     * Builds rows in this order: a header with the holder name and the credential type name, the
     * number, the validity row, and the country-code row. personName receives the record's
     * percardname and name receives the type name.
     */
    private void setPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate, Boolean isnofixedterm, String countryCodeName) {
        //拼数据到卡片
        FlexPanelAp namePanel = createNamePanelAp(BLANKPANEL, BLANKPANEL);
        LabelAp lblpersonInfoAp = createLabelAp(LABLE, personName, "0px", "0px", 16);
        lblpersonInfoAp.setForeColor("#333333");

        // The type-name label sits in its own flex-end sub-panel inside the row-direction header.
        FlexPanelAp precrePanel = createCarNamePanelAp("precrepanel");
        LabelAp lblNameAp = createLabelAp(LABLE, name, "0px", "0px", 14);
        lblNameAp.setForeColor("#333333");
        precrePanel.getItems().add(lblNameAp);
        namePanel.getItems().add(lblpersonInfoAp);
        namePanel.getItems().add(precrePanel);
        flexPanelAp.getItems().add(namePanel);

        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel", "blankpanel");
        LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);


        // The validity row is added even when it is empty. If there is an end date and
        // isnofixedterm is also true, the row shows two caption/value pairs, the date first and
        // then the long-term text.
        FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);

        //有效期
        if (null != endDate) {
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        // Unboxes the Boolean, so the record must supply a non-null value.
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, ResManager.loadKDString("长期有效", "PersonPercrePlugin_9", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");

            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }

        // Added even when the country code is null, in which case the row is present but empty.
        FlexPanelAp countryPanel = createLimitPanelAp("countrypanel", "countrypanel");
        //国家码
        if (null != countryCodeName) {
            LabelAp lblcountryCodeNameAp = createLabelAp(LABLE, ResManager.loadKDString("国家码:", "PersonPercrePlugin_10", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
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
     * Same header, number and validity rows as setPassport, then region and remark rows. These
     * last two are checked with HRStringUtils.isEmpty, so empty strings are hidden as well as
     * nulls.
     */
    private void setHKTWPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate, Boolean isnofixedterm, String countryCodeName, String region, String description) {
        //拼数据到卡片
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

        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel", "blankpanel");
        LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);

        FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);

        //有效期
        if (null != endDate) {
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");

            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, ResManager.loadKDString("长期有效", "PersonPercrePlugin_9", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");

            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        //证件类型为护照时显示国家码
        if (ResManager.loadKDString("护照", "PersonPercrePlugin_0", "hr-hers-formplugin", new Object[0]).equals(name) && null != countryCodeName) {
            //国家码
            LabelAp lblcountryCodeNameAp = createLabelAp(LABLE, ResManager.loadKDString("国家码:", "PersonPercrePlugin_10", "hr-hers-formplugin", new Object[0]), "18px", "0px", 12);
            LabelAp lblcountryCodeAp = createLabelAp(LABLE, countryCodeName, "10px", "0px", 12);
            lblcountryCodeNameAp.setForeColor("#666666");
            lblcountryCodeAp.setForeColor("#666666");
            limitPanel.getItems().add(lblcountryCodeNameAp);
            limitPanel.getItems().add(lblcountryCodeAp);

        }
        //所属地
        FlexPanelAp regionPanel = createLimitPanelAp("countrypanel", "countrypanel");
        // Region and remark rows use the key "countrypanel" and "descpanel" and are always added,
        // even when they are empty.
        if (!HRStringUtils.isEmpty(region)) {
            LabelAp lblRegionNameAp = createLabelAp(LABLE, ResManager.loadKDString("所属地:", "PersonPercrePlugin_11", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
            LabelAp lblRegionAp = createLabelAp(LABLE, region, "10px", "0px", 12);
            lblRegionNameAp.setForeColor("#666666");
            lblRegionAp.setForeColor("#666666");
            regionPanel.getItems().add(lblRegionNameAp);
            regionPanel.getItems().add(lblRegionAp);
        }
        //备注
        FlexPanelAp descriptionPanel = createLimitPanelAp("descpanel", "descpanel");
        if (!HRStringUtils.isEmpty(description)) {
            LabelAp lblDescNameAp = createLabelAp(LABLE, ResManager.loadKDString("备 注:", "PersonPercrePlugin_12", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
            LabelAp lblDescCodeAp = createLabelAp(LABLE, description, "10px", "0px", 12);
            lblDescNameAp.setForeColor("#666666");
            lblDescCodeAp.setForeColor("#666666");

            descriptionPanel.getItems().add(lblDescNameAp);
            descriptionPanel.getItems().add(lblDescCodeAp);
        }
        flexPanelAp.getItems().add(limitPanel);
        flexPanelAp.getItems().add(regionPanel);
        flexPanelAp.getItems().add(descriptionPanel);
    }

    /**
     * Like setPassport, but the last row shows the region instead of the country code.
     */
    private void setDrvingLicense(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate, Boolean isnofixedterm, String region) {
        //拼数据到卡片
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

        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel", "blankpanel");
        LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);


        FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
        //有效期
        if (null != endDate) {

            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);

        }
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, ResManager.loadKDString("长期有效", "PersonPercrePlugin_9", "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }

        // Reuses the "countrypanel" key for the region row.
        FlexPanelAp regionPanel = createLimitPanelAp("countrypanel", "countrypanel");
        //所属地区
        if (null != region) {
            LabelAp lblRegionNameAp = createLabelAp(LABLE, ResManager.loadKDString("所属地:", "PersonPercrePlugin_11", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
            LabelAp lblRegionAp = createLabelAp(LABLE, region, "10px", "0px", 12);
            lblRegionNameAp.setForeColor("#666666");
            lblRegionAp.setForeColor("#666666");
            regionPanel.getItems().add(lblRegionNameAp);
            regionPanel.getItems().add(lblRegionAp);
        }

        flexPanelAp.getItems().add(limitPanel);
        flexPanelAp.getItems().add(regionPanel);
    }

    /**
     * Unlike the other layouts, each validity pair gets its own row panel, created only when
     * needed, so having both an end date and a long-term flag gives two separate rows.
     */
    private void setIDcard(FlexPanelAp flexPanelAp, String personName, String name, String number, String endDate, Boolean isnofixedterm, String issuAuthority) {

        //拼数据到卡片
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


        FlexPanelAp numberPanel = createPersonPanelAp("blankpanel", "blankpanel");
        LabelAp lblNumberAp = createLabelAp(LABLE, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        numberPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(numberPanel);

        //有效期
        if (null != endDate) {
            FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, endDate, "10px", "3PX", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
            flexPanelAp.getItems().add(limitPanel);

        }
        if (isnofixedterm) {
            FlexPanelAp limitPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
            LabelAp lblLimitNameAp = createLabelAp(LABLE, ResManager.loadKDString("有效期至:", "PersonPercrePlugin_8", "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
            LabelAp lblLimitAp = createLabelAp(LABLE, ResManager.loadKDString("长期有效", "PersonPercrePlugin_9", "hr-hers-formplugin", new Object[0]), "10px", "3PX", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
            flexPanelAp.getItems().add(limitPanel);
        }

        // The issuing-authority row is always added; when issuAuthority is null, only its caption
        // carries text.
        FlexPanelAp AssignPanel = createLimitPanelAp(BLANKPANEL, BLANKPANEL);
        LabelAp lblissueNameAp = createLabelAp(LABLE, ResManager.loadKDString("签发机关:", "PersonPercrePlugin_13", "hr-hers-formplugin", new Object[0]), "0px", "0PX", 12);
        LabelAp lblissueAp = createLabelAp(LABLE, issuAuthority, "10px", "0PX", 12);
        lblissueNameAp.setForeColor("#666666");
        lblissueAp.setForeColor("#666666");
        AssignPanel.getItems().add(lblissueNameAp);
        AssignPanel.getItems().add(lblissueAp);
        flexPanelAp.getItems().add(AssignPanel);
    }

    /**
     * Inner detail panel: 280px wide and 127px high with 14px top and 20px side padding. Its name
     * is always "precrepanel" whatever key is passed, and it is made not clickable so clicks are
     * not handled at this level.
     */
    private FlexPanelAp createAllFlexPanelAp(String key) {
        //证件详细信息卡片设置
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("precrepanel"));
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("127px"));

        flexPanelAp.setGrow(0);
        flexPanelAp.setClickable(false);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setTop("14px");
        padding.setRight("20px");
        style.setPadding(padding);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /**
     * Full-width header row: children are laid out left to right from the start, centred
     * vertically, and do not wrap.
     */
    private FlexPanelAp createNamePanelAp(String key, String name) {
        //名字卡片设置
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
     * The key is also used as the name. Content is pushed to the end of the row with flex-end, and
     * no width is set here.
     */
    private FlexPanelAp createCarNamePanelAp(String key) {
        //证件名称卡片设置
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
     * Full-width info row with a 10px top margin, which is the spacing between the card's detail
     * lines.
     */
    private FlexPanelAp createLimitPanelAp(String key, String name) {
        //信息行卡片设置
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
     * Same width and top margin as createLimitPanelAp; it is used only for the credential-number
     * row.
     */
    private FlexPanelAp createPersonPanelAp(String key, String name) {
        //个人信息卡片设置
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
     * Every label starts with white text, and each caller overrides it with grey, #333333 for
     * names and #666666 for details. The margins are passed through unchanged: a value label uses
     * "10px" on the left to stand apart from its caption, and "0PX" and "0px" appear
     * interchangeably.
     */
    private LabelAp createLabelAp(String key, String name, String marginLeft, String marginTop, int fontSize) {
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
