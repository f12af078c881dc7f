/*
 * Runs the filter fields of a grid container: a multi-select of admin orgs and a multi-select of
 * HR business units. Their F7 lookups are limited in two ways. HR units must pass the main-org
 * filter of either hers_probationquery or hers_regbasebill, and admin orgs come from the user's
 * permission files. When either field changes, the selection is turned into id lists and stored in
 * HRPageCache under "adminOrgId" or "hrbuIds". The container is then refreshed so the cards can
 * read the new lists. beforeClosed removes both cache entries. The HR unit handler expects the
 * "hrbuIds" map, with its "...all" entries, to be in the cache already.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 面板容器插件
 *
 */
public class RegGridPlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    /**
     * Used only to log the IOException from parsing the cached HR unit JSON.
     */
    private static final Log logger = LogFactory.getLog(RegGridPlugin.class);

    private static final String KEY_ADMINORG = "adminorg";

    private static final String KEY_HRBUS = "hrbus";

    /**
     * Public cache key that holds the filtered admin-org id list, or null when no admin org is
     * selected.
     */
    public static final String ADMINORGID = "adminOrgId";

    /**
     * Public cache key of a map. Its "...all" entries hold JSON id lists, and its plain entity
     * keys hold the id lists currently in effect.
     */
    public static final String HRBUIDS = "hrbuIds";

    public static final String ALL = "all";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit hrbus = this.getView().getControl(KEY_HRBUS);
        // Both fields register this same listener, so beforeF7Select tells them apart by property
        // name.
        hrbus.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getView().getControl(KEY_ADMINORG);
        adminOrg.addBeforeF7SelectListener(this);
    }

    /**
     * 监听过滤条件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            // 监听行政组织
            case KEY_ADMINORG:
                changeAdminorg(e);
                // The refresh comes after the cache update, so the refreshed cards read the new
                // admin-org list.
                super.refreshGridContainer();
                break;
            // 监听人力业务组织
            case KEY_HRBUS:
                changeHrBu(e);
                // As above, the HR unit lists are cached before the refresh reads them.
                super.refreshGridContainer();
                break;
            default:
            }
    }

    /**
     * 设置过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // 设置人力业务组织过滤条件
        if (HRStringUtils.equals(fieldKey, KEY_HRBUS)) {

            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            // 获取试用期查询实体关联的主组织过滤
            QFilter regMainOrgFilter = getProbationOrgFilter();
            // 获取转正单据关联的主组织过滤
            QFilter applyMainOrgFilter = getApplyMainOrgFilter();
            // Joining the two filters with OR lets a unit be picked if it is a main org of either
            // entity.
            qFilters.add(regMainOrgFilter.or(applyMainOrgFilter));
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
            // 设置行政组织过滤条件
        } else if (HRStringUtils.equals(fieldKey, KEY_ADMINORG)) {
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            // Gets the admin orgs from the user's permission files through the hbss service, cast
            // to a list of ids without a type check.
            List<Long> orgIds = (List) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            // The lookup offers only the admin orgs the user holds permission on.
            qFilters.add(new QFilter("id", "in", orgIds));
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        }
    }


    /**
     * 关闭事件清除缓存
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        HRPageCache pageCache = new HRPageCache(this.getView());
        pageCache.remove(ADMINORGID);
        // Removing both keys on close stops a later page from reading stale filter values.
        pageCache.remove(HRBUIDS);
    }

    /**
     * 监听过滤行政组织
     */
    private void changeAdminorg(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        // Only the first change entry is read. Its new value is the multi-select collection, where
        // each row holds the chosen org in "fbasedataid".
        DynamicObjectCollection newOrgObjects = (DynamicObjectCollection) changeData[0].getNewValue();
        if (newOrgObjects != null && newOrgObjects.size() != 0) {
            List<Long> newOrgObjectList = new ArrayList<>();
            for (DynamicObject newOrgObject : newOrgObjects) {
                newOrgObjectList.add(newOrgObject.getDynamicObject("fbasedataid").getLong("id"));
            }
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            List<Long> orgIds =(List) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
            // Expands the selected orgs into their sub-org list through the haos service.
            List<Long> adminNodes =(List) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{newOrgObjectList, "1"});
            // Keeps the permitted orgs that also lie under the selected orgs, in permission-list
            // order. For example, permitted [10,20,30] and sub-orgs [20,30,40] give [20,30].
            List<Long> legalOrgList = orgIds.stream().filter(adminNodes::contains).collect(Collectors.toList());
            pageCache.put(ADMINORGID, legalOrgList);
            // 监听没选择过滤条件，给当前缓存设置值
        } else {
            // Clearing the field stores null, which removes the admin-org restriction from the
            // cards.
            pageCache.put(ADMINORGID, null);
        }
    }

    /**
     * 监听过滤人力业务组织
     */
    private void changeHrBu(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        // 监听新的人力业务组织改变集合值
        DynamicObjectCollection newHrBuObjects = (DynamicObjectCollection) changeData[0].getNewValue();
        try {
            if (newHrBuObjects != null && newHrBuObjects.size() != 0) {

                // The map must already be cached with both "...all" entries as JSON strings, since
                // they are read without a null check.
                Map<String, Object> hrbuIds = (Map<String, Object>) pageCache.get(HRBUIDS, Map.class);
                String applyJson = (String) hrbuIds.get("hers_regbasebillall");
                String regJson = (String) hrbuIds.get("hers_probationqueryall");
                List<Long> applyLists = HRJSONUtils.cast(applyJson, List.class, new Class[]{Long.class});
                List<Long> regLists = HRJSONUtils.cast(regJson, List.class, new Class[]{Long.class});
                List<Long> applySelectLists = new ArrayList<>();
                List<Long> regSelectLists = new ArrayList<>();
                for (DynamicObject object : newHrBuObjects) {
                    DynamicObject org = (DynamicObject) object.get("fbasedataid");
                    Long orgId = org.getLong("id");
                    // One selected id can be added to both lists, to one of them, or to neither,
                    // depending on which "all" list contains it.
                    if (applyLists.contains(orgId)) {
                        applySelectLists.add(orgId);
                    }
                    if (regLists.contains(orgId)) {
                        regSelectLists.add(orgId);
                    }
                }
                hrbuIds.put("hers_regbasebill", applySelectLists);
                hrbuIds.put("hers_probationquery", regSelectLists);
                // The map is written back whole, so the "...all" entries survive next to the new
                // selections.
                pageCache.put(HRBUIDS, hrbuIds);
                // 监听选择人力业务组织设值为空时给当前缓存设置默认值
            } else {
                setDefaultHrBuCacheValue(pageCache);
            }
        } catch (IOException ioException) {
            // A parse failure happens before the put, so the earlier cached value stays and the
            // error is only logged.
            logger.error(ioException);
        }
    }

    /**
     * 监听过滤人力业务组织为空时，并给默认值
     */
    private void setDefaultHrBuCacheValue(HRPageCache pageCache) throws IOException {
        // 获取缓存的人力业务组织
        Map<String, Object> hrbuIds = (Map<String, Object>) pageCache.get(HRBUIDS, Map.class);
        String applyJson = (String) hrbuIds.get("hers_regbasebillall");
        String regJson = (String) hrbuIds.get("hers_probationqueryall");
        List<Long> applyLists = HRJSONUtils.cast(applyJson, List.class, new Class[]{Long.class});
        List<Long> regLists = HRJSONUtils.cast(regJson, List.class, new Class[]{Long.class});
        // An empty selection resets each entity's list to the full "all" list.
        hrbuIds.put("hers_regbasebill", applyLists);
        hrbuIds.put("hers_probationquery", regLists);
        pageCache.put(HRBUIDS, hrbuIds);
    }

    /**
     * 获取转正单据主实体关联的主组织过滤条件
     */
    public static QFilter getApplyMainOrgFilter() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_regbasebill");
        // An empty dynamic object is created only to reach the entity type and its "org" property.
        DataEntityPropertyCollection props = serviceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        BasedataProp bdProp = (BasedataProp) props.get("org");
        // Builds the main-org filter from that "org" base-data property for hers_regbasebill.
        return PermissionFilterUtil.getMainOrgFilter(bdProp, "hers_regbasebill");
    }

    /**
     * 获取试用期查询实体关联的主组织过滤条件
     */
    public static QFilter getProbationOrgFilter() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_probationquery");
        DataEntityPropertyCollection props = serviceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        BasedataProp bdProp = (BasedataProp) props.get("org");
        // The same main-org filter, built for hers_probationquery, which is joined by OR with the
        // bill filter in beforeF7Select.
        return PermissionFilterUtil.getMainOrgFilter(bdProp, "hers_probationquery");
    }
}
