/*
 * Renders a person's bank cards as styled card panels built at runtime and injects them into the
 * form before data binding. beforeBindData first finds this form's parent entity through the form
 * metadata and records which of the person's rows in it are pending, keyed by id. It then builds
 * one card per record returned by QueryPerBankCardData.queryHisBankCard. Each card gets a bank
 * name and background image matched from the deposit name, plus a pending badge when its id was
 * recorded. When no card is built, a centred image with a "no data" label is injected instead.
 * Card content panels get click-listening containers, and turnEditPage opens a modal editor whose
 * close refreshes the parent view.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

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
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.QueryPerBankCardData;

/**
 * @Description:员工银行卡最新信息的历史信息表单插件
 */
public class PreBankCardRpHisViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Maps a record id to its localized pending-status text. It is filled in beforeBindData and
     * read by biggerFlexPanel, so it must be populated before the cards are built.
     */
    private Map<Long,String> idOpStatus = new HashMap<>();

    /**
     * Localized names of five banks, matched by substring against each card's deposit bank name.
     * The order must stay aligned with imgUrls, because a match at index j takes imgUrls[j].
     */
    private final String[] bankCategory = {
            ResManager.loadKDString("工商银行","PreBankCardRpHisViewPlugin_3", "hr-hers-formplugin",new Object[0]),
            ResManager.loadKDString("农业银行", "PreBankCardRpHisViewPlugin_4", "hr-hers-formplugin",new Object[0]),
            ResManager.loadKDString("建设银行","PreBankCardRpHisViewPlugin_5", "hr-hers-formplugin",new Object[0]),
            ResManager.loadKDString("招商银行","PreBankCardRpHisViewPlugin_6", "hr-hers-formplugin",new Object[0]),
            ResManager.loadKDString("中国银行", "PreBankCardRpHisViewPlugin_7", "hr-hers-formplugin",new Object[0])};

    /**
     * One background per entry of bankCategory, in the same order.
     */
    private static final String[] imgUrls = {"/images/pc/cardbackground/hr_gsyh1_280_132.png",
            "/images/pc/cardbackground/hr_nyyh1_280_132.png",
            "/images/pc/cardbackground/hr_jsyh1_280_132.png",
            "/images/pc/cardbackground/hr_zsyh1_280_132.png",
            "/images/pc/cardbackground/hr_zgyh1_280_132.png"};

    /**
     * Builds and injects the card layout before the form binds data, so the runtime controls exist
     * when binding runs.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The person id arrives as a String custom parameter. It is used as-is in the filter below
        // and parsed to a Long again inside createFlexpanelAp.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        IFormView listView = this.getView();
        // The view's entity id is this form's number. The bos_formmeta record with that number
        // gives the parent form's number, which is used as the entity to query for pending rows.
        String hisPageNumber = listView.getEntityId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        DynamicObject extendObject = helper.queryOne("parentid", new QFilter[]{new QFilter("number", "=", hisPageNumber)});
        String parentEntityKey = extendObject.getString("parentid.number");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(parentEntityKey);
        QFilter personFilter = new QFilter("person","=",personId);
        // Only rows whose datastatus is "0" are read, and only their ids get a status badge.
        QFilter schedulFilter = new QFilter("datastatus","=","0");
        DynamicObject[] hisDyArr = hisHelper.query("isnewbo,id",new QFilter[]{personFilter,schedulFilter});
        if (hisDyArr != null && hisDyArr.length > 0){
            for (DynamicObject hisDy : hisDyArr){
                long id = hisDy.getLong("id");
                boolean isNewbo = hisDy.getBoolean("isnewbo");
                // isnewbo true gives the "added, pending effect" text; any other row gets the
                // "changed, pending effect" text.
                if (isNewbo){
                    idOpStatus.put(id, ResManager.loadKDString("新增待生效", "PreBankCardRpHisViewPlugin_0", "hr-hers-formplugin",new Object[0]));
                }else {
                    idOpStatus.put(id, ResManager.loadKDString("变更待生效","PreBankCardRpHisViewPlugin_1", "hr-hers-formplugin",new Object[0]));
                }
            }
        }
        // Must run after idOpStatus is filled, because each card's badge is decided from that map
        // while it is built. Both arguments are null, and the method reads only the view's custom
        // parameter.
        FlexPanelAp flexPanel = createFlexpanelAp(null,null);
        // An empty item list means either no person id or no records. In that case the no-data
        // panel is injected into the "percrepanelap" container in place of the cards.
        if (flexPanel.getItems().size() == 0){
            flexPanel = createNoDataPanel();
            // The built items are added to the existing container's runtime items and indexed, and
            // the container's metadata is then replaced. Without the index step the view could not
            // look up the new child controls by key.
            Container noDataContainer = (Container) this.getView().getControl("percrepanelap");
            noDataContainer.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(noDataContainer.getItems());
            this.getView().updateControlMetadata("percrepanelap",flexPanel.createControl());
        }else{
            // Cards go into the "flexpanelapcontent" container using the same three steps: add the
            // runtime items, index them, and update the metadata.
            Container container = (Container) this.getView().getControl("flexpanelapcontent");
            container.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(container.getItems());
            this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
        }

    }

    /**
     * Builds a column layout: an outer panel keyed to match the form's "percrepanelap" container,
     * holding a stretched inner panel with a 220px image and a grey centred "no related data"
     * label.
     */
    private FlexPanelAp createNoDataPanel() {
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        parentPanelAp.setKey("percrepanelap");
        parentPanelAp.setDirection("column");
        parentPanelAp.setJustifyContent("center");
        parentPanelAp.setAlignItems("center");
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

        // This panel is configured but never added to any parent, so only the image and label are
        // shown.
        FlexPanelAp showCharacterPanel = new FlexPanelAp();
        showCharacterPanel.setKey("showcharactorap");
        showCharacterPanel.setJustifyContent("center");
        showCharacterPanel.setGrow(1);
        showCharacterPanel.setShrink(0);
        showCharacterPanel.setAlignSelf("stretch");
        showCharacterPanel.setWidth(new LocaleString("220px"));


        LabelAp textLbl = new LabelAp();
        textLbl.setKey("textlblap");
        textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据","PreBankCardRpHisViewPlugin_2", "hr-hers-formplugin",new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");


        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(textLbl);

        parentPanelAp.getItems().add(flexPanelAp);

        return parentPanelAp;

    }

    /**
     * Returns a parent panel with one card per queried record, or an empty parent when the custom
     * parameter is null or the query returns null or nothing. Long.parseLong throws if the
     * parameter is not numeric.
     */
    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity){
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();
        FlexPanelAp bigPanel = null;
        if (currentId != null) {
            Long personId = Long.parseLong(currentId);
            flexPanelParentAp.setKey("parentPanel");
            flexPanelParentAp.setName(new LocaleString("parentPanel"));
            DynamicObject[] dys = QueryPerBankCardData.queryHisBankCard(personId);
            if (null != dys && dys.length > 0) {
                for (int i = 0; i < dys.length; i++) {
                    String bankDeposit = dys[i].getString("bankdeposit.name");
                    dys[i].getString("cardpurpose.name");
                    String openAddress = dys[i].getString("openaddress.name");
                    String userName = dys[i].getString("username");
                    String bankCardNum = dys[i].getString("bankcardnum");
                    Long id = dys[i].getLong("id");
                    // Defaults used when no bank name matches. For example, a deposit name
                    // containing the fourth entry, the China Merchants Bank name, ends with that
                    // name and hr_zsyh1_280_132.png.
                    String bankName = ResManager.loadKDString("其他银行", "PreBankCardRpHisViewPlugin_8", "hr-hers-formplugin",new Object[0]);
                    String bankImage = "/images/pc/cardbackground/hr_qtyh1_280_132.png";
                    for (int j = 0; j < bankCategory.length; j++) {
                        String bankcate = bankCategory[j];
                        // No break: when several bank names occur in the deposit name, the last
                        // matching entry in bankCategory wins. When none match, the card keeps the
                        // "other bank" name and image.
                        if (bankDeposit.contains(bankcate)) {
                            bankName = bankcate;
                            bankImage = imgUrls[j];
                        }
                    }
                    // The outer card is keyed by the record id, and biggerFlexPanel parses that
                    // key back to a Long. The key must therefore stay a plain numeric id string.
                    bigPanel = biggerFlexPanel(id + "" );
                    // The "allflexpanel" prefix is what onGetControl matches to attach a click
                    // listener. The inner keys below use the loop index i instead of the id.
                    FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
                    FlexPanelAp bankNameAp = customBankNamePanelAp("flexbankname" + i);

                    LabelAp lblBankName = customBankNameLabelAp("lblbankname" + i, bankName);
                    bankNameAp.getItems().add(lblBankName);

                    LabelAp openAddressAp = customOpenAddressLabelAp("openaddress" + i, openAddress);
                    FlexPanelAp userNameAndBankCardNumAp = customUserNameAndBankCardNum("userbankcard" + i);
                    LabelAp userNameAp = customUserNameLableAp("username" + i, userName);
                    LabelAp bankCardNumAp = customBankCardNumLableAp("bankcardnum" + i, bankCardNum);
                    userNameAndBankCardNumAp.getItems().add(userNameAp);
                    userNameAndBankCardNumAp.getItems().add(bankCardNumAp);

                    flexPanelAp.getItems().add(bankNameAp);
                    flexPanelAp.getItems().add(openAddressAp);
                    flexPanelAp.getItems().add(userNameAndBankCardNumAp);

                    // The background is set on the 280x132 outer card. The 280x110 content panel
                    // is added after any badge, so in the column layout ending at flex-end the
                    // badge sits above the content.
                    bigPanel.setBackgroundImg(bankImage);
                    bigPanel.getItems().add(flexPanelAp);
                    flexPanelParentAp.getItems().add(bigPanel);
                }
            }
        }
        return flexPanelParentAp;
    }

    /**
     * Creates the fixed-size outer card. When idOpStatus holds the parsed id, it also adds a
     * right-aligned blue label showing the status text. Both branches return the same panel.
     */
    private FlexPanelAp biggerFlexPanel(String key){
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("biggerPanel"+ key);
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("132px"));
        flexPanelAp.setGrow(0);
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("flex-end");
        flexPanelAp.setAlignItems("stretch");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);

        if (idOpStatus.containsKey(Long.parseLong(key))){
            String name = idOpStatus.get(Long.parseLong(key));
            FlexPanelAp innerPanel = new FlexPanelAp();
            innerPanel.setKey("innerPanel" + key );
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
        }else {
            return flexPanelAp;
        }
    }
    /**
     * Creates the 280x110 content panel that holds the bank name row, the open address, and the
     * user name and card number row.
     */
    private FlexPanelAp createAllFlexPanelAp(String key){
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("precrepanel"));
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("110px"));
        flexPanelAp.setGrow(0);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }
    /**
     * For any control key containing "allflexpanel", this returns a Container bound to this view
     * with this plugin as its click listener. This lets clicks on the runtime-built card content
     * reach click.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if (key.contains("allflexpanel")){
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        }
    }

    /**
     * Clicks from card containers arrive here and are only passed on to the superclass.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }


    /**
     * Creates the row that holds the bank name, 18px from the top of the card and padded 20px from
     * its left edge.
     */
    private FlexPanelAp customBankNamePanelAp(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignContent("center").setJustifyContent("flex-start").setGrow(1).setShrink(0).setMarginTop("18px").setPaddingLeft("20px").build();
    }

    private LabelAp customBankNameLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setFontSize(16).setForeColor("#FEFEFE").build();
    }

    /**
     * Creates a row panel for the deposit bank and card purpose labels. The card-building loop
     * does not use this helper or the two label helpers that follow.
     */
    private FlexPanelAp customBankDepositAndCardPurposePanel(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignItems("stretch").setGrow(1).setShrink(1).setMarginTop("16px").build();
    }

    private LabelAp customBankDepositLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(1).setShrink(1).setMarginLeft("75px").setFontSize(16).setForeColor("#FEFEFE").setTextAlign("flex-start").build();
    }

    private LabelAp customCardPurposeLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(1).setWidth(new LocaleString("50px")).setHeight(new LocaleString("17px")).setMarginTop("3px").setMarginRight("20px").setFontSize(12).setForeColor("#FEFEFE").setTextAlign("flex-start").build();
    }

    private FlexPanelAp customUserNameAndBankCardNum(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignItems("stretch").setMarginTop("12px").build();
    }

    /**
     * Creates a full-width 12px label for the open address, indented 20px to line up with the bank
     * name padding.
     */
    private LabelAp customOpenAddressLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setWidth(new LocaleString("100%")).setName(name).setGrow(1).setShrink(1).setMarginTop("10px").setMarginLeft("20px").setFontSize(12).setForeColor("#FEFEFE").build();
    }

    /**
     * The user name and card number labels are both 22px tall so they line up in the shared row.
     */
    private LabelAp customUserNameLableAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(1).setHeight(new LocaleString("22px")).setTextAlign("center").setPaddingTop("3px").setMarginLeft("21px").setFontSize(12).setForeColor("#FEFEFE").build();
    }

    private LabelAp customBankCardNumLableAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(1).setMarginLeft("17px").setHeight(new LocaleString("22px")).setFontSize(16).setForeColor("#FEFEFE").build();
    }


    /**
     * Opens the bank card edit form as a modal for the given id. The id is passed both as the
     * primary key and as the "pkId" custom parameter.
     */
    public void turnEditPage(Long id){
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_perbankcard_edit");
        baseShowParameter.setPkId(id);
        baseShowParameter.setCustomParam("pkId", id);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback action id equals the form id, and closedCallBack checks for exactly this
        // string.
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perbankcard_edit"));
        this.getView().showForm(baseShowParameter);
    }

    /**
     * Runs when the edit form closes. It refreshes the parent view and sends it the pending form
     * actions, so changes made in the editor appear there.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("hers_perbankcard_edit")) {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
