/*
 * Shows a mobile page that lists the personnel-file categories a person has not fully completed,
 * along with an overall completeness rating. getERFileIntegrityList takes figures from the
 * integrity helper, rounds them and keeps only categories below 100. It stores that list and the
 * rounded total in the parent page's cache, where beforeBindData and click read them back.
 * loadCustomControlMetas sizes flexdatalist with one clickable row per incomplete category,
 * beforeBindData fills each row with an embedded item form and sets the rating label, and clicking
 * a row opens the edit form mapped to that category. The recheck label recomputes everything, and
 * the close image refreshes the parent and closes this page.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.service.integrity.IERFileIntegrity;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

public class MobPersonDataCompletePlugin extends AbstractMobFormPlugin {
    private static final Log logger = LogFactory.getLog(MobPersonDataCompletePlugin.class);
    private static final String FLEX_DATALIST = "flexdatalist";
    private static final String FLEX_LISTROW = "flexlistrow";
    private static final String IMG_CLOSE = "imgclose";
    private static final String LBL_DEGREE = "lbldegree";
    private static final String KEY_NOTCOMPLETELIST = "notcompletelist";
    /**
     * Maps each localized category name to the mobile form that a row click opens; click parses it
     * on every row click and matches a row by its typename value.
     */
    private static final String formMatchJson = "{" + "\"matchinfo\":["
        + ResManager.loadKDString("{\"typename\":\"个人基本信息\",\"entitykey\":\"hers_mobperbaseinfoedit\"},", "MobPersonDataCompletePlugin_0", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"项目经历\",\"entitykey\":\"hers_mobempproexpmain\"},", "MobPersonDataCompletePlugin_1", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"社会工作经历\",\"entitykey\":\"hers_mobperworkexpmain\"},", "MobPersonDataCompletePlugin_2", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"教育经历\",\"entitykey\":\"hers_mobedumain\"}]}", "MobPersonDataCompletePlugin_3", "hr-hers-formplugin", new Object[0]);
    /**
     * Same type names as formMatchJson, but mapped to the entity keys that select the mobile config
     * entry.
     */
    private static final String entityMatchJson = "{" + "\"matchinfo\":["
        + ResManager.loadKDString("{\"typename\":\"个人基本信息\",\"entitykey\":\"hers_baseinfo\"},", "MobPersonDataCompletePlugin_4", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"项目经历\",\"entitykey\":\"hers_empproexp\"},", "MobPersonDataCompletePlugin_5", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"社会工作经历\",\"entitykey\":\"hers_perworkexp\"},", "MobPersonDataCompletePlugin_6", "hr-hers-formplugin", new Object[0])
        + ResManager.loadKDString("{\"typename\":\"教育经历\",\"entitykey\":\"hers_pereduexp\"}]}", "MobPersonDataCompletePlugin_7", "hr-hers-formplugin", new Object[0]);

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The source is this form's show parameter. Its parent page id selects the cache that
        // holds the shared list and total, and the person id must arrive as the custom parameter
        // person.
        MobileFormShowParameter parameter = (MobileFormShowParameter)e.getSource();
        String pageId = parameter.getParentPageId();
        Long personId = (Long)parameter.getCustomParam("person");
        List<Map<String, Object>> typeNotCompleteList = this.getERFileIntegrityList(pageId, personId);
        int count = typeNotCompleteList.size();
        // When every category is complete no rows are generated, so flexdatalist keeps its
        // designed items.
        if (count == 0) {
            return;
        }
        FlexPanelAp dataListPanelAp = this.createdataListPanelAp(count);
        Map<String, Object> paramsMap = new HashMap(16);
        paramsMap.put("id", "flexdatalist");
        // Only the items of the built panel are sent, keyed by id, so the designed flexdatalist
        // container receives the generated rows in place of its own children.
        paramsMap.put("items", dataListPanelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    /**
     * Returns maps holding typeName, the rounded percent and an icon path for each incomplete
     * category, and also caches that list and the rounded total in the parent page. A null
     * integrity result returns an empty list and leaves the cache untouched.
     */
    private List<Map<String, Object>> getERFileIntegrityList(String pageId, Long personId) {
        Map<String, String> imgMap = new HashMap(16);
        // Icons are keyed by the localized category name, so a category with no entry here gets a
        // null imgitem.
        imgMap.put(ResManager.loadKDString("个人基本信息", "MobPersonDataCompletePlugin_8", "hr-hers-formplugin", new Object[0]), "/icons/mobile/other/hr_jbxx_24_24.png");
        imgMap.put(ResManager.loadKDString("项目经历", "MobPersonDataCompletePlugin_9", "hr-hers-formplugin", new Object[0]), "/icons/mobile/other/hr_xmjl_24_24.png");
        imgMap.put(ResManager.loadKDString("社会工作经历", "MobPersonDataCompletePlugin_10", "hr-hers-formplugin", new Object[0]), "/icons/mobile/other/hr_gzjl_24_24.png");
        imgMap.put(ResManager.loadKDString("教育经历", "MobPersonDataCompletePlugin_11", "hr-hers-formplugin", new Object[0]), "/icons/mobile/other/hr_jyjl_24_24.png");
        HRPageCache pageCache = new HRPageCache(SessionManager.getCurrent().getView(pageId));
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(personId, "future");
        if (integrityInfo == null) {
            return new ArrayList();
        }
        Map<String, Object> integritydetail = (Map)integrityInfo.get("integritydetail");
        // Halves go to the even neighbour: 62.5 becomes 62 and 63.5 becomes 64.
        BigDecimal isTotal = (new BigDecimal(String.valueOf(integritydetail.get("istotal")))).setScale(0, BigDecimal.ROUND_HALF_EVEN);
        List<Map<String, Object>> typeNotCompleteList = new ArrayList(integritydetail.size());
        Iterator<Entry<String, Object>> iterator = integritydetail.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            // The total sits in the same map as the categories, so any key containing istotal is
            // skipped and every other key is treated as a category name.
            if (!entry.getKey().contains("istotal")) {
                Map<String, Object> typeResultMap = new HashMap(16);
                typeResultMap.put("typeName", entry.getKey());
                // With this rounding, a category at 99.6 counts as 100 and is left out, while 99.4
                // becomes 99 and is listed.
                BigDecimal percent = (new BigDecimal(String.valueOf(entry.getValue()))).setScale(0, BigDecimal.ROUND_HALF_EVEN);
                typeResultMap.put("percent", percent.intValue());
                if (percent.intValue() != 100) {
                    typeResultMap.put("imgitem", imgMap.get(entry.getKey()));
                    // List order follows the iteration order of the returned map, and row index i
                    // later stands for entry i of this list.
                    typeNotCompleteList.add(typeResultMap);
                }
            }
        }

        // Both values go into the parent page's cache rather than this page's, so they outlive
        // reloads of this form and are found again through the parent page id.
        pageCache.put("notcompletelist", typeNotCompleteList);
        pageCache.put("istotal", isTotal.intValue());
        return typeNotCompleteList;
    }

    /**
     * Builds rows keyed flexlistrow0 to flexlistrow(count-1), and a count of 0 yields an empty
     * panel. Row index must equal list index, because beforeBindData maps row keys to type names
     * by position.
     */
    private FlexPanelAp createdataListPanelAp(int count) {
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey("flexdatalist");
        panelAp.setWrap(false);

        for(int i = 0; i < count; ++i) {
            FlexPanelAp listRowPanelAp = this.customListRowPanelAp("flexlistrow" + i);
            panelAp.getItems().add(listRowPanelAp);
        }

        return panelAp;
    }

    /**
     * Recomputes the figures, then rebuilds the rows only when the rounded total differs from the
     * one cached before the call, or when none was cached. Each row then gets its item form, and
     * the rating label is rebuilt.
     */
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String pageId = this.getView().getFormShowParameter().getParentPageId();
        Long personId = (Long)this.getView().getFormShowParameter().getCustomParam("person");
        HRPageCache pageCache = new HRPageCache(SessionManager.getCurrent().getView(pageId));
        // Read before the recompute so the old and new totals can be compared.
        Integer oldPerComResult = pageCache.get("istotal", Integer.class);
        this.getERFileIntegrityList(pageId, personId);
        pageCache = new HRPageCache(SessionManager.getCurrent().getView(pageId));
        Integer personComResult = pageCache.get("istotal", Integer.class);
        List<Map<String, Object>> typeNotCompleteList = pageCache.get("notcompletelist", List.class);
        // Both stay null when the integrity helper returned nothing, and the page is then left as
        // it was loaded.
        if (personComResult == null || typeNotCompleteList == null) {
            return;
        }
        int size = typeNotCompleteList.size();
        if (oldPerComResult == null || oldPerComResult.intValue() != personComResult.intValue()) {
            FlexPanelAp dataListPanelAp = this.createdataListPanelAp(size);
            this.getView().updateControlMetadata("flexdatalist", dataListPanelAp.createControl());
        }

        Map<String, String> keyNameMatch = new HashMap(2 * size);

        for(int i = 0; i < size; ++i) {
            keyNameMatch.put("flexlistrow" + i, typeNotCompleteList.get(i).get("typeName").toString());
            // Each row hosts an embedded hers_mobdataperfectitem form inside its container, which
            // receives that category's map as itemdata.
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("flexlistrow" + i);
            showParameter.setFormId("hers_mobdataperfectitem");
            showParameter.setCustomParam("itemdata", typeNotCompleteList.get(i));
            this.getView().showForm(showParameter);
        }

        // click reads this map to turn a clicked row key back into its category name.
        pageCache.put("keynamematch", keyNameMatch);
        String color;
        String completeText;
        // Each band starts just above its lower bound: 76 lands in the top band, 75 in the second,
        // 50 in the third and 25 in the lowest.
        if (personComResult > 75) {
            completeText = ResManager.loadKDString("优秀（", "MobPersonDataCompletePlugin_12", "hr-hers-formplugin", new Object[0]) + personComResult + "%）";
            color = "#c0a26e";
        } else if (personComResult > 50) {
            completeText = ResManager.loadKDString("良好（", "MobPersonDataCompletePlugin_13", "hr-hers-formplugin", new Object[0]) + personComResult + "%）";
            color = "#007f00";
        } else if (personComResult > 25) {
            completeText = ResManager.loadKDString("待完善（", "MobPersonDataCompletePlugin_14", "hr-hers-formplugin", new Object[0]) + personComResult + "%）";
            color = "#007fff";
        } else {
            completeText = ResManager.loadKDString("完整度低（", "MobPersonDataCompletePlugin_15", "hr-hers-formplugin", new Object[0]) + personComResult + "%）";
            color = "#ffaa56";
        }

        // The label is rebuilt with the band's text and colour, then pushed to the client under
        // lbldegree.
        LabelAp completeLabel = (new HRLabelAp.Builder("lbldegree")).setFontSize(14).setForeColor(color).setName(completeText).setGrow(0).setShrink(0).build();
        this.getView().updateControlMetadata(completeLabel.getKey(), completeLabel.createControl());
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Rows are not registered here; onGetControl attaches this plugin to each row as it is
        // created.
        this.addClickListeners(new String[]{"imgclose", "lblrecheck"});
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // The parent view's page id addresses the cache that getERFileIntegrityList fills.
        String pageId = this.getView().getParentView().getPageId();
        Long personId = (Long)this.getView().getFormShowParameter().getCustomParam("person");

        switch (key) {
            case "lblrecheck":
                IERFileIntegrity erFileIntegrity = ERFileIntegrityFactory.getERFileIntegrity();
                // The figures must be recalculated before they are read back, or the list would
                // show the old values.
                erFileIntegrity.calculateDiffEntityComResultByFuture(personId);
                // Recalculates the figures, refreshes the cached list and total, rebuilds the rows
                // to match the list, and then refreshes this view.
                List<Map<String, Object>> recheckList = this.getERFileIntegrityList(pageId, personId);
                this.getView().updateControlMetadata("flexdatalist", this.createdataListPanelAp(recheckList.size()).createControl());
                this.getView().updateView();
                break;
            case "imgclose":
                // The parent is refreshed and its pending actions sent to the client before this
                // page closes, so it shows current figures.
                this.getView().getParentView().updateView();
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                break;
            default:
                break;
        }

        // Row keys are matched by substring after the switch, because rows are generated and no
        // case above matches them.
        if (key.contains("flexlistrow")) {
            HRPageCache pageCache = new HRPageCache(SessionManager.getCurrent().getView(pageId));
            Map<String, String> keyNameMatch = pageCache.get("keynamematch", Map.class);
            String keyName = keyNameMatch.get(key);
            Map<String, Object> formMatchMap = new HashMap(16);
            Map<String, Object> entityMatchMap = new HashMap(16);
            try {
                formMatchMap = HRJSONUtils.cast(formMatchJson, Map.class);
                entityMatchMap = HRJSONUtils.cast(MobPersonDataCompletePlugin.entityMatchJson, Map.class);
            } catch (IOException e) {
                // A parse failure is only logged.
                logger.error(e);
            }

            // Resolve the mobile form and the entity that belong to the clicked row's type name
            String formId = null;
            List<Map<String, String>> infoList = (List)formMatchMap.get("matchinfo");
            for (Map<String, String> matchMap : infoList) {
                // containsValue checks every value in the entry, so the type name must exactly
                // equal the localized typename text in formMatchJson and entityMatchJson.
                if (matchMap.containsValue(keyName)) {
                    formId = matchMap.get("entitykey");
                    break;
                }
            }

            String entityName = null;
            List<Map<String, String>> entityInfoList = (List)entityMatchMap.get("matchinfo");
            for (Map<String, String> matchMap : entityInfoList) {
                if (matchMap.containsValue(keyName)) {
                    entityName = matchMap.get("entitykey");
                    break;
                }
            }

            ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
            // Each loaded configuration entry is matched to the category by holding the entity key
            // among its values.
            List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(1010L);
            String billAuditStatus = MobPersonFileServiceHelper.queryProcessChgBillAuditStatus(personId);
            Map<String, Object> mobCnfMap = new HashMap(16);
            for (Map<String, Object> mobMap : fileMobCnf) {
                if (mobMap.containsValue(entityName)) {
                    // When isentitycheck is false the audit status becomes an empty string. When
                    // no entry matches, mobCnfMap stays empty and the queried status is kept.
                    boolean isEntityCheck = (Boolean)mobMap.get("isentitycheck");
                    if (!isEntityCheck) {
                        billAuditStatus = "";
                    }

                    mobCnfMap = mobMap;
                    break;
                }
            }

            this.showFormView(formId, personId, mobCnfMap, billAuditStatus);
        }
    }

    /**
     * Opens the category's form as a floating page, passing the person, the matched configuration
     * entry and the audit status. An empty or null formId, as when no typename matched, opens
     * nothing.
     */
    private void showFormView(String formId, Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        if (!HRStringUtils.isEmpty(formId)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId(formId);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            showParameter.setCustomParam("auditstatus", auditStatus);
            this.getView().showForm(showParameter);
        }
    }

    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Generated rows are absent from the form's metadata, so a container is supplied here with
        // this plugin as its click listener; without it, row clicks would not reach click.
        if (key.contains("flexlistrow")) {
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        }

    }

    private FlexPanelAp customListRowPanelAp(String apKey) {
        // Each row is a horizontal, centred, clickable panel set 5px below the previous one, and
        // it neither grows nor shrinks.
        return (new HRFlexPanelAp.Builder(apKey)).setDirection("row").setJustifyContent("center").setMarginTop("5px").setShrink(0).setGrow(0).setClickable(true).setWrap(false).build();
    }
}
