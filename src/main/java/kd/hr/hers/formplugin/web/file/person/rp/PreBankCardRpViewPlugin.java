/*
 * Shows one person's bank cards as a row of card panels that are built at runtime, each with an
 * edit icon and a delete icon, and opens or deletes card records when they are clicked.
 * beforeBindData queries the cards for the person id in the custom parameter "currentObjectPKId"
 * and builds panel metadata for each card, or a placeholder when there are none. It then puts the
 * result into a container that already exists on the form. Every clickable control's key ends with
 * the card's database id. onGetControl supplies listening controls for those keys, and click reads
 * the id back from the key suffix to open the modal edit form or ask for delete confirmation. When
 * the edit form closes or a delete is confirmed, the parent view is refreshed.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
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
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryPerBankCardData;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 人员档案-开户银行卡
 */
public class PreBankCardRpViewPlugin extends HRDynamicFormBasePlugin {
    /**
     * Key prefixes for the icons. The card id is appended to each one, for example
     * "editimgap1001", and click strips the prefix to get the id back.
     */
    private static final String KEY_EDITIMGAP = "editimgap";
    private static final String KEY_DELETEIMGAP = "deleteimgap";
    /**
     * Prefix of the delete confirmation's callback id. The card id is appended, and
     * confirmCallBack strips the prefix to find the record to delete.
     */
    private static final String CALLBACK_DELETECON = "delconfirm";
    /**
     * Bank names in the current language, matched by substring against each card's deposit bank
     * name. Entry j selects imgUrls[j], so both arrays must keep the same order and length.
     */
    private final String[] bankCategory = {ResManager.loadKDString("工商银行", "PreBankCardRpViewPlugin_1", "hr-hers-formplugin", new Object[0]),
            ResManager.loadKDString("农业银行", "PreBankCardRpViewPlugin_2", "hr-hers-formplugin", new Object[0]),
            ResManager.loadKDString("建设银行", "PreBankCardRpViewPlugin_3", "hr-hers-formplugin", new Object[0]),
            ResManager.loadKDString("招商银行", "PreBankCardRpViewPlugin_4", "hr-hers-formplugin", new Object[0]),
            ResManager.loadKDString("中国银行", "PreBankCardRpViewPlugin_5", "hr-hers-formplugin", new Object[0])
    };
    /**
     * Backgrounds for bankCategory by position; a card whose bank matches none of the names gets
     * the "other bank" image instead.
     */
    private static final String[] imgUrls = {
            "/images/pc/cardbackground/hr_gsyh1_280_132.png",
            "/images/pc/cardbackground/hr_nyyh1_280_132.png",
            "/images/pc/cardbackground/hr_jsyh1_280_132.png",
            "/images/pc/cardbackground/hr_zsyh1_280_132.png",
            "/images/pc/cardbackground/hr_zgyh1_280_132.png"};

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The card panels are built first. An empty item list switches to the placeholder instead.
        FlexPanelAp flexPanel = createFlexpanelAp(null, null);
        // The list is empty when there is no person id or the query returns no cards.
        if (flexPanel.getItems().size() == 0) {
            flexPanel = createNoDataPanel();
            Container noDataContainer = (Container) this.getView().getControl("percrepanelap");
            // Only the children of the built runtime container are appended to the existing
            // container. createControlIndex then registers them with the view so lookups by key
            // find them, and updateControlMetadata sends the built layout for that key to the
            // client.
            noDataContainer.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(noDataContainer.getItems());
            this.getView().updateControlMetadata("percrepanelap", flexPanel.createControl());
        } else {
            // Same three steps as the placeholder branch, but against the card container
            // "flexpanelapcontent".
            Container container = (Container) this.getView().getControl("flexpanelapcontent");
            container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(container.getItems());
            this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the data-change check on close, so closing raises no save prompt.
        e.setCheckDataChange(false);
    }

