/*
 * Builds query filters that restrict the regularisation work-table cards to the organisations the
 * current user may see. Permitted business-unit ids for the regularisation bill form and the
 * probation query form are looked up together and stored in the view's page cache under the
 * hrbuIds key. getHrBuFilter fills that cache itself when a card reads it before it exists.
 * getCommonFilter joins the administrative-organisation filter with the business-unit filter for
 * one page id, and the two list helpers return cached ids as strings.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;

public class RegWorkTableService {
    private static final String PAGE_HERS_REGAPPROV = "hers_regbasebill";
    private static final String PAGE_HERS_PROBATION = "hers_probationquery";
    public static final String ADMINORGID = "adminOrgId";
    public static final String HRBUIDS = "hrbuIds";
    public static final String ALL = "all";
    private static final Log logger = LogFactory.getLog(RegWorkTableService.class);

    /**
     * Takes the org base-data property from an empty object of the regularisation bill entity and
     * asks PermissionFilterUtil for the main organisation ids permitted on that form through that
     * property.
     */
    public static List<Long> getMainOrgIds() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_HERS_REGAPPROV);
        DataEntityPropertyCollection props = serviceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        BasedataProp bdProp = (BasedataProp)props.get("org");
        return PermissionFilterUtil.getMainOrgIds(bdProp, PAGE_HERS_REGAPPROV);
    }

    /**
     * 获取试用期的人力业务单元
     * @return
     */
    public static List<Long> getProbationOrgIds() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_HERS_PROBATION);
        DataEntityPropertyCollection props = serviceHelper.generateEmptyDynamicObject().getDataEntityType().getProperties();
        BasedataProp bdProp = (BasedataProp)props.get("org");
        return PermissionFilterUtil.getMainOrgIds(bdProp, PAGE_HERS_PROBATION);
    }

    /**
     * Returns an org in filter built from the business-unit ids cached for transferPage; for
     * example, hers_probationquery gives the ids that getProbationOrgIds produced when the cache
     * was filled.
     */
    public static QFilter getHrBuFilter(String transferPage, IFormView view) {
        HRPageCache pageCache = new HRPageCache(view);
        Map<String, List<Long>> hrbuIds = pageCache.get(HRBUIDS, Map.class);
        if (hrbuIds == null) {
            //拦截一下，如果缓存取为空，就做初始化一下
            logger.info("栅栏布局加载卡片先加载了，导致读缓存有问题，开始初设化缓存");
            setDefaultCacheValue(view);
            // The map is read back through a new HRPageCache on the same view once
            // setDefaultCacheValue has stored it.
            pageCache = new HRPageCache(view);
            hrbuIds = pageCache.get("hrbuIds", Map.class);
            logger.info("缓存初设化结束");
        }
        List<Long> lists = hrbuIds.get(transferPage);
        return new QFilter("org", "in", lists);
    }

    /**
     * Stores one map under hrbuIds that holds the permitted id list under each page id, and the
     * same list as a JSON string under the page id with all appended, such as hers_regbasebillall.
     * A JSON failure is only logged, and the two list entries are still cached.
     */
    public static void setDefaultCacheValue(IFormView view) {
        HRPageCache pageCache = new HRPageCache(view);
        List<Long> applyLists = getMainOrgIds();
        List<Long> regLists = getProbationOrgIds();
        Map<String, Object> hrbuMap = new HashMap(16);
        hrbuMap.put("hers_regbasebill", applyLists);
        hrbuMap.put("hers_probationquery", regLists);
        try {
            hrbuMap.put("hers_regbasebillall", HRJSONUtils.toString(applyLists));
            hrbuMap.put("hers_probationqueryall", HRJSONUtils.toString(regLists));
        } catch (IOException e) {
            logger.error(e);
        }
        pageCache.put("hrbuIds", hrbuMap);
    }

    /**
     * Reads the administrative-organisation ids from the page cache. When none are cached, it asks
     * the hbss service for the current user's organisations from permission files. Ids fetched
     * that way are used for this call but are not written to the cache.
     */
    public static QFilter getAdminOrgFilter(String page, IFormView view){
        HRPageCache pageCache = new HRPageCache(view);
        List<Long> adminOrgIds = pageCache.get(ADMINORGID, List.class);
        QFilter adminOrgFilter = null;
        if(adminOrgIds == null){
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            adminOrgIds = (List)HRMServiceHelper.invokeHRMPService("hbss","IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        }
        // The page id chooses the field: the regularisation bill matches on baffiliateadminorg and
        // the probation query on affiliateadminorg. Any other page gets an always-true filter, so
        // callers receive a non-null filter they can combine with.
        switch (page){
            case PAGE_HERS_REGAPPROV:
                adminOrgFilter = new QFilter("baffiliateadminorg","in",adminOrgIds);
                break;
            case PAGE_HERS_PROBATION:
                adminOrgFilter = new QFilter("affiliateadminorg","in",adminOrgIds);
                break;
            default:
                adminOrgFilter = new QFilter("1", "=", 1);
                break;
        }
        return adminOrgFilter;
    }

    /**
     * If building the business-unit filter throws, the error is logged and the
     * administrative-organisation filter is returned without it.
     */
    public static QFilter getCommonFilter(String pageId, IFormView view) {
        QFilter commonFilter = getAdminOrgFilter(pageId, view);
        try {
            commonFilter.and(getHrBuFilter(pageId, view));
        } catch (Exception e) {
            logger.error(e);
        }
        return commonFilter;
    }

    /**
     * Converts the cached business-unit ids for pageId to strings by concatenation, so 1001L
     * becomes "1001". Unlike getHrBuFilter, it does not fill an empty cache first.
     */
    public static List<String> getHrBuList(String pageId, IFormView view) {
        HRPageCache pageCache = new HRPageCache(view);
        Map<String, List<Long>> hrbuIds = pageCache.get(HRBUIDS, Map.class);
        List<Long> lists = hrbuIds.get(pageId);
        List<String> listStr = new ArrayList(lists.size());
        for (Object hrbu : lists) {
            listStr.add(hrbu + "");
        }
        return listStr;
    }

    /**
     * Performs the same string conversion for the cached administrative-organisation ids. It
     * returns null, not an empty list, when nothing is cached.
     */
    public static List<String> getAdminList(String pageId, IFormView view) {
        HRPageCache pageCache = new HRPageCache(view);
        List<Long> adminOrgIds = pageCache.get(ADMINORGID, List.class);
        List<String> adminOrgStr = new ArrayList<>();
        if (adminOrgIds != null) {
            for (Object org : adminOrgIds) {
                adminOrgStr.add(org + "");
            }
        } else {
            adminOrgStr = null;
        }
        return adminOrgStr;
    }

}
