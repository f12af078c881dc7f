/*
 * Builds the transfer intention card on the worktable and opens the matching bills when it is
 * clicked. loadCustomControlMetas counts pending bills (status B) within the business unit and
 * organization filters of the parent page, then lays out the people on up to three of those bills,
 * most recently modified first, plus a large count label. The person step must run first, because
 * it sets intenNum, which the count label reads. Each person image key is mapped in the page cache
 * to its bill id, so a click opens that bill. A click on the count opens the bill list, filtered
 * by the parent page's cached hrbuIds and legalOrg.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.formplugin.web.transfer.intention.TranIntentionCommon;

public class TransferIntenPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(TransferIntenPlugin.class);
    private static final String KEY_LBLINTEN = "lblinten";
    private static final String KEY_FLEXINTENNUM = "flexintennum";
    private static final String KEY_FLEXINTENPERSON = "flexintenperson";


    private static final String KEY_IMGINTENPERSON = "imgintenperson";
    private static final String KEY_LBLINTENPERSON = "lblintenperson";
    private static final String INTENPERSON = "intenperson";

    /**
     * Set by loadCustomPerson from getIntenNum and read afterwards by loadCustomNum and
     * createNumPanelAp. It stays 0 until loadCustomPerson runs.
     */
    private int intenNum = 0;

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        //调动意向待处理人数
        loadCustomPerson(e, KEY_FLEXINTENPERSON);
        loadCustomNum(e, KEY_FLEXINTENNUM);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Person images are keyed imgintenperson followed by an index, so a substring match
        // catches any of them, while the count label is matched exactly.
        if (key.contains(KEY_IMGINTENPERSON)) {
            //调动意向待处理人图片
            onGetControlPerson(key);
        } else if (HRStringUtils.equals(key, KEY_LBLINTEN)) {
            //调动意向
            onGetControlInten();
        }
    }

    /**
     * descripion: 调动意向人打开调动意向单单据界面
     * @return void
     */
    private void onGetControlPerson (String key) {
        IPageCache pageCache = this.getPageCache();
        // The key maps to the bill id that addPersonToPanel cached for that image. Long.valueOf
        // parses it, so the entry must hold a number.
        String pkId = pageCache.get(key);
        Long billId = Long.valueOf(pkId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
        // Only the person field is loaded; the person's name completes the tab caption after the
        // localized prefix.
        DynamicObject intenObject = helper.queryOne("person",billId);
        DynamicObject hrPersonObject = intenObject.getDynamicObject("person");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The bill opens in a new main tab with submit status.
        showParameter.setBillStatus(BillOperationStatus.SUBMIT);
        showParameter.setPkId(billId);
        showParameter.setCaption(ResManager.loadKDString("调动意向单 - ","TransferIntenPlugin_0",
            "hr-hers-formplugin",
            new Object[0]) + hrPersonObject.getString("name"));
        showParameter.setFormId("hers_tranintentionbill");
        this.getView().showForm(showParameter);
    }

    /**
     * descripion: 调动意向打开调动意向单列表
     * @return void
     */
    private void onGetControlInten() {
        // Filters are read from the parent view's page cache under hrbuIds and legalOrg. hrbuIds
        // must be present, because its hers_tranintentionbill list is read directly.
        HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        Map<String,List<Object>> hrbuIds = (Map<String, List<Object>>) pageCache.get("hrbuIds", Map.class);
        List<Object> hrbus = hrbuIds.get("hers_tranintentionbill");
        List<Object> legalOrgs = (List<Object>)pageCache.get("legalOrg", List.class);
        List<Object> intenStatus = new ArrayList<>(1);
        // Only status B is passed, the same status getCommonFilter uses for the count.
        intenStatus.add("B");
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hers_tranintentionbill");
        showParameter.setFormId("bos_list");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("intentionstatus", intenStatus);
        // The id lists are passed as string lists under these custom parameter names, and a null
        // list stays null.
        showParameter.setCustomParam("org.name", objectToStringList(hrbus));
        showParameter.setCustomParam("baffiliateadminorg.name",objectToStringList(legalOrgs));
        this.getView().showForm(showParameter);
    }

    /**
     * descripion: Object列表转化为String列表
     * @return java.util.List<java.lang.String>
     */
    private List<String> objectToStringList(List<Object> objectList) {
        // Returns null for null input, skips null elements and keeps order; for example, [101,
        // null, 202] gives ["101", "202"].
        if(objectList == null) {
            return null;
        }
        List<String> result = new ArrayList<>(objectList.size());
        for (Object object : objectList) {
            if(object == null) {
                continue;
            }
            result.add(object.toString());
        }
        return result;
    }

    /**
     * descripion: 加载调动意向人信息
     * @return void
     */
    private void loadCustomPerson(LoadCustomControlMetasArgs e, String flexKey) {
        // The parent page id selects the view whose filters decide which bills count. This page's
        // own id is where the image-to-bill entries are cached.
        FormShowParameter formShowParameter = (FormShowParameter)e.getSource();
        String parentPageId = formShowParameter.getParentPageId();
        intenNum = getIntenNum(parentPageId);
        FlexPanelAp personPanelAp;
        // With no pending bills, a message panel replaces the person list.
        if(intenNum == 0){
            personPanelAp = createNoPersonPanelAp();
        } else {
            personPanelAp = createPersonPanelAp(flexKey, formShowParameter.getPageId(), parentPageId);
        }
        Map<String, Object> personParamsMap = new HashMap();
        personParamsMap.put("id", flexKey);
        // Only the items of the built panel are sent, keyed by flexKey, so they fill the container
        // with that id.
        personParamsMap.put("items", personPanelAp.createControl().get("items"));
        e.getItems().add(personParamsMap);
    }

    /**
     * descripion: 加载待处理个数信息
     * @return void
     */
    private void loadCustomNum(LoadCustomControlMetasArgs e,String flexKey) {
        FlexPanelAp numPanelAp;
        // The count is shown either way; hasNum changes only its colour.
        if(intenNum == 0) {
            numPanelAp = createNumPanelAp(false);
        } else {
            numPanelAp = createNumPanelAp(true);
        }
        Map<String, Object> personParamsMap = new HashMap();
        personParamsMap.put("id", flexKey);
        personParamsMap.put("items", numPanelAp.createControl().get("items"));
        e.getItems().add(personParamsMap);
    }

    /**
     * descripion: 获取待处理调动意向单个数
     * @return int
     */
    private int getIntenNum(String parentPageId) {
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        // The count uses the same common filter as the person query, so the number and the people
        // shown come from one set of bills.
        return billServiceHelper.count("hers_tranintentionbill", new QFilter[]{getCommonFilter(parentPageId)});
    }

    /**
     * 创建待处理数量flexpanel
     * @return kd.bos.metadata.form.container.FlexPanelAp
     */
    private FlexPanelAp createNumPanelAp(boolean hasNum) {
        FlexPanelAp numPanelAp= (new HRFlexPanelAp.Builder(KEY_FLEXINTENNUM))
            .setDirection("column").setJustifyContent("center").setAlignItems("center").setWrap(false)
            .build();
        LabelAp overdueLabel;
        if(hasNum) {
            // A non-zero count gets the accent colour and zero gets the grey used for the caption.
            // Both forms are clickable and keyed lblinten, the key onGetControl answers by opening
            // the list.
            overdueLabel = new HRLabelAp.Builder(KEY_LBLINTEN).setName(String.valueOf(intenNum)).setClickable(true).setFontSize(60).setForeColor("#FD6C6A").setMarginBottom("5px").build();
        } else {
            overdueLabel = new HRLabelAp.Builder(KEY_LBLINTEN).setName(String.valueOf(intenNum)).setClickable(true).setFontSize(60).setForeColor("#999999").setMarginBottom("5px").build();
        }
        Tips ctlTips = new Tips();
        ctlTips.setType("text");
        LabelAp warnLableAp = (new HRLabelAp.Builder("lblquiterror"))
            .setName(ResManager.loadKDString("调动意向", "TransferIntenPlugin_1",
        "hr-hers-formplugin", new Object[0]))
            .setFontSize(14).setForeColor("#999999").setCtlTips(ctlTips).setAutoTextWrap(true).build();
        numPanelAp.getItems().add(overdueLabel);
        numPanelAp.getItems().add(warnLableAp);
        return numPanelAp;
    }

    /**
     * 创建调动意向人flexpanel容器
     * @param flexKey  id
     * @return kd.bos.metadata.form.container.FlexPanelAp
     */
    private FlexPanelAp createPersonPanelAp(String flexKey, String pageId, String parentPageId) {
        FlexPanelAp personPanelAp = (
            new HRFlexPanelAp.Builder(flexKey)).setDirection("row").setAlignItems("center").setWrap(false).build();

        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        // At most three bills are read, newest modification first. Each bill's array position
        // becomes the index suffix for its control keys and cache entry.
        DynamicObject[] tranIntenObjects = baseServiceHelper
            .query("id,transfertype,person",
                new QFilter[]{getCommonFilter(parentPageId)}, "modifytime desc", 3);
        for (int i=0; i < tranIntenObjects.length; i++) {
            DynamicObject tranIntenObject = tranIntenObjects[i];
           String type = tranIntenObject.getString("transfertype");
           addPersonToPanel(personPanelAp, tranIntenObject, i, type, pageId);
        }
        return personPanelAp;
    }

    /**
     * descripion: 在flexpanel容器中增加人员单个显示信息
     * @return void
     */
    private void addPersonToPanel(FlexPanelAp personPanelAp, DynamicObject tranIntenObject,
        int createSingleNum, String typeCode, String pageId){
        DynamicObject personObject = tranIntenObject.getDynamicObject("person");
        String defaultPicture = "/images/pc/emotion/default_person_82_82.png";
        // A bill with no person adds nothing and caches no id, so the indexes can skip; for
        // example, if the second bill has no person, only keys 0 and 2 exist.
        if(personObject == null) {
            return;
        }
        String picturefield = personObject.getString("headsculpture");
        // An empty head picture falls back to the default image path before it is turned into a
        // full URL.
        String imageURL = HRStringUtils.isEmpty(picturefield) ? defaultPicture : picturefield;
        String imageFullURL = HRImageUrlUtil.getImageFullUrl(imageURL);
        personPanelAp.getItems().add(createSinglePersonPanelAp(imageFullURL, personObject.getString("name"), typeCode, createSingleNum));
        //页面缓存记录图片控件对应的单据id
        HRPageCache pageCache = new HRPageCache(pageId);
        // The cache key equals the image control's key, which is what onGetControlPerson looks up
        // when the image is clicked.
        pageCache.put("imgintenperson" + createSingleNum, tranIntenObject.getLong("id"));
    }

    /**
     * 创建单个调动意向人信息flexpanel
     * @param imgUrl  图片的地址
     * @param personName  人员姓名
     * @param i 人员序号
     * @return kd.bos.metadata.form.container.FlexPanelAp
     */
    private FlexPanelAp createSinglePersonPanelAp( String imgUrl, String personName, String typeCode, int i) {
        // The index i keeps each column's container, image, name and type label keys unique within
        // the card.
        FlexPanelAp singlePersonPanelAp = (new HRFlexPanelAp.Builder(KEY_FLEXINTENPERSON + i)).setDirection("column").setWrap(false)
            .setAlignItems("center").build();
        ImageAp personImageAp = new HRImageAp.Builder(KEY_IMGINTENPERSON + i).setImageKey(imgUrl).setClickable(true).setWidth("40px").setHeight("40px").setRadius("50px").build();
        LabelAp nameLabelAp = new HRLabelAp.Builder(KEY_LBLINTENPERSON + i).setName(personName).setFontSize(12).setForeColor("#999999").setMarginTop("7px").setMarginBottom("9px").build();
        String typeName = TranIntentionCommon.getTranNameByCode(typeCode);
        LabelAp typeLabelAp = new HRLabelAp.Builder("lbltintenperson" + i).setName(typeName).setFontSize(10).setAutoTextWrap(true).setTextAlign("center").build();
        // Codes 1010 and 1020 each get their own label colour, and any other code keeps the
        // builder's default colour.
        if(HRStringUtils.equals(typeCode, "1010")) {
            typeLabelAp.setForeColor("#FF903D");
        } else if(HRStringUtils.equals(typeCode, "1020")) {
            typeLabelAp.setForeColor("#26B175");
        }
        singlePersonPanelAp.getItems().add(personImageAp);
        singlePersonPanelAp.getItems().add(nameLabelAp);
        singlePersonPanelAp.getItems().add(typeLabelAp);
        return singlePersonPanelAp;
    }

    /**
     * 创建无调动意向人时的提示flexpanel
     * @return kd.bos.metadata.form.container.FlexPanelAp
     */
    private FlexPanelAp createNoPersonPanelAp(){
        FlexPanelAp noPersonPanelAp = (new HRFlexPanelAp.Builder("flexnoperson")).setDirection("row").setWrap(false).setAlignItems("center").build();
        LabelAp noPersonLabelAp = (new HRLabelAp.Builder("lblintenperson")).setName(ResManager.loadKDString("休息一下，没有需要处理的意向呢~","TransferIntenPlugin_2",
            "hr-hers-formplugin",
            new Object[0])).setFontSize(14).build();
        noPersonPanelAp.getItems().add(noPersonLabelAp);
        return noPersonPanelAp;
    }

    /**
     * 获取查询的公共过滤条件
     * @return kd.bos.orm.query.QFilter 查询过滤条件
     */
    private QFilter getCommonFilter(String parentPageId) {
        // Only bills with intention status B are counted, shown and listed.
        QFilter commonFilter = new QFilter("intentionstatus", "=", "B");
        // The parent page's view, looked up in the current session by its page id, supplies both
        // the business unit and the organization conditions.
        IFormView view = SessionManager.getCurrent().getView(parentPageId);
        // A failure while building the business-unit condition is logged and rethrown, so no bills
        // are counted or shown without it.
        try {
            commonFilter.and(TransferPluginCommon.getHRBUSFilter("hers_tranintentionbill", view));
        } catch (Exception e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }
        // All conditions are joined with and, so a bill must pass the status, business unit and
        // organization checks.
        commonFilter.and(TransferPluginCommon.getAdminOrgFilter("hers_tranintentionbill",view));
        return commonFilter;
    }
}