    /**
     * Builds a centred column holding a no-data image and a grey message label.
     */
    private FlexPanelAp createNoDataPanel() {
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        // This key matches the "percrepanelap" container whose metadata beforeBindData updates
        // with this panel.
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

        FlexPanelAp showCharacterPanel = new FlexPanelAp();
        showCharacterPanel.setKey("showcharactorap");
        showCharacterPanel.setJustifyContent("center");
        showCharacterPanel.setGrow(1);
        showCharacterPanel.setShrink(0);
        showCharacterPanel.setAlignSelf("stretch");
        showCharacterPanel.setWidth(new LocaleString("220px"));

        LabelAp textLbl = new LabelAp();
        textLbl.setKey("textlblap");
        textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据", "PreBankCardRpViewPlugin_0", "hr-hers-formplugin", new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");

        // Only the image and the text label go into the inner panel, and only the inner panel goes
        // into the returned parent.
        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(textLbl);

        parentPanelAp.getItems().add(flexPanelAp);
        return parentPanelAp;
    }

    /**
     * Returns a panel with no items when the custom parameter is absent or the query returns null
     * or no rows; beforeBindData treats that as no data. Long.valueOf throws NumberFormatException
     * if the parameter is not a number.
     */
    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();
        if (currentId != null) {
            Long personId = Long.valueOf(currentId);
            flexPanelParentAp.setKey("parentPanel");
            flexPanelParentAp.setName(new LocaleString("parentPanel"));
            DynamicObject[] dys = QueryPerBankCardData.queryBankCard(personId);
            if (null != dys && dys.length > 0) {
                // Layout panels are keyed by loop index, while clickable controls are keyed by
                // record id. For example, the second card (i = 1) with id 1001 gets "carpanel1"
                // and "flexbankname1", but also "allflexpanel1001", "editimgap1001" and
                // "deleteimgap1001".
                for (int i = 0; i < dys.length; i++) {
                    String bankDeposit = dys[i].getString("bankdeposit.name");
                    dys[i].getString("cardpurpose.name");
                    String userName = dys[i].getString("username");
                    String bankCardNum = dys[i].getString("bankcardnum");
                    Long id = dys[i].getLong("id");

                    // Defaults that stay in place when no name in bankCategory occurs in the
                    // deposit bank name.
                    String bankName = ResManager.loadKDString("其他银行", "PreBankCardRpViewPlugin_6", "hr-hers-formplugin", new Object[0]);
                    String bankImage = "/images/pc/cardbackground/hr_qtyh1_280_132.png";

                    // No break, so if the deposit name contains several bank names, the last match
                    // in bankCategory wins.
                    for (int j = 0; j < bankCategory.length; j++) {
                        String bankcate = bankCategory[j];
                        if (bankDeposit.contains(bankcate)) {
                            bankName = bankcate;
                            bankImage = imgUrls[j];
                        }
                    }

                    // Fixed 280px width with grow and shrink set to 0, so cards keep their size in
                    // the row; the right margin spaces them apart.
                    FlexPanelAp carflexPanelAp = new FlexPanelAp();
                    carflexPanelAp.setKey("carpanel" + i);
                    carflexPanelAp.setWidth(new LocaleString("280px"));
                    carflexPanelAp.setDirection("column");
                    carflexPanelAp.setWrap(false);
                    carflexPanelAp.setGrow(0);
                    carflexPanelAp.setShrink(0);
                    Style style = new Style();
                    Margin margin = new Margin();
                    margin.setTop("5px");
                    margin.setRight("20px");
                    style.setMargin(margin);
                    carflexPanelAp.setStyle(style);

                    // 创建操作栏
                    FlexPanelAp operatePanelAp = createOperatePanelAp("operatepanel" + id, id);
                    carflexPanelAp.getItems().add(operatePanelAp);

                    FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);
                    FlexPanelAp bankNameAp = customBankNamePanelAp("flexbankname" + i);
                    LabelAp lblBankName = customBankNameLabelAp("lblbankname" + i, bankName);
                    bankNameAp.getItems().add(lblBankName);

                    //这里没有开户地址字段，先使用开户银号字段
                    LabelAp openAddressAp = customOpenAddressLabelAp("openaddress" + i, bankDeposit);
                    // Row holding the card holder's name followed by the card number.
                    FlexPanelAp userNameAndBankCardNumAp = customUserNameAndBankCardNum("userbankcard" + i);
                    LabelAp userNameAp = customUserNameLableAp("username" + i, userName);
                    LabelAp bankCardNumAp = customBankCardNumLableAp("bankcardnum" + i, bankCardNum);
                    userNameAndBankCardNumAp.getItems().add(userNameAp);
                    userNameAndBankCardNumAp.getItems().add(bankCardNumAp);

                    flexPanelAp.getItems().add(bankNameAp);
                    flexPanelAp.getItems().add(openAddressAp);
                    flexPanelAp.getItems().add(userNameAndBankCardNumAp);
                    // Background image chosen by the bank match above, or the default one.
                    carflexPanelAp.setBackgroundImg(bankImage);
                    carflexPanelAp.getItems().add(flexPanelAp);
                    flexPanelParentAp.getItems().add(carflexPanelAp);
                }
            }
        }
        return flexPanelParentAp;
    }

    /**
     * Clickable body of a card. Its key prefix is what onGetControl and click recognise to open
     * the card.
     */
    private FlexPanelAp createAllFlexPanelAp(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("precrepanel"));
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("110px"));
        flexPanelAp.setGrow(0);
        flexPanelAp.setClickable(true);
        return flexPanelAp;
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if (key.contains("allflexpanel")) {
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        } else if (key.contains(KEY_EDITIMGAP) || key.contains(KEY_DELETEIMGAP)) {
            Image image = new Image();
            image.setKey(key);
            image.setView(this.getView());
            image.addClickListener(this);
            e.setControl(image);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Card body click: the pending-data check comes first. The permission check never blocks
        // here; it only picks edit or view mode.
        if (key.contains("allflexpanel")) {
            //跳转到编辑页面
            String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // 判断当前的员工是否有时态调整的未提交数据
            boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.valueOf(currentId), this.getView().getEntityId(), this.getView());
            // Stops without opening anything when the person has pending data.
            if (hasUncheckedValue) {
                return;
            }

            // For example, "allflexpanel1001" gives "1001". This relies on the prefix being at the
            // start of the key, as createAllFlexPanelAp builds it.
            String id = key.substring("allflexpanel".length());

            // 无编辑权限时以查看方式打开
            boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_bankcard_all");
            turnEditPage(Long.valueOf(id), hasPerm ? "edit" : "view");
        } else if (key.contains(KEY_EDITIMGAP)) {
            // 当前用户是否有编辑权限
            boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_bankcard_all");
            if (!hasPerm) {
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                return;
            }
            String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // 判断当前的员工是否有时态调整的未提交数据
            boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.valueOf(currentId), this.getView().getEntityId(), this.getView());
            if (hasUncheckedValue) {
                return;
            }

            String id = key.substring("editimgap".length());

            turnEditPage(Long.valueOf(id), "edit");
        } else if (key.contains(KEY_DELETEIMGAP)) {
            // 当前用户是否有删除权限
            boolean hasPerm = EmpFilePermissionServiceHelper.hasDeletePerm("hers_bankcard_all");
            if (!hasPerm) {
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                return;
            }
            String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // 判断当前的员工是否有时态调整的未提交数据
            boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.valueOf(currentId), this.getView().getEntityId(), this.getView());
            if (hasUncheckedValue) {
                return;
            }
            String id = key.substring("deleteimgap".length());
            // "deleteimgap1001" becomes callback id "delconfirm1001", so the confirm callback
            // knows which record to remove.
            this.getView().showConfirm(ResManager.loadKDString("是否确认删除？", "PreBankCardRpViewPlugin_7", "hr-hers-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_DELETECON + id, this));
        }
    }

    /**
     * Header row above the card body. flex-end pushes the edit and delete icons to the right edge,
     * and each icon key is its prefix plus the card id.
     */
    private FlexPanelAp createOperatePanelAp(String key, Long id) {
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setWidth(new LocaleString("100%"));
        panelAp.setHeight(new LocaleString("22px"));
        panelAp.setWrap(false);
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

    /**
     * Top row of the card with the bank name, using an 18px top margin and 20px left padding.
     */
    private FlexPanelAp customBankNamePanelAp(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignContent("center").setJustifyContent("flex-start").setGrow(1).setShrink(0).setMarginTop("18px").setPaddingLeft("20px")
                .build();
    }

    /**
     * White 16px label for the matched bank name, or "other bank".
     */
    private LabelAp customBankNameLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setFontSize(16).setForeColor("#FEFEFE").build();
    }

    private FlexPanelAp customBankDepositAndCardPurposePanel(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setAlignItems("stretch").setJustifyContent("flex-end").setGrow(1).setShrink(1).setMarginTop("16px")
                .build();
    }

    private LabelAp customBankDepositLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(1).setShrink(1).setMarginLeft("75px").setFontSize(16).setForeColor("#FEFEFE").setTextAlign("flex-start").build();
    }

    private LabelAp customCardPurposeLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setClickable(true).setShrink(0).setWidth(new LocaleString("50px")).setHeight(new LocaleString("17px")).setMarginTop("3px").setMarginRight("20px").setFontSize(12).setForeColor("#FEFEFE").setTextAlign("flex-start").build();
    }

    /**
     * Non-wrapping row with a 12px top margin that holds the name and number labels.
     */
    private FlexPanelAp customUserNameAndBankCardNum(String apKey) {
        return new HRFlexPanelAp.Builder(apKey).setDirection("row").setWrap(false).setAlignItems("stretch").setMarginTop("12px")
                .build();
    }

    /**
     * Full-width 12px line under the bank name that shows the deposit bank name.
     */
    private LabelAp customOpenAddressLabelAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setWidth(new LocaleString("100%")).setName(name).setGrow(1).setShrink(1).setMarginTop("10px").setMarginLeft("20px").setFontSize(12).setForeColor("#FEFEFE")
                .build();
    }

    /**
     * Card holder name in 12px, 20px from the left edge.
     */
    private LabelAp customUserNameLableAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(1).setHeight(new LocaleString("22px")).setTextAlign("center").setPaddingTop("3px").setMarginLeft("20px").setFontSize(12).setForeColor("#FEFEFE")
                .build();
    }

    /**
     * Card number in 16px, placed 17px after the holder name.
     */
    private LabelAp customBankCardNumLableAp(String apKey, String name) {
        return new HRLabelAp.Builder(apKey).setName(name).setGrow(0).setShrink(1).setMarginLeft("17px").setHeight(new LocaleString("22px")).setFontSize(16).setForeColor("#FEFEFE")
                .build();
    }

    /**
     * Opens the card edit form as a modal, with the id as primary key and as custom parameter
     * "pkId". An op other than "edit" or "view" leaves the bill status unset. The close callback's
     * action id equals the form id so closedCallBack can recognise it.
     */
    public void turnEditPage(Long id, String op) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_perbankcard_edit");
        baseShowParameter.setPkId(id);
        if (op.equals("edit")) {
            baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
        } else if (op.equals("view")) {
            baseShowParameter.setBillStatus(BillOperationStatus.VIEW);
        }
        baseShowParameter.setCustomParam("pkId", id);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perbankcard_edit"));
        this.getView().showForm(baseShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Runs on every close of the edit form, whether or not it was saved. It refreshes the
        // parent view and sends its form actions so the update reaches the client.
        if (closedCallBackEvent.getActionId().equals("hers_perbankcard_edit")) {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Other confirm callbacks are ignored.
        if (callBackId.contains(CALLBACK_DELETECON)) {
            String resultValue = messageBoxClosedEvent.getResultValue();
            // Only the result "Yes" deletes; any other result leaves the record in place.
            if (HRStringUtils.equals(resultValue, "Yes")) {
                String id = callBackId.substring(CALLBACK_DELETECON.length());
                // Matches the id field against the string suffix, for example "1001" from
                // "delconfirm1001", and deletes that hers_perbankcard record before the parent is
                // refreshed the same way as after editing.
                QFilter idFilter = new QFilter("id", "=", id);
                DeleteServiceHelper.delete("hers_perbankcard", new QFilter[]{idFilter});
                this.getView().getParentView().updateView();
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }
}
