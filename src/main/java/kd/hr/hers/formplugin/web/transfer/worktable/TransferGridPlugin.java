/*
 * Keeps the worktable grid's page cache in step with two multi-select filter fields,
 * administrative organization and HR business unit, and refreshes the grid container after either
 * one changes. registerListener hooks this plugin into both fields' F7 selection. beforeF7Select
 * narrows the business unit picker to organizations the user may use as main org on any of four
 * transfer bill types. propertyChanged sends each change to a handler that writes adminOrgId and
 * legalOrg, or the per-bill lists inside hrbuIds, before the refresh, so the refreshed tabs read
 * the new values. beforeClosed drops those three cache entries.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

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

public class TransferGridPlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(TransferGridPlugin.class);
    private static final String KEY_ADMINORG = "adminorg";
    private static final String KEY_HRBUS = "hrbus";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both casts assume the hrbus and adminorg controls are basedata fields. The listener is
        // registered on each, but beforeF7Select adds a filter only for hrbus.
        BasedataEdit hrbus = (BasedataEdit) this.getView().getControl(KEY_HRBUS);
        hrbus.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = (BasedataEdit) this.getView().getControl(KEY_ADMINORG);
        adminOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // The cache is updated before refreshGridContainer in each case, so the refresh sees the
        // new selection. A change to any other field neither touches the cache nor refreshes.
        switch (fieldKey) {
            case KEY_ADMINORG:
                changeAdminorg(e);
                super.refreshGridContainer();
                break;
            case KEY_HRBUS:
                changeHRBUS(e);
                super.refreshGridContainer();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, KEY_HRBUS)) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            HRBaseServiceHelper inComServiceHelper = new HRBaseServiceHelper("hers_intratransferbill");
            // An empty hers_intratransferbill object supplies the org basedata property, and that
            // same property is passed for every bill type; only the entity name differs from one
            // filter to the next.
            DataEntityPropertyCollection props = inComServiceHelper.generateEmptyDynamicObject()
                .getDataEntityType().getProperties();
            BasedataProp bdProp = (BasedataProp)props.get("org");
            QFilter inComMainOrgFilter = PermissionFilterUtil.getMainOrgFilter(bdProp, "hers_intratransferbill");
            QFilter inCroComMainOrgFilter = PermissionFilterUtil.getMainOrgFilter(bdProp,"hers_transferinbill");
            QFilter outCroComMainOrgFilter = PermissionFilterUtil.getMainOrgFilter(bdProp,"hers_crosstransferbill");
            QFilter intenMainOrgFilter = PermissionFilterUtil.getMainOrgFilter(bdProp,"hers_tranintentionbill");
            // The four main-org filters are joined with or, so a business unit appears in the
            // picker if it passes the permission check for at least one bill type.
            qFilters.add(inComMainOrgFilter
                .or(inCroComMainOrgFilter)
                .or(outCroComMainOrgFilter)
                .or(intenMainOrgFilter)
            );
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters,null));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Removing these keys on close clears this page's selections from the cache. hrbuIds goes
        // as a whole, including its all lists.
        HRPageCache pageCache = new HRPageCache(this.getView());
        pageCache.remove("adminOrgId");
        pageCache.remove("hrbuIds");
        pageCache.remove("legalOrg");
    }

    private void changeAdminorg(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        //成功并且有权限的法定主体、或直接查询有权限的法定主体传递给页签的过滤条件
        DynamicObjectCollection newOrgObjects = (DynamicObjectCollection) changeData[0].getNewValue();
        // With nothing selected, both keys are set to null rather than removed.
        if (newOrgObjects == null || newOrgObjects.size() == 0) {
            pageCache.put("adminOrgId", null);
            pageCache.put("legalOrg", null);
        } else {
            List<Long> newOrgObjectList = new ArrayList<>();
            for (DynamicObject newOrgObject : newOrgObjects) {
                newOrgObjectList.add(newOrgObject.getDynamicObject("fbasedataid").getLong("id"));
            }
            pageCache.put("adminOrgId", newOrgObjectList);

            // 获取有权限的法定主体
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            // This call lists the organizations in the current user's permission files. The next
            // call expands the chosen administrative organizations into their sub-nodes, with the
            // flag passed as "1".
            List<Long> orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});

            //获取管理组织下的子节点
            List<Long> adminNodes = (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSService", "getSubAdminOrgList", new Object[]{newOrgObjectList, "1"});

            // legalOrg keeps the permitted organizations that are also sub-nodes, in
            // permission-list order; for example, permitted [10, 20, 30] and sub-nodes [20, 30,
            // 40] give [20, 30].
            List<Long> legalOrgList = orgIds.stream().filter(adminNodes::contains).collect(Collectors.toList());
            pageCache.put("legalOrg", legalOrgList);
        }
    }

    /**
     * hrbuIds must already be in the cache, holding a JSON array of every unit id under each bill
     * form id plus "all". This method writes only the per-bill keys and leaves the all lists
     * untouched, so each new selection is matched against the full lists rather than against the
     * previous result.
     */
    private void changeHRBUS(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        HRPageCache pageCache = new HRPageCache(this.getView());
        //业务单元页签过滤条件的判断
        DynamicObjectCollection newHRBUObjects = (DynamicObjectCollection) changeData[0].getNewValue();
        try {
            // Clearing the selection restores each bill type's full unit list instead of leaving
            // it empty.
            if (newHRBUObjects == null || newHRBUObjects.size() == 0) {
                setDefaultHRBUCacheValue(pageCache);
            } else {
                Map<String, Object> hrbuIds = (Map<String, Object>) pageCache.get("hrbuIds", Map.class);
                String inComJson = (String) hrbuIds.get("hers_intratransferbillall");
                String inCroComJson = (String) hrbuIds.get("hers_transferinbillall");
                String outCroComJson = (String) hrbuIds.get("hers_crosstransferbillall");
                String intenJson = (String) hrbuIds.get("hers_tranintentionbillall");
                List<Long> inComLists = (List<Long>) HRJSONUtils.cast(inComJson, List.class, new Class[]{Long.class});
                List<Long> inCroComLists = (List<Long>) HRJSONUtils.cast(inCroComJson, List.class, new Class[]{Long.class});
                List<Long> outCroComLists = (List<Long>) HRJSONUtils.cast(outCroComJson, List.class, new Class[]{Long.class});
                List<Long> intenLists = (List<Long>) HRJSONUtils.cast(intenJson, List.class, new Class[]{Long.class});
                List<Long> inComSelectLists = new ArrayList<>();
                List<Long> inCroComSelectLists = new ArrayList<>();
                List<Long> outCroComSelectLists = new ArrayList<>();
                List<Long> intenSelectLists = new ArrayList<>();
                // A selected unit is kept for each bill type whose full list contains it. For
                // example, a full intra-company list [1, 2, 3] and a selection [2, 5] store [2]
                // under hers_intratransferbill, and a bill type that contains none of the selected
                // units gets an empty list.
                for (DynamicObject object : newHRBUObjects) {
                    DynamicObject org = (DynamicObject) object.get("fbasedataid");
                    Long orgId = org.getLong("id");
                    if (inComLists.contains(orgId)) {
                        inComSelectLists.add(orgId);
                    }
                    if (inCroComLists.contains(orgId)) {
                        inCroComSelectLists.add(orgId);
                    }
                    if (outCroComLists.contains(orgId)) {
                        outCroComSelectLists.add(orgId);
                    }
                    if (intenLists.contains(orgId)) {
                        intenSelectLists.add(orgId);
                    }
                }
                hrbuIds.put("hers_intratransferbill", inComSelectLists);
                hrbuIds.put("hers_transferinbill", inCroComSelectLists);
                hrbuIds.put("hers_crosstransferbill", outCroComSelectLists);
                hrbuIds.put("hers_tranintentionbill", intenSelectLists);
                // The whole map, including the all entries, is stored back under hrbuIds.
                pageCache.put("hrbuIds", hrbuIds);
            }
        } catch (IOException ex) {
            // A JSON parse failure is only logged, so the per-bill lists keep their previous
            // values while propertyChanged still refreshes the grid.
            logger.error(ex);
        }
    }

    /**
     * Copies each bill type's full list, parsed from its JSON all entry, into that bill type's own
     * key. Parse errors propagate to changeHRBUS, which logs them.
     */
    private void setDefaultHRBUCacheValue(HRPageCache pageCache) throws IOException {
        Map<String, Object> hrbuIds = (Map<String, Object>)pageCache.get("hrbuIds", Map.class);
        String inComJson = (String)hrbuIds.get("hers_intratransferbillall");
        String inCroComJson = (String)hrbuIds.get("hers_transferinbillall");
        String outCroComJson = (String)hrbuIds.get("hers_crosstransferbillall");
        String intenJson = (String)hrbuIds.get("hers_tranintentionbillall");
        List<Long> inComLists = HRJSONUtils.cast(inComJson, List.class, new Class[]{Long.class});
        List<Long> inCroComLists = HRJSONUtils.cast(inCroComJson, List.class, new Class[]{Long.class});
        List<Long> outCroComLists = HRJSONUtils.cast(outCroComJson, List.class, new Class[]{Long.class});
        List<Long> intenLists = HRJSONUtils.cast(intenJson, List.class, new Class[]{Long.class});
        hrbuIds.put("hers_intratransferbill", inComLists);
        hrbuIds.put("hers_transferinbill", inCroComLists);
        hrbuIds.put("hers_crosstransferbill", outCroComLists);
        hrbuIds.put("hers_tranintentionbill", intenLists);
        pageCache.put("hrbuIds", hrbuIds);
    }
}
