/*
 * Renders a person's current credential records as a row of card panels built in code at bind
 * time, or an empty-state image and text when there are none. beforeBindData first runs
 * setStatusValue, which fills idOpStatus with a pending-status label for each scheduled record.
 * createFlexpanelAp then queries the credential history entity and, for each record, picks a
 * layout builder and a background image from the localized credential type name. The resulting
 * metadata is merged into an existing container and pushed to the client. Each card's content
 * panel is keyed "allflexpanel" plus the record id, so onGetControl can hand back a clickable
 * Container for it, and turnEditPage opens an edit form whose close refreshes the parent view.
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
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 证件信息单据查看插件
 */
public class PrecreRpViewHisPlugin extends HRDynamicFormBasePlugin {

    /**
     * Maps a record id to the localized "pending add" or "pending change" label. Only
     * setStatusValue writes it and only createStatusPanel reads it, so it must be filled before
     * any card is built. It is never cleared, so a later fill overwrites the entry for an id that
     * is already present instead of adding a second one.
     */
    private Map<Long, String> idOpStatus = new HashMap<>();

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Card content panels get their keys ("allflexpanel" plus record id) only when the cards
        // are built at runtime. For those keys a Container is created on demand, bound to this
        // view and given this plugin as click listener, so clicks on a card reach click().
        if (key.contains("allflexpanel")) {
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        }
    }

    @Override
    public void click(EventObject evt) {
        // Only delegates to the base plugin; clicks from the card containers registered in
        // onGetControl arrive here.
        super.click(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Must run before createFlexpanelAp, because createStatusPanel decides whether a card
        // shows a pending label by looking up idOpStatus, which this call fills.
        setStatusValue();
        // 创建Flexpanelap
        FlexPanelAp flexPanel = this.createFlexpanelAp(null, null);
        // 判断数据，若无则显示暂无相关数据
        if (flexPanel.getItems().size() == 0) {
            // An empty parent panel means either that the "currentObjectPKId" parameter was absent
            // or that no record matched. In that case the empty-state layout goes into
            // "percrepanelap" instead of the card area.
            flexPanel = createNoDataPanel();
            Container noDataContainer = (Container) this.getView().getControl("percrepanelap");
            // The runtime controls built from the metadata are appended to the existing
            // container's items and indexed on the view, and then the container's client metadata
            // is replaced. Server-side control lookup and client rendering both need the new
            // children, so all three steps are required.
            noDataContainer.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(noDataContainer.getItems());
            this.getView().updateControlMetadata("percrepanelap", flexPanel.createControl());
        } else {
            // With at least one card, the cards are merged into "flexpanelapcontent" by the same
            // three steps used for the empty state.
            Container container = (Container) this.getView().getControl("flexpanelapcontent");
            container.getItems().addAll(((Container) flexPanel.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(container.getItems());
            this.getView().updateControlMetadata("flexpanelapcontent", flexPanel.createControl());
        }
    }

    /**
     * Builds the empty-state metadata: a stretched column panel keyed like the target container,
     * holding one centered column panel with a 220px square image and a localized "no related
     * data" label in 16px grey.
     */
    private FlexPanelAp createNoDataPanel() {
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        // The key equals the container id passed to updateControlMetadata in beforeBindData, so
        // this layout replaces that container's layout on the client.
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
        textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据", "PrecreRpViewHisPlugin_0",
            "hr-hers-formplugin", new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");

        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(textLbl);

        parentPanelAp.getItems().add(flexPanelAp);

        return parentPanelAp;
    }

    /**
     * Returns a parent panel with a 20px top and 30px left margin that holds one card per
     * credential record of the person given as custom parameter "currentObjectPKId". If that
     * parameter is absent, no query runs and the panel comes back with no items, which
     * beforeBindData treats as no data. The parameter is parsed with Long.parseLong, so a
     * non-numeric value throws NumberFormatException.
     */
    private FlexPanelAp createFlexpanelAp(BizDataEventArgs e, DynamicObject dataEntity) {
        String currentId =
            (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 创建Flexpanelap
        FlexPanelAp flexPanelParentAp = new FlexPanelAp();
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("20px");
        margin.setLeft("30px");
        style.setMargin(margin);
        flexPanelParentAp.setStyle(style);
        if (currentId != null) {
            Long personId = Long.parseLong(currentId);
            // 设置视图主键，name相对应
            flexPanelParentAp.setKey("parentPanel");
            flexPanelParentAp.setName(new LocaleString("parentPanel"));
            // 设置条件
            String fields = "percardname,person,credentialstype,number,expirationdate,countrycode,ismajor,"
                + "issuingauthority,region,isidentity,isnofixedterm,description";
            // Keeps the person's rows whose datastatus is "0" or "1" and whose islastversion is
            // "1". Person, status and last-version filters must all hold, while the status filter
            // accepts either value. Example: a row with datastatus "1" and islastversion "0" is
            // left out.
            HRBaseServiceHelper percreInfoHelper = new HRBaseServiceHelper("hers_percrehis");
            QFilter personFilter = new QFilter("person", "=", personId);
            QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
            QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
            QFilter isLastFilter = new QFilter("islastversion", "=", "1");
            QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
            QFilter[] percreInfoFilters = {personFilter, statusFilter, isLastFilter};
            DynamicObject[] dys = percreInfoHelper.query(fields, percreInfoFilters);
            // i is the card's position and goes into every generated key (biggerPanel0,
            // statusPanel0, label0, ...). The record id is used only for the clickable panel key
            // and the status lookup.
            for (int i = 0; i < dys.length; i++) {
                String name = dys[i].getString("credentialstype.name");
                String personName = dys[i].getString("person.name");
                String number = dys[i].getString("number");
                Date date = dys[i].getDate("expirationdate"); // 有效期至
                String description = dys[i].getString("description");

                // A missing expiry date becomes an empty string, which the layout builders test
                // with HRStringUtils.isEmpty to skip the date labels. Example: an expiry of 1 May
                // 2030 is shown as "2030.05.01".
                String endDate = date == null ? "" : DateFormatUtils.format(date, "yyyy.MM.dd");

                String countryCodeName = dys[i].getString("countryCode.name"); // 国家码
                String issuAuthority = dys[i].getString("issuingauthority"); // 签发机关
                Boolean isnofixedterm = dys[i].getBoolean("isnofixedterm"); // 有效期类型
                String region = dys[i].getString("region"); // 所属地
                Long id = dys[i].getLong("id");

                // Each card is a 280x172 outer panel that holds a 20px status strip and a 150px
                // clickable content panel, using 170px of the 172px height.
                FlexPanelAp bigPanel = createBiggerPanel(i);

                FlexPanelAp statusPanel = createStatusPanel(i, id);

                FlexPanelAp flexPanelAp = createAllFlexPanelAp("allflexpanel" + id);

                // The type is chosen by comparing the stored type name with localized literals, so
                // a name matches only when it equals the resource text exactly. Passport layout
                // and background also serve as the fallback for any type not matched here.
                if (ResManager.loadKDString("护照", "PrecreRpViewHisPlugin_1", "hr-hers-formplugin", new Object[0])
                    .equals(name)) {
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
                    setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName, i);
                } else if (ResManager.loadKDString("中国居民身份证", "PrecreRpViewHisPlugin_2", "hr-hers-formplugin", new Object[0])
                    .equals(name)) {
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_sfz_280_172.png");
                    setIDcard(flexPanelAp, name, personName, number, endDate, isnofixedterm, issuAuthority, i);
                } else if (ResManager.loadKDString("驾驶证", "PrecreRpViewHisPlugin_3", "hr-hers-formplugin", new Object[0])
                    .equals(name)) {
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_jz_280_172.png");
                    setDrvingLicense(flexPanelAp, name, personName, number, endDate, isnofixedterm, region, i);
                }
                // 港澳通行证、 台湾通行证
                else if (ResManager.loadKDString("港澳通行证", "PrecreRpViewHisPlugin_4", "hr-hers-formplugin", new Object[0])
                    .equals(name) || ResManager.loadKDString("台湾通行证", "PrecreRpViewHisPlugin_5", "hr-hers-formplugin", new Object[0])
                    .equals(name)) {
                    // Hong Kong/Macau and Taiwan passes get no background in this chain; the name
                    // checks below set it.
                    setHKTWPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName,
                        region, description, i);
                } else {// 其他
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_hz_280_172.png");
                    setPassport(flexPanelAp, name, personName, number, endDate, isnofixedterm, countryCodeName, i);
                }

                // Runs after the type chain and overrides any background it set. A name containing
                // 港澳 gets the Hong Kong/Macau image, and one containing 台湾 or 台胞 gets the Taiwan
                // image. Example: a name such as 台胞证 falls to the fallback branch with the
                // passport image and is then switched to the Taiwan image.
                if (name.contains(ResManager.loadKDString("港澳", "PrecreRpViewHisPlugin_6", "hr-hers-formplugin", new Object[0]))) {
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_ga_280_172.png");
                } else if (name.contains(ResManager.loadKDString("台湾", "PrecreRpViewHisPlugin_7", "hr-hers-formplugin", new Object[0])) || name
                    .contains(ResManager.loadKDString("台胞", "PrecreRpViewHisPlugin_8", "hr-hers-formplugin", new Object[0]))) {
                    bigPanel.setBackgroundImg("/images/pc/cardbackground/hr_tw_280_172.png");
                }
                // The status strip is added before the content panel, so it sits above the card
                // details.
                bigPanel.getItems().add(statusPanel);
                bigPanel.getItems().add(flexPanelAp);
                flexPanelParentAp.getItems().add(bigPanel);
            }
        }
        return flexPanelParentAp;
    }

    /**
     * Passport and fallback layout: appends a name row (person name, then the type name in its own
     * sub-panel), a number row, an expiry row and a country-code row, in that order. The expiry
     * row takes the date labels when endDate is non-empty and the long-term labels when
     * isnofixedterm is true. The two checks are independent, so both pairs appear when both hold.
     * The country-code row is always appended but stays blank unless name equals the localized
     * passport name and countryCodeName is non-null.
     */
    private void setPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
        Boolean isnofixedterm, String countryCodeName, int i) {
        // 姓名、证件类型
        FlexPanelAp namePanel = createNamePanelAp("blankpanel" + i, "blankpanel" + i);
        // createLabelAp defaults to white text, and each label is recolored right after creation:
        // dark grey for the name line, lighter grey for details.
        LabelAp lblpersonInfoAp = createLabelAp("label" + i, personName, "0px", "0px", 16);
        lblpersonInfoAp.setForeColor("#333333");
        FlexPanelAp precrePanel = createCarNamePanelAp("precrepanel" + i);
        LabelAp lblNameAp = createLabelAp("label" + i, name, "0px", "0px", 14);
        lblNameAp.setForeColor("#333333");
        precrePanel.getItems().add(lblNameAp);
        namePanel.getItems().add(lblpersonInfoAp);
        namePanel.getItems().add(precrePanel);
        flexPanelAp.getItems().add(namePanel);
        // 证件号码
        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblNumberAp = createLabelAp("label" + i, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);
        // 有效期至
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
        if (!HRStringUtils.isEmpty(endDate)) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        // Not an else of the date check: a record with both a date and the long-term flag shows
        // two caption/value pairs in the same row.
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewHisPlugin_10",
                "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        // 国家码
        FlexPanelAp countryPanel = createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
        if (ResManager.loadKDString("护照", "PrecreRpViewHisPlugin_1", "hr-hers-formplugin", new Object[0]).equals(name)) {
            if (null != countryCodeName) {
                LabelAp lblcountryCodeNameAp = createLabelAp("label" + i, ResManager.loadKDString("国家码:",
                    "PrecreRpViewHisPlugin_11", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
                LabelAp lblcountryCodeAp = createLabelAp("label" + i, countryCodeName, "10px", "0px", 12);
                lblcountryCodeNameAp.setForeColor("#666666");
                lblcountryCodeAp.setForeColor("#666666");
                countryPanel.getItems().add(lblcountryCodeNameAp);
                countryPanel.getItems().add(lblcountryCodeAp);
            }
        }
        flexPanelAp.getItems().add(limitPanel);
        flexPanelAp.getItems().add(countryPanel);
    }

    /**
     * Layout for Hong Kong/Macau and Taiwan passes. It has the same name, number and expiry rows
     * as setPassport, followed by region and description rows that receive labels only when their
     * text is non-empty. The region and description panels themselves are always appended.
     */
    private void setHKTWPassport(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
        Boolean isnofixedterm, String countryCodeName, String region, String description, int i) {
        // 姓名、证件类型
        FlexPanelAp namePanel = createNamePanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblpersonInfoAp = createLabelAp("label" + i, personName, "0px", "0px", 16);
        lblpersonInfoAp.setForeColor("#333333");
        FlexPanelAp precrePanel = createCarNamePanelAp("precrepanel" + i);
        LabelAp lblNameAp = createLabelAp("label" + i, name, "0px", "0px", 14);
        lblNameAp.setForeColor("#333333");
        precrePanel.getItems().add(lblNameAp);
        namePanel.getItems().add(lblpersonInfoAp);
        namePanel.getItems().add(precrePanel);
        flexPanelAp.getItems().add(namePanel);
        // 证件号码
        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblNumberAp = createLabelAp("label" + i, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);
        // 有效期至
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
        if (!HRStringUtils.isEmpty(endDate)) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewHisPlugin_10",
                "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        // 国家码
        if (ResManager.loadKDString("护照", "PrecreRpViewHisPlugin_1", "hr-hers-formplugin", new Object[0]).equals(name)) {
            if (null != countryCodeName) {
                LabelAp lblcountryCodeNameAp = createLabelAp("label" + i, ResManager.loadKDString("国家码:",
                    "PrecreRpViewHisPlugin_11", "hr-hers-formplugin", new Object[0]), "18px", "0px", 12);
                LabelAp lblcountryCodeAp = createLabelAp("label" + i, countryCodeName, "10px", "0px", 12);
                lblcountryCodeNameAp.setForeColor("#666666");
                lblcountryCodeAp.setForeColor("#666666");
                limitPanel.getItems().add(lblcountryCodeNameAp);
                limitPanel.getItems().add(lblcountryCodeAp);
            }
        }
        // 所属地
        FlexPanelAp regionPanel = createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
        if (!HRStringUtils.isEmpty(region)) {
            LabelAp lblRegionNameAp = createLabelAp("label" + i, ResManager.loadKDString("所属地:",
                "PrecreRpViewHisPlugin_12", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
            LabelAp lblRegionAp = createLabelAp("label" + i, region, "10px", "0px", 12);
            lblRegionNameAp.setForeColor("#666666");
            lblRegionAp.setForeColor("#666666");
            regionPanel.getItems().add(lblRegionNameAp);
            regionPanel.getItems().add(lblRegionAp);
        }
        // 备注
        FlexPanelAp descriptionPanel = createLimitPanelAp("descpanel" + i, "descpanel" + i);
        if (!HRStringUtils.isEmpty(description)) {
            LabelAp lblDescNameAp = createLabelAp("label" + i,
                ResManager.loadKDString("备 注:", "PrecreRpViewHisPlugin_13", "hr-hers-formplugin", new Object[0]), "0px", "0px",
                12);
            LabelAp lblDescCodeAp = createLabelAp("label" + i, description, "10px", "0px", 12);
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
     * Driving-licence layout: the same name, number and expiry rows as setPassport, then a region
     * row. The region row is always appended, but its caption and value labels appear only when
     * region is non-empty.
     */
    private void setDrvingLicense(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
        Boolean isnofixedterm, String region, int i) {
        // 姓名、证件类型
        FlexPanelAp namePanel = createNamePanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblpersonInfoAp = createLabelAp("label" + i, personName, "0px", "0px", 16);
        lblpersonInfoAp.setForeColor("#333333");
        FlexPanelAp carPanel = createCarNamePanelAp("precrepanel" + i);
        LabelAp lblNameAp = createLabelAp("label" + i, name, "0px", "0px", 14);
        lblNameAp.setForeColor("#333333");
        carPanel.getItems().add(lblNameAp);
        namePanel.getItems().add(lblpersonInfoAp);
        namePanel.getItems().add(carPanel);
        flexPanelAp.getItems().add(namePanel);
        // 证件号码
        FlexPanelAp personInfoPanel = createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblNumberAp = createLabelAp("label" + i, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        personInfoPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(personInfoPanel);
        // 有效期至
        FlexPanelAp limitPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
        if (!HRStringUtils.isEmpty(endDate)) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, endDate, "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        if (isnofixedterm) {
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3px", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewHisPlugin_10",
                "hr-hers-formplugin", new Object[0]), "10px", "3px", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
        }
        // 所属地
        FlexPanelAp regionPanel = createLimitPanelAp("countrypanel" + i, "countrypanel" + i);
        if (!HRStringUtils.isEmpty(region)) {
            LabelAp lblRegionNameAp = createLabelAp("label" + i, ResManager.loadKDString("所属地:",
                "PrecreRpViewHisPlugin_12", "hr-hers-formplugin", new Object[0]), "0px", "0px", 12);
            LabelAp lblRegionAp = createLabelAp("label" + i, region, "10px", "0px", 12);
            lblRegionNameAp.setForeColor("#666666");
            lblRegionAp.setForeColor("#666666");
            regionPanel.getItems().add(lblRegionNameAp);
            regionPanel.getItems().add(lblRegionAp);
        }
        flexPanelAp.getItems().add(limitPanel);
        flexPanelAp.getItems().add(regionPanel);
    }

    /**
     * ID-card layout. Unlike the other builders, each expiry panel is created and appended only
     * inside its own branch. With no date and no long-term flag there is no expiry row, and with
     * both set, two separate expiry rows are added. The issuing-authority row is always appended,
     * with issuAuthority used as its value without any check.
     */
    private void setIDcard(FlexPanelAp flexPanelAp, String name, String personName, String number, String endDate,
        Boolean isnofixedterm, String issuAuthority, int i) {
        // 姓名、证件类型
        FlexPanelAp namePanel = createNamePanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblpersonInfoAp = createLabelAp("label" + i, personName, "0px", "0px", 16);
        lblpersonInfoAp.setForeColor("#333333");
        FlexPanelAp carPanel = createCarNamePanelAp("precrepanel" + i);
        LabelAp lblNameAp = createLabelAp("label" + i, name, "0px", "0px", 14);
        lblNameAp.setForeColor("#333333");
        carPanel.getItems().add(lblNameAp);
        namePanel.getItems().add(lblpersonInfoAp);
        namePanel.getItems().add(carPanel);
        flexPanelAp.getItems().add(namePanel);
        // 证件号码
        FlexPanelAp numberPanel = createPersonPanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblNumberAp = createLabelAp("label" + i, number, "0px", "0PX", 16);
        lblNumberAp.setForeColor("#666666");
        numberPanel.getItems().add(lblNumberAp);
        flexPanelAp.getItems().add(numberPanel);
        // 有效期至
        if (!HRStringUtils.isEmpty(endDate)) {
            FlexPanelAp limitPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, endDate, "10px", "3PX", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
            flexPanelAp.getItems().add(limitPanel);
        }
        if (isnofixedterm) {
            FlexPanelAp limitPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
            LabelAp lblLimitNameAp = createLabelAp("label" + i, ResManager.loadKDString("有效期至:", "PrecreRpViewHisPlugin_9",
                "hr-hers-formplugin", new Object[0]), "0px", "3PX", 12);
            LabelAp lblLimitAp = createLabelAp("label" + i, ResManager.loadKDString("长期有效", "PrecreRpViewHisPlugin_10",
                "hr-hers-formplugin", new Object[0]), "10px", "3PX", 12);
            lblLimitNameAp.setForeColor("#666666");
            lblLimitAp.setForeColor("#666666");
            limitPanel.getItems().add(lblLimitNameAp);
            limitPanel.getItems().add(lblLimitAp);
            flexPanelAp.getItems().add(limitPanel);
        }
        // 签发机关
        FlexPanelAp AssignPanel = createLimitPanelAp("blankpanel" + i, "blankpanel" + i);
        LabelAp lblissueNameAp = createLabelAp("label" + i, ResManager.loadKDString("签发机关:",
            "PrecreRpViewHisPlugin_14", "hr-hers-formplugin", new Object[0]), "0px", "0PX", 12);
        LabelAp lblissueAp = createLabelAp("label" + i, issuAuthority, "10px", "0PX", 12);
        lblissueNameAp.setForeColor("#666666");
        lblissueAp.setForeColor("#666666");
        AssignPanel.getItems().add(lblissueNameAp);
        AssignPanel.getItems().add(lblissueAp);
        flexPanelAp.getItems().add(AssignPanel);
    }

    /**
     * Outer card with a fixed 280x172 size and grow 0, so cards keep their size instead of
     * stretching. It has a 5px top and 20px right margin between cards. The caller sets the
     * background image.
     */
    private FlexPanelAp createBiggerPanel(int index) {
        // 证件信息flexpanelap
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("biggerPanel" + index);
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("172px"));
        flexPanelAp.setGrow(0); // 默认不放大
        // 设置样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        margin.setRight("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /**
     * Builds a 20px status strip with contents pushed right by flex-end. It holds a single blue
     * 12px label only when idOpStatus has an entry for the record id; otherwise it stays empty but
     * keeps its height, so card content starts at the same offset either way.
     */
    private FlexPanelAp createStatusPanel(int index, Long id) {
        // 待生效状态flexpanelap
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("statusPanel" + index);
        String name = null;
        // 设置样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        Padding padding = new Padding();
        padding.setTop("2px");
        style.setPadding(padding);
        flexPanelAp.setDirection("row");

        flexPanelAp.setStyle(style);
        flexPanelAp.setJustifyContent("flex-end");
        flexPanelAp.setHeight(new LocaleString("20px"));
        // The lookup uses the id from the credential query, while the entries were put with ids
        // from the parent-entity query in setStatusValue, so a label appears only where the two
        // ids are equal.
        if (idOpStatus.containsKey(id)) {
            name = idOpStatus.get(id);
            // 创建Label
            LabelAp lblName = new LabelAp();
            lblName.setKey("status" + index);
            lblName.setName(new LocaleString(name));
            lblName.setForeColor("#5E80EB");
            lblName.setFontSize(12);
            flexPanelAp.getItems().add(lblName);
            return flexPanelAp;
        }
        return flexPanelAp;

    }

    /**
     * Clickable content panel of 280x150 with 20px side padding and 14px top padding. Its key,
     * given by the caller, starts with "allflexpanel", which onGetControl matches to attach a
     * click listener.
     */
    private FlexPanelAp createAllFlexPanelAp(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // 设置视图主键，name相对应
        flexPanelAp.setKey(key);
        flexPanelAp.setName(new LocaleString("precrepanel"));
        flexPanelAp.setWidth(new LocaleString("280px"));
        flexPanelAp.setHeight(new LocaleString("150px"));
        flexPanelAp.setGrow(0);
        flexPanelAp.setClickable(true);
        // 设置样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setTop("14px");
        padding.setRight("20px");
        style.setPadding(padding);
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    // 证件类型Flexanelap套Flexpanelap
    private FlexPanelAp createNamePanelAp(String key, String name) {
        // Full-width row that is left-aligned, vertically centered and does not wrap, so the
        // person name and the type-name sub-panel stay on one line.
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

    // 证件名称Flexpanelap
    private FlexPanelAp createCarNamePanelAp(String key) {
        // Row panel with justify flex-end, alignment centered and no wrapping; it holds only the
        // type-name label, and its key is reused as its name.
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setName(new LocaleString(key));
        panelAp.setDirection("row");
        panelAp.setJustifyContent("flex-end");
        panelAp.setAlignItems("center");
        panelAp.setWrap(false);
        return panelAp;
    }

    // 生成有效期至、国家码Flexpanelap
    private FlexPanelAp createLimitPanelAp(String key, String name) {
        // Full-width row with a 5px top margin, used for the expiry, country-code, region,
        // description and issuing-authority rows.
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setName(new LocaleString(name));
        panelAp.setWidth(new LocaleString("100%")); // 设置宽度为100%
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        style.setMargin(margin);
        panelAp.setStyle(style);
        return panelAp;
    }

    // 生成证件号码Flexpanelap
    private FlexPanelAp createPersonPanelAp(String key, String name) {
        // Same as createLimitPanelAp except for a 10px top margin, which gives the number row more
        // space below the name row.
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(key);
        panelAp.setName(new LocaleString(name));
        panelAp.setWidth(new LocaleString("100%")); // 设置宽度为100%
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        panelAp.setStyle(style);
        return panelAp;
    }

    // 姓名、证件号、护照、有效期至、签发机关、国家码、所属地、备注Label
    private LabelAp createLabelAp(String key, String name, String marginLeft, String marginTop, int fontSize) {
        // 创建Label
        LabelAp lblName = new LabelAp();
        // Key and text come from the caller. Margins are strings such as "10px" (left, separating
        // a value from its caption) and "3px" (top, used by expiry labels). Every caller replaces
        // the white default color.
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
     * Opens "hers_percre_rpupdate" as a modal form for the given record id, passed both as primary
     * key and as custom parameter "pkId". The close callback uses the form id as its action id,
     * which closedCallBack matches.
     */
    public void turnEditPage(Long id) {
        // 打开修改证件信息界面
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_percre_rpupdate");
        baseShowParameter.setPkId(id);
        baseShowParameter.setCustomParam("pkId", id);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_percre_rpupdate"));
        this.getView().showForm(baseShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 修改证件信息界面返回
        if (closedCallBackEvent.getActionId().equals("hers_percre_rpupdate")) {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Finds the entity to query by reading the bos_formmeta record whose number is this view's
     * entity id and taking its parentid.number. It then loads the person's rows with datastatus
     * "0" from that entity. Each row maps to "pending add" when isnewbo is true and to "pending
     * change" otherwise. Example: a scheduled row with id 100 and isnewbo false gives idOpStatus
     * 100 → 变更待生效.
     */
    private void setStatusValue() {
        String personId =
            (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        IFormView formView = this.getView();
        String hisPageNumber = formView.getEntityId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        DynamicObject extendObject =
            helper.queryOne("parentid", new QFilter[] {new QFilter("number", "=", hisPageNumber)});
        String parentEntityKey = extendObject.getString("parentid.number");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(parentEntityKey);
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter schedulFilter = new QFilter("datastatus", "=", "0");
        DynamicObject[] hisDyArr = hisHelper.query("isnewbo,id", new QFilter[] {personFilter, schedulFilter});
        // A null or empty result leaves idOpStatus unchanged, so no card gets a status label.
        if (hisDyArr != null && hisDyArr.length > 0) {
            for (DynamicObject hisDy : hisDyArr) {
                long id = hisDy.getLong("id");
                boolean isNewbo = hisDy.getBoolean("isnewbo");
                if (isNewbo) {
                    idOpStatus.put(id, ResManager.loadKDString("新增待生效", "PrecreRpViewHisPlugin_15", "hr-hers-formplugin", new Object[0]));
                } else {
                    idOpStatus.put(id, ResManager.loadKDString("变更待生效", "PrecreRpViewHisPlugin_16", "hr-hers-formplugin", new Object[0]));
                }
            }
        }
    }
}
