/*
 * Builds the administrative organization tree beside a list and turns a clicked node into a filter
 * for that list. The root row is loaded by the root id, and child rows are loaded one parent at a
 * time. When the custom parameter IsShowDepartment is false, children are narrowed to two
 * organization type ids. Children are ordered by long number, and each child's isleaf flag is then
 * recomputed from sub-organization counts. The counts come from AdminOrgBusinesServiceHelper,
 * using the same show-department and show-disable flags. Clicking any node other than the root
 * selects that node and all its descendants by long-number prefix, and the list is filtered on
 * affiliateadminorg in those ids.
 */
package kd.hr.hers.formplugin.web.file.depemp.main;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;
import kd.hr.hers.business.service.AdminOrgBusinesServiceHelper;
import kd.hr.hers.business.service.AdminOrgQueryParamInfo;

public class ERFileTreeListPlugIn extends HRStandardTreeList {

    public ERFileTreeListPlugIn() {
        super("haos_adminstruct", "100000", false);
    }

    @Override
    protected DynamicObject getRootDynamicObject() {
        // The aliases make the row carry the referenced organization's own id and name under the
        // keys id and name, rather than the structure record's fields.
        String selectFields = "adminorg.id id, adminorg.name name,longnumber";
        QFilter filter = new QFilter("adminorg", "=", getRootId());
        QFilter[] filters = {filter};
        return HRBaseDaoFactory.getInstance(getEntityName()).queryOriginalOne(selectFields, filters);
    }

    @Override
    protected DynamicObjectCollection getTreeViewCollection(String entityName, String parentId) {
        // isleaf is fetched here but is always overwritten later by
        // resetIsLeafFieldOfDynamicObject, so its stored value is not what the tree finally shows.
        String selectFields = "adminorg.id id, adminorg.name name,parent,longnumber,isleaf";
        QFilter filter = new QFilter("parent", "=", parentId);
        Boolean isShowDepartmentParam = (Boolean) this.getView().getFormShowParameter().getCustomParam("IsShowDepartment");
        // An absent parameter means departments are shown, so no type filter is added.
        boolean isShowDepartment = isShowDepartmentParam != null ? isShowDepartmentParam : true; // 是否显示部门
        Boolean isShowDisableParam = (Boolean) this.getView().getFormShowParameter().getCustomParam("IsShowDisable");
        // An absent parameter means disabled organizations are not requested; the flag only
        // reaches the sub-count query through AdminOrgQueryParamInfo.
        boolean isShowDisable = isShowDisableParam != null ? isShowDisableParam : false; // 是否显示禁用
        QFilter[] filters = null;
        if (!isShowDepartment) {
            Set<Long> idSet = new HashSet<>();
            // 不显示部门时只查询这两种组织类型
            idSet.add(Long.parseLong("1020"));
            idSet.add(Long.parseLong("1010"));
            // The type filter is combined with the parent filter, so only direct children of these
            // two types are returned.
            QFilter companyTypeFilter = new QFilter("adminorg.adminorgtype.adminorgtypest", "in", idSet);
            filters = new QFilter[] {filter, companyTypeFilter};
        } else {
            filters = new QFilter[] {filter};
        }
        // Sorting by long number keeps siblings in code order in the tree.
        DynamicObjectCollection dynObjColl = HRBaseDaoFactory.getInstance(entityName).queryColl(selectFields, filters, "longnumber");
        // The ids are turned into strings because the sub-count map is keyed by string id.
        List<String> orgIdList = getOrgIdList(dynObjColl);
        AdminOrgQueryParamInfo queryParamInfo = new AdminOrgQueryParamInfo(isShowDepartment, isShowDisable);
        this.resetIsLeafFieldOfDynamicObject(dynObjColl, orgIdList, queryParamInfo);
        return dynObjColl;
    }

    private List<String> getOrgIdList(DynamicObjectCollection dynObjColl) {
        List<String> orgIdList = new ArrayList<>(dynObjColl.size());
        int size = dynObjColl.size();
        for (int i = 0; i < size; i++) {
            orgIdList.add(String.valueOf(dynObjColl.get(i).get("id")));

        }
        return orgIdList;
    }

    private void resetIsLeafFieldOfDynamicObject(DynamicObjectCollection dynObjColl, List<String> orgIdList,
                                                 AdminOrgQueryParamInfo queryParamInfo) {
        // An empty child set skips the service call and leaves the collection unchanged.
        if (orgIdList.size() > 0) {
            Map<String, Integer> subOrgCountMap = AdminOrgBusinesServiceHelper.getSubAdminOrgCountMap(queryParamInfo, orgIdList);
            DynamicObject dynObj = null;
            int size = dynObjColl.size();
            for (int i = 0; i < size; i++) {
                dynObj = dynObjColl.get(i);
                long id = dynObj.getLong("id");
                // A missing entry or a zero count marks the node as a leaf. For example, a count
                // of 3 sets isleaf to false, while no entry sets it to true.
                if (subOrgCountMap.get(String.valueOf(id)) != null && subOrgCountMap.get(String.valueOf(id)) > 0) {
                    dynObj.set("isleaf", Boolean.FALSE);
                } else {
                    dynObj.set("isleaf", Boolean.TRUE);
                }
            }
        }
    }

    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        String focusNodeId = e.getNodeId().toString();
        QFilter nodeClickFilter = null;
        // Clicking the root builds no node filter, and null is returned.
        if (!this.getTreeModel().getRoot().getId().equals(focusNodeId)) {
            QFilter focusNodeFilter = new QFilter("adminorg.id", "=", focusNodeId);
            DynamicObject focusNodeDy = HRBaseDaoFactory.getInstance(getEntityName()).queryOne("longnumber", focusNodeFilter);
            String focusNodeLongNumber = (String) focusNodeDy.get("longnumber");
            // This matches descendants whose long number starts with the node's own long number
            // plus "!". For example, node "A!B" matches "A!B!C" but not "A!BC".
            QFilter filter = new QFilter("longnumber", "like", focusNodeLongNumber + "!%");
            // The node itself has no trailing "!", so it is added with an or.
            filter.or(focusNodeFilter);
            QFilter[] filters = {filter};
            DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance(getEntityName()).queryColl("adminorg.id adminorg", filters, null);
            List<Long> ids = new ArrayList<>(dyColl.size());
            int size = dyColl.size();
            for (int i = 0; i < size; i++) {
                ids.add(dyColl.get(i).getLong("adminorg"));
            }
            // The list is then limited to rows whose affiliated organization is the clicked node
            // or one of its descendants.
            nodeClickFilter = new QFilter("affiliateadminorg.id", "in", ids);
        }
        return nodeClickFilter;
    }
}
