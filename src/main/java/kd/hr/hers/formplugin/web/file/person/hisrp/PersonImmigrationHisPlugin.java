/*
 * Renders a person's immigration-document history as a card built at runtime from layout metadata,
 * or as an empty-data panel when there is nothing to show. beforeBindData first collects the
 * pending records of the form's parent entity into idOpStatus. It then builds the card tree
 * through createFlexpanelAp and the small create helpers, and merges the resulting items into one
 * of two containers on the view. The status map must be filled before the cards are built, because
 * createTopPanel reads it to decide whether a card gets a pending-status badge. onGetControl makes
 * the card containers clickable, and turnEditPage with closedCallBack opens a modal edit form and
 * refreshes the parent view when it closes.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang.time.DateFormatUtils;

public class PersonImmigrationHisPlugin extends HRDataBaseEdit {
    /**
     * Maps a pending record id to the localized status text shown as that card's badge; it is
     * filled in beforeBindData, read in createTopPanel and never cleared in this class.
     */
    private Map<Long, String> idOpStatus = new HashMap<>();


    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Card containers are keyed "allflexpanel" followed by the record id, so any key
        // containing that text gets a Container bound to this view with this plugin as its click
        // listener; other keys keep what the base class supplied.
        if (key.contains("allflexpanel")) {
            Container container = new Container();
            container.setKey(key);
            container.setView(getView());
            container.addClickListener(this);
            e.setControl(container);
        }
    }

    @Override
    public void click(EventObject evt) {
        // Only delegates to the base class; no card-specific click handling is added here.
        super.click(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The person id arrives from the opener as a string custom parameter and is used directly
        // in the filter below, while createFlexpanelAp parses it to a Long.
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        //获取当前使用该模板的实体
        IFormView listView = getView();
        String hisPageNumber = listView.getEntityId();
        //获取父实体
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        // Looks up this form's own metadata row by its entity number to find the entity it
        // extends, because the pending records are read from that parent entity rather than from
        // the form itself.
        DynamicObject extendObject = helper.queryOne("parentid", new QFilter[]{new QFilter("number", "=", hisPageNumber)});
        String parentEntityKey = extendObject.getString("parentid.number");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(parentEntityKey);
        QFilter personFilter = new QFilter("person", "=", personId);
        // A datastatus of "0" selects only the records that this plugin labels as pending; records
        // with other statuses get no entry and therefore no badge.
        QFilter schedulFilter = new QFilter("datastatus", "=", "0");
        DynamicObject[] hisDyArr = hisHelper.query("isnewbo,id", new QFilter[]{personFilter, schedulFilter});
        if (hisDyArr != null && hisDyArr.length > 0) {
            for (DynamicObject hisDy : hisDyArr) {
                long id = hisDy.getLong("id");
                boolean isNewbo = hisDy.getBoolean("isnewbo");
                // A true isnewbo gives the added-and-pending text, and false gives the
                // changed-and-pending text; a repeated id overwrites the earlier entry.
                if (isNewbo) {
                    idOpStatus.put(id, ResManager.loadKDString("新增待生效","PersonImmigrationHisPlugin_0",
                            "hr-hers-formplugin", new Object[0]));
                } else {
                    idOpStatus.put(id, ResManager.loadKDString("变更待生效","PersonImmigrationHisPlugin_1",
                            "hr-hers-formplugin", new Object[0]));
                }
            }
        }
        // Both arguments are ignored by createFlexpanelAp, which reads the person id itself. An
        // empty result means no card was built, either because the id parameter was missing or
        // because the query matched nothing.
        FlexPanelAp flexPanel = createFlexpanelAp(null, null);
        if (flexPanel.getItems().size() == 0) {
            // The empty-state layout replaces the card layout and is merged into a different
            // container than the cards.
            flexPanel = createNoDataPanel();
            Container noDataContainer = (Container) getView().getControl("immigrationpanelap");
            // The runtime controls are appended to the live container first, then the index is
            // rebuilt over its full item list so the new keys are registered, and the metadata
            // update sends the new layout to the view.
            noDataContainer.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            getView().createControlIndex(noDataContainer.getItems());
            getView().updateControlMetadata("immigrationpanelap", flexPanel.createControl());
        } else {
            // Same three steps as the empty case, this time targeting the card content container.
            Container container = (Container) getView().getControl("flexpanelapcontent");
            container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            getView().createControlIndex(container.getItems());
            getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
        }
    }


    /* 当无数据时显示列表的空数据界面 */
    private FlexPanelAp createNoDataPanel() {
        // The outer column panel stretches its single child across the width; the inner panel
        // centers a 220px image above the localized no-data text.
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        parentPanelAp.setKey("percrepanelap");
        parentPanelAp.setDirection("column");
        parentPanelAp.setJustifyContent("center");
        parentPanelAp.setAlignItems("stretch");
        parentPanelAp.setWrap(false);

        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("nodatapanel");
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("center");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setAlignSelf("stretch");
        flexPanelAp.setWrap(false);
        flexPanelAp.setGrow(1);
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
        textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据","PersonImmigrationHisPlugin_2",
                "hr-hers-formplugin", new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");
        // The image is added before the label, so it renders above the label in this column
        // layout.
        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(textLbl);
        parentPanelAp.getItems().add(flexPanelAp);
        return parentPanelAp;
    }

    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        // Reads the person id again instead of using the arguments; without the id, the returned
        // parent panel stays empty.
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        //父布局
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();
        flexPanelParentAp.setKey("parentPanel");
        flexPanelParentAp.setName(new LocaleString("parentPanel"));
        if (currentId != null) {
            // An id that is not numeric makes parseLong throw NumberFormatException.
            Long personId = Long.parseLong(currentId);
            String fields = "person,immigratetype,imminumber,signdate,enddate,signaddress,signorg,savestatus,countrycode,displayname,description";
            HRBaseServiceHelper immiHelper = new HRBaseServiceHelper("hers_perimmcrehis");
            QFilter personFilter = new QFilter("person", "=", personId);
            QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
            QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
            QFilter isLastFilter = new QFilter("islastversion", "=", "1");
            // The record must belong to the person and be the latest version, and its datastatus
            // must be 0 or 1; the two status filters are joined by or, and all three array entries
            // must hold.
            QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
            QFilter[] immiFilters = {personFilter, isLastFilter, statusFilter};
            DynamicObject[] dys = immiHelper.query(fields, immiFilters);
            if (dys.length != 0) {
                // The loop runs only for index 0, so at most one card is added, built from the
                // first returned record, even when several records match; every child key
                // therefore ends in 0.
                for (int i = 0; i < 1; i++) {
                    String immiName = dys[i].getString("immigratetype.name");
                    String personName = dys[i].getString("displayname");
                    String immiNumber = dys[i].getString("imminumber");
                    Date date = dys[i].getDate("enddate");
                    // Formats the expiry as a four-digit year, two-digit month and two-digit day
                    // separated by dots.
                    String endDate = DateFormatUtils.format(date, "yyyy.MM.dd");
                    String countryCodeName = dys[i].getString("countrycode.name");
                    String signAddr = dys[i].getString("signaddress");
                    String saveStatus = dys[i].getString("savestatus");
                    // Codes "0" and "1" become the localized in-custody and lent-out texts; any
                    // other value is shown as stored.
                    if (HRStringUtils.equals("0", saveStatus)) {
                        saveStatus = ResManager.loadKDString("保管中","PersonImmigrationHisPlugin_3",
                                "hr-hers-formplugin", new Object[0]);
                    } else if (HRStringUtils.equals("1", saveStatus)) {
                        saveStatus = ResManager.loadKDString("外借","PersonImmigrationHisPlugin_4",
                                "hr-hers-formplugin", new Object[0]);
                    }
                    Long id = dys[i].getLong("id");
                    // The card key embeds the record id, which is what lets onGetControl recognize
                    // the card as clickable.
                    FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
                    //顶部布局
                    FlexPanelAp panelAp = createTopPanel(id + "");
                    // The background is chosen by document type name, tested in order: an exact
                    // match with the localized passport name, then a name containing the localized
                    // Hong Kong/Macao text, then either Taiwan text, and otherwise the default
                    // card image. Because a name could pass more than one test, the first matching
                    // test wins.
                    if (ResManager.loadKDString("护照","PersonImmigrationHisPlugin_5",
                            "hr-hers-formplugin", new Object[0]).equals(immiName)) {
                        panelAp.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
                    } else if (immiName.contains(ResManager.loadKDString("港澳","PersonImmigrationHisPlugin_6",
                            "hr-hers-formplugin", new Object[0]))) {
                        panelAp.setBackgroundImg("/images/pc/cardbackground/hr_ga_280_172.png");
                    } else if (immiName.contains(ResManager.loadKDString("台湾","PersonImmigrationHisPlugin_7",
                            "hr-hers-formplugin", new Object[0])) || immiName.contains(ResManager.loadKDString("台胞","PersonImmigrationHisPlugin_8",
                            "hr-hers-formplugin", new Object[0]))) {
                        panelAp.setBackgroundImg("/images/pc/cardbackground/hr_tw_280_172.png");
                    } else {
                        panelAp.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_172.png");
                    }
                    //底部布局
                    //空白行
                    FlexPanelAp blankPanel = createBlankPanelAp("blankpanel" + i, "blankpanel" + i);
                    blankPanel.setAlignItems("center");
                    //name值
                    LabelAp lblpersonName = createLableAp("personname" + i, personName, "20px", "10px");
                    lblpersonName.setForeColor("#333333");
                    blankPanel.getItems().add(lblpersonName);
                    //证件类型
                    LabelAp lblNameAp = createLableAp("label" + i, immiName, "0px", "10px");
                    lblNameAp.setForeColor("#333333");
                    lblNameAp.setFontSize(14);
                    //状态+操作
                    FlexPanelAp setPanelAp = createSetPanelAp("setPanel" + i, "setPanel" + i);
                    blankPanel.getItems().add(setPanelAp);
                    // The badge is added before the type label, so it appears to the left of the
                    // label within the right-aligned group.
                    setPanelAp.getItems().add(createOvalLabelAp("savestatus" + i, saveStatus));
                    setPanelAp.getItems().add(lblNameAp);
                    //证件号码行
                    FlexPanelAp personNamePanel = createPersonNameAp("personnamePanel" + i, "namepanel" + i);
                    // These rows override createLableAp's white 16px defaults with grey text, and
                    // grow 0 keeps each label from stretching across its row.
                    LabelAp lblpersonNumber = createLableAp("personnumber" + i, immiNumber, "0px", "0px");
                    lblpersonNumber.setFontSize(16);
                    lblpersonNumber.setForeColor("#666666");
                    lblpersonNumber.setGrow(0);
                    //有效期至
                    FlexPanelAp personEndTime = createPersonNameAp("endTimePanel" + i, "endTimepanel" + i);
                    LabelAp lblendTimeTitle = createLableAp("endtime" + i, ResManager.loadKDString("有效期至:",
                            "PersonImmigrationHisPlugin_9", "hr-hers-formplugin", new Object[0]), "0px", "0px");
                    lblendTimeTitle.setFontSize(12);
                    lblendTimeTitle.setForeColor("#666666");
                    lblendTimeTitle.setGrow(0);
                    personEndTime.getItems().add(lblendTimeTitle);

                    LabelAp endTime = createLableAp("endtimevalue" + i, endDate, "5px", "0px");
                    endTime.setFontSize(12);
                    endTime.setForeColor("#666666");
                    endTime.setGrow(0);
                    personEndTime.getItems().add(endTime);
                    //国家
                    FlexPanelAp flexCountryCode = createPersonNameAp("flexcountrycode" + i, "flexcountrycode");
                    LabelAp lblcountryCode = createLableAp("lblcountrycode" + i,
                            ResManager.loadKDString("国家码:","PersonImmigrationHisPlugin_10",
                                    "hr-hers-formplugin", new Object[0]), "0px", "0px");
                    lblcountryCode.setFontSize(12);
                    lblcountryCode.setForeColor("#666666");
                    lblcountryCode.setGrow(0);
                    flexCountryCode.getItems().add(lblcountryCode);
                    LabelAp countryCode = createLableAp("countrycode" + i, countryCodeName, "5px", "0px");
                    countryCode.setFontSize(12);
                    countryCode.setForeColor("#666666");
                    countryCode.setGrow(0);
                    flexCountryCode.getItems().add(countryCode);
                    //签发机关
                    FlexPanelAp flexSignAddress = createPersonNameAp("signAddress" + i, "signAddress");
                    LabelAp lblSignAddress = createLableAp("lblsignAddress" + i, ResManager.loadKDString(
                            "签发机关:", "PersonImmigrationHisPlugin_11",
                            "hr-hers-formplugin", new Object[0]), "0px", "0px");
                    lblSignAddress.setFontSize(12);
                    lblSignAddress.setForeColor("#666666");
                    lblSignAddress.setGrow(0);
                    flexSignAddress.getItems().add(lblSignAddress);
                    LabelAp signAddress = createLableAp("signaddressval" + i, signAddr, "5px", "0px");
                    signAddress.setFontSize(12);
                    signAddress.setForeColor("#666666");
                    signAddress.setGrow(0);
                    flexSignAddress.getItems().add(signAddress);
                    personNamePanel.getItems().add(lblpersonNumber);
                    // Rows are added top to bottom: header, document number, expiry, country code,
                    // issuing authority.
                    flexPanelAp.getItems().add(blankPanel);
                    flexPanelAp.getItems().add(personNamePanel);
                    flexPanelAp.getItems().add(personEndTime);
                    flexPanelAp.getItems().add(flexCountryCode);
                    flexPanelAp.getItems().add(flexSignAddress);
                    // The card sits inside the top panel, whose flex-end column alignment pushes
                    // it to the bottom, below any pending badge.
                    panelAp.getItems().add(flexPanelAp);
                    flexPanelParentAp.getItems().add(panelAp);
                }
            }
        }
        return flexPanelParentAp;
    }

    /* 创建顶部布局 */
    private FlexPanelAp createTopPanel(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // The key must be the numeric record id, since it is parsed to a Long below; any other
        // text throws NumberFormatException.
        flexPanelAp.setKey("biggerPanel" + key);
        flexPanelAp.setWidth(new LocaleString("300px"));
        flexPanelAp.setHeight(new LocaleString("180px"));
        flexPanelAp.setGrow(0);
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("flex-end");
        flexPanelAp.setAlignItems("stretch");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        // Only ids collected in beforeBindData get the blue badge panel, which is added first so
        // it sits at the top of the column.
        if (idOpStatus.containsKey(Long.parseLong(key))) {
            String name = idOpStatus.get(Long.parseLong(key));
            FlexPanelAp innerPanel = new FlexPanelAp();
            innerPanel.setKey("innerPanel" + key);
            innerPanel.setJustifyContent("flex-end");
            Style style1 = new Style();
            Margin margin1 = new Margin();
            margin1.setRight("20px");
            style1.setMargin(margin1);
            innerPanel.setStyle(style1);
            innerPanel.setGrow(0);
            LabelAp labelAp = new LabelAp();
            labelAp.setKey("lbl" + key);
            labelAp.setName(new LocaleString(name));
            labelAp.setForeColor("#5E80EB");
            innerPanel.getItems().add(labelAp);
            flexPanelAp.getItems().add(innerPanel);
            return flexPanelAp;
        }
        return flexPanelAp;
    }

    /* 创建整体布局 */
    private FlexPanelAp createAllFlexPanelAp(String key) {
        // A 280x150 card placed inside the 300x180 top panel; the extra height leaves room for the
        // pending badge above it.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("immiPanel"));
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("150px"));
        flexPanelAp.setGrow(0);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /* 创建一个文本label */
    private LabelAp createLableAp(String key, String name, String marginLeft, String marginTop) {
        // Defaults to white 16px text for use on the card image; the margins are CSS lengths such
        // as "10px", and callers override the colour and size as needed.
        LabelAp lblName = new LabelAp();
        lblName.setKey(key);
        lblName.setName(new LocaleString(name));
        lblName.setForeColor("#ffffff");
        lblName.setFontSize(16);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft(marginLeft);
        margin.setTop(marginTop);
        style.setMargin(margin);
        lblName.setStyle(style);
        return lblName;
    }

    /* 创建状态label */
    private LabelAp createOvalLabelAp(String key, String name) {
        LabelAp lblName = new LabelAp();
        lblName.setKey(key);
        lblName.setWidth(new LocaleString("50px"));
        lblName.setTextAlign("center");
        lblName.setName(new LocaleString(name));
        lblName.setForeColor("#ffffff");
        lblName.setFontSize(12);
        // A 50px radius with 1px white borders on all sides and small padding draws the status as
        // a rounded pill 50px wide.
        lblName.setRadius("50px");
        Style style = new Style();
        Border border = new Border();
        String borderStyle = "1px_solid_#FFFFFF";
        border.setBottom(borderStyle);
        border.setTop(borderStyle);
        border.setLeft(borderStyle);
        border.setRight(borderStyle);
        style.setBorder(border);
        Margin margin = new Margin();
        margin.setTop("10px");
        margin.setRight("10px");
        style.setMargin(margin);
        Padding padding = new Padding();
        padding.setBottom("2px");
        padding.setTop("2px");
        padding.setLeft("5px");
        padding.setRight("5px");
        style.setPadding(padding);
        lblName.setStyle(style);
        return lblName;
    }

    /* 空行 */
    private FlexPanelAp createBlankPanelAp(String key, String name) {
        // A full-width, non-wrapping row, so the name and the status group stay on one line.
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setGrow(0);
        panelAp.setWrap(false);
        panelAp.setName(new LocaleString(name));
        panelAp.setWidth(new LocaleString("100%"));
        return panelAp;
    }

    /* 右对齐布局状态/操作 */
    private FlexPanelAp createSetPanelAp(String key, String name) {
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setName(new LocaleString(name));
        // flex-end pushes the badge and the type name to the right edge, held 20px in by the right
        // margin.
        panelAp.setJustifyContent("flex-end");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        panelAp.setStyle(style);
        return panelAp;
    }

    /* 创建整行信息布局 */
    private FlexPanelAp createPersonNameAp(String key, String name) {
        // A full-width row with a 10px top margin and 20px left padding, shared by the number,
        // expiry, country and issuer rows.
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setName(new LocaleString(name));
        panelAp.setWidth(new LocaleString("100%"));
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

    /* 打开编辑页面 */
    public void turnEditPage(Long id) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // Opens the edit form as a modal with the given record id as its primary key; the close
        // callback uses the same form id as its action id, which closedCallBack matches on.
        baseShowParameter.setFormId("hers_immigration_rpadd");
        baseShowParameter.setPkId(id);
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_immigration_rpadd"));
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(baseShowParameter);
    }

    /* 关闭回调 */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the callback from that edit form refreshes the parent view and sends the pending
        // actions to it; any other callback gets only the base handling.
        if (closedCallBackEvent.getActionId().equals("hers_immigration_rpadd")) {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
