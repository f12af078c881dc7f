/*
 * Builds a read-only preview card for one person's credential history record while the form binds
 * data. beforeBindData asks createFlexpanelAp for a parent panel. That method reads the person id
 * from the form's custom parameters, runs the credential history query, and fills one fixed-size
 * card through one of three layout methods chosen by credential type. Each layout method stacks
 * full-width rows made by the small panel factories, and every text line is a white label from
 * createLabelAp. The same metadata is turned into runtime controls for the flexpanelapcontent
 * container and also sent to the view as control metadata.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;

/**
 * @Description 证件预览历史
 *
 */

public class PercrePreviewHisPlugin extends HRDataBaseEdit {

    /**
     * 绑定数据前动态构建证件卡片面板并刷新到页面容器中
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //flexPanelAp用于获取主的容器面板对象
        FlexPanelAp flexPanel = createFlexpanelAp(null, null);
        Container container = (Container)this.getView().getControl("flexpanelapcontent");
        // The runtime controls built from the parent metadata are appended to the existing
        // container's items, so the card sits next to whatever the container already holds.
        container.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
        // Indexing has to come after the items are added, so that the view can find the new
        // controls by key.
        this.getView().createControlIndex(container.getItems());
        // The metadata update refreshes the container on the client; the server-side items alone
        // would not show the card.
        this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
    }

    //创建所有页面的主容器对象
    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        // The person id comes from the currentObjectPKId custom parameter that the opener puts on
        // the form show parameter.
        Long personId = HRJSONUtils
            .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));

        // The parent panel is returned in every case, so beforeBindData never gets null; when no
        // record is found it holds no card.
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();
        flexPanelParentAp.setKey("parentPanel");
        flexPanelParentAp.setName(new LocaleString("parentPanel"));
        //证件类型id
        //1020  护照
        //1010  居民身份证
        //1030 驾驶证
        String selectFields = "person,credentialstype.id,credentialstype.name,number,expirationdate,countrycode,ismajor,issuingauthority,region,isidentity";
        // The selected fields list what the card shows; person name, country code and id are read
        // from the returned object below.
        DynamicObject dy = QueryPercreData.queryPerCreHis(selectFields, personId);
        // When the query finds no history record for the person, the card-building block is
        // skipped and the parent stays empty.
        if (dy != null) {
            long credentialsTypeId = dy.getLong("credentialstype.id");
            String credentialsTypeName = dy.getString("credentialstype.name");
            String personName = dy.getString("person.name");
            String number = dy.getString("number");
            Date expirationDate = dy.getDate("expirationdate");
            // The expiry date is shown with dots, so a date of 5 March 2030 becomes "2030.03.05".
            String expirationDateStr = HRDateTimeUtils.format(expirationDate, "yyyy.MM.dd");

            //国家码取其simplespell字段
            DynamicObject countryCode = dy.getDynamicObject("countryCode");
            // The country code text stays empty when the record has no country; otherwise the
            // simplespell of that country is read from bd_country by its primary key.
            String countryCodeNumber = "";
            if (countryCode != null) {
                countryCodeNumber = new HRBaseServiceHelper("bd_country")
                    .queryOriginalOne("simplespell", countryCode.getPkValue()).getString("simplespell");
            }

            String issuAuthority = dy.getString("issuingauthority");
            String region = dy.getString("region");
            Long id = dy.getLong("id");
            // The card key is built from the record id, so id 123 gives the key "allflexpanel123".
            FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
            // The credential type id picks the layout. Any type other than the three listed above
            // falls back to the passport layout, which shows the country code.
            if (1020L == credentialsTypeId) {
                setPassport(flexPanelAp, credentialsTypeName, personName, number, expirationDateStr, countryCodeNumber);
            } else if (1010L == credentialsTypeId) {
                setIDcard(flexPanelAp, credentialsTypeName, number, expirationDateStr, issuAuthority);
            } else if (1030L == credentialsTypeId) {
                setDrvingLicense(flexPanelAp, credentialsTypeName, personName, number, expirationDateStr, region);
            } else {
                setPassport(flexPanelAp, credentialsTypeName, personName, number, expirationDateStr, countryCodeNumber);
            }
            flexPanelParentAp.getItems().add(flexPanelAp);
        }
        return flexPanelParentAp;
    }

    //创建护照面板
    private void setPassport(FlexPanelAp flexPanelAp, String name, String personName, String number,
        String expirationDate, String countryCodeName) {
        //设置主面板的背景图
        flexPanelAp.setBackgroundImg("/images/pc/cardbackground/card_contact_280_150.png");

        //创建面板的名称：护照
        FlexPanelAp namePanel = createNamePanelAp("blankpanel", "blankpanel");
        // The first row holds the credential type name at font size 16 as the card title.
        LabelAp lblNameAp = createLabelAp("label",name,"20px","5px",16);
        namePanel.getItems().add(lblNameAp);
        flexPanelAp.getItems().add(namePanel);

        //创建显示姓名和证件号
        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel", "blankpanel");
        // The second row holds the person's name and then the number. The number has no top margin
        // and a larger font, so it reads as the main value.
        LabelAp lblpersonInfoAp = createLabelAp("label",personName,"20px","5px",12);
        personInfoPanel.getItems().add(lblpersonInfoAp);
        LabelAp lblNumberAp = createLabelAp("label",number,"10px","0PX",16);
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);

        //创建显示到期时间和国家码
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel", "blankpanel");
        // Captions come from ResManager by resource id in hr-hers-formplugin, so they follow the
        // user's language. The same id is reused for the expiry caption in all three layouts.
        LabelAp lblLimitNameAp = createLabelAp("label",ResManager.loadKDString("有效期至:", "PercrePreviewHisPlugin_0", "hr-hers-formplugin", new Object[0]),"20px","5px",12);
        LabelAp lblLimitAp = createLabelAp("label",expirationDate,"10px","5px",12);
        limitPanel.getItems().add(lblLimitNameAp);
        limitPanel.getItems().add(lblLimitAp);
        LabelAp lblcountryCodeNameAp = createLabelAp("label",ResManager.loadKDString("国家码:", "PercrePreviewHisPlugin_1", "hr-hers-formplugin", new Object[0]),"10px","5px",12);
        // The country code value is the simplespell text looked up in createFlexpanelAp, or empty
        // when the record has none.
        LabelAp lblcountryCodeAp = createLabelAp("label",countryCodeName,"10px","5px",12);
        limitPanel.getItems().add(lblcountryCodeNameAp);
        limitPanel.getItems().add(lblcountryCodeAp);
        flexPanelAp.getItems().add(limitPanel);
    }

    //创建驾驶证面板
    private void setDrvingLicense(FlexPanelAp flexPanelAp, String name, String personName, String number,
        String expirationDate, String region) {
        // This layout matches the passport one row for row. It differs only in the background
        // image and in showing the region where the passport shows the country code.
        flexPanelAp.setBackgroundImg("/images/pc/cardbackground/card_security_280_150.png");

        //创建面板的名称：驾驶证
        FlexPanelAp namePanel = createNamePanelAp("blankpanel", "blankpanel");
        LabelAp lblNameAp = createLabelAp("label",name,"20px","5px",16);
        namePanel.getItems().add(lblNameAp);
        flexPanelAp.getItems().add(namePanel);

        //创建显示姓名和证件号
        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel", "blankpanel");
        LabelAp lblpersonInfoAp = createLabelAp("label",personName,"20px","5px",12);
        personInfoPanel.getItems().add(lblpersonInfoAp);
        LabelAp lblNumberAp = createLabelAp("label",number,"10px","0PX",16);
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);

        //创建显示到期时间和所属地
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel", "blankpanel");
        LabelAp lblLimitNameAp = createLabelAp("label",ResManager.loadKDString("有效期至:", "PercrePreviewHisPlugin_0", "hr-hers-formplugin", new Object[0]),"20px","5px",12);
        LabelAp lblLimitAp = createLabelAp("label",expirationDate,"10px","5px",12);
        limitPanel.getItems().add(lblLimitNameAp);
        limitPanel.getItems().add(lblLimitAp);
        LabelAp lblcountryCodeNameAp = createLabelAp("label",ResManager.loadKDString("所属地:", "PercrePreviewHisPlugin_2", "hr-hers-formplugin", new Object[0]),"10px","5px",12);
        // The region is shown as read from the record's region field.
        LabelAp lblcountryCodeAp = createLabelAp("label",region,"10px","5px",12);
        limitPanel.getItems().add(lblcountryCodeNameAp);
        limitPanel.getItems().add(lblcountryCodeAp);
        flexPanelAp.getItems().add(limitPanel);
    }

    //创建身份证面板
    private void setIDcard(FlexPanelAp flexPanelAp, String name, String number,
        String expirationDate, String issuAuthority) {
        // The ID card layout has no person-name line. It has four rows: title, captioned number,
        // expiry and issuing authority.
        flexPanelAp.setBackgroundImg("/images/pc/cardbackground/card_security_280_150.png");

        //创建面板的名称：身份证
        FlexPanelAp namePanel = createNamePanelAp("blankpanel", "blankpanel");
        LabelAp lblNameAp = createLabelAp("label",name,"20px","5px",16);
        namePanel.getItems().add(lblNameAp);
        flexPanelAp.getItems().add(namePanel);

        //创建显示证件号
        FlexPanelAp numberPanel = createPersonPanelAp("blankpanel", "blankpanel");
        // Because the name line is absent, the number row gets its own caption label before the
        // value.
        LabelAp lblNumberNameAp = createLabelAp("label",ResManager.loadKDString("证件号:", "PercrePreviewHisPlugin_3", "hr-hers-formplugin", new Object[0]),"20px","5px",12);
        numberPanel.getItems().add(lblNumberNameAp);
        LabelAp lblNumberAp = createLabelAp("label",number,"10px","0PX",16);
        numberPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(numberPanel);

        //创建显示到期时间
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel", "blankpanel");
        // Expiry and issuing authority each take a separate row, and their labels have no top
        // margin, so the four rows still fit the 150px card height.
        LabelAp lblLimitNameAp = createLabelAp("label",ResManager.loadKDString("有效期至:", "PercrePreviewHisPlugin_0", "hr-hers-formplugin", new Object[0]),"20px","0PX",12);
        LabelAp lblLimitAp = createLabelAp("label",expirationDate,"10px","0PX",12);
        limitPanel.getItems().add(lblLimitNameAp);
        limitPanel.getItems().add(lblLimitAp);
        flexPanelAp.getItems().add(limitPanel);

        //创建显示发证机关
        FlexPanelAp AssignPanel = createLimitPanelAp("blankpanel", "blankpanel");
        LabelAp lblissueNameAp = createLabelAp("label",ResManager.loadKDString("签发机关:", "PercrePreviewHisPlugin_4", "hr-hers-formplugin", new Object[0]),"20px","0PX",12);
        LabelAp lblissueAp = createLabelAp("label",issuAuthority,"10px","0PX",12);
        AssignPanel.getItems().add(lblissueNameAp);
        AssignPanel.getItems().add(lblissueAp);
        flexPanelAp.getItems().add(AssignPanel);
    }

    //创建证件卡片面板
    private FlexPanelAp createAllFlexPanelAp(String key) {
        // The card is fixed at 280 by 150 pixels, and grow 0 keeps the flex layout from stretching
        // it. That size matches the 280_150 in the background image names.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("precrepanel"));
        //设置流式面板的长宽样式
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("150px"));
        flexPanelAp.setGrow(0);
        // The card is made clickable, but this class handles no click.
        flexPanelAp.setClickable(true);

        //设置面板的外边距
        Style style = new Style();
        // A 5px top and 20px right margin separate the card from its neighbours.
        Margin margin = new Margin();
        margin.setTop("5px");
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    //创建面板的名称
    private FlexPanelAp createNamePanelAp(String key,String name) {
        // Row panels take the full card width, so each row's labels line up from the left edge,
        // with a 10px gap above the row.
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

    //创建面板有效时间
    private FlexPanelAp createLimitPanelAp(String key,String name) {
        // This factory is the same as createNamePanelAp and createPersonPanelAp. All three give a
        // full-width row with a 10px top margin; only the call sites differ.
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

    //创建面板显示姓名和证件号
    private FlexPanelAp createPersonPanelAp(String key,String name) {
        // The key and name passed by every caller are "blankpanel", so all rows share that key.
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

    //创建label元数据描述对象
    private LabelAp createLabelAp(String key,String name,String marginLeft,String marginTop,int fontSize) {
        // The name passed in is the text the label displays, so a null value yields a label built
        // from null text.
        LabelAp lblName = new LabelAp();
        lblName.setKey(key);
        lblName.setName(new LocaleString(name));
        // White text is set so it stands out on the card background images.
        lblName.setForeColor("#ffffff");
        lblName.setFontSize(fontSize);

        Style style = new Style();
        Margin margin = new Margin();
        // Margins are passed as CSS-style strings such as "20px", giving each label its own left
        // and top spacing.
        margin.setLeft(marginLeft);
        margin.setTop(marginTop);
        style.setMargin(margin);
        lblName.setStyle(style);
        return lblName;
    }
}
