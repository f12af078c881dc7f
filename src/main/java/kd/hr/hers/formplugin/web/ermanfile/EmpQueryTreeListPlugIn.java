/*
 * Filters the person-file list from the administrative organization tree. Clicking a non-root node
 * limits rows to files whose direct affiliated organization is that node or any organization under
 * it. Clicking the root adds no node filter. getHRFilterFieldInfo maps the tree's adminorg field
 * to the list's affiliateadminorg field.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRAdminOrgTreeList;

/**
 * 人事档案查询树列表附加控制类
 */
public class EmpQueryTreeListPlugIn extends HRAdminOrgTreeList {


    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        String focusNodeId = e.getNodeId().toString();// 单击节点ID
        QFilter nodeClicFilter = null;
        // The root node yields a null filter, so no organization restriction applies.
        if (!getTreeModel().getRoot().getId().equals(focusNodeId)) {
            QFilter focusNodeFilter = new QFilter("adminorg.id", "=", Long.valueOf(focusNodeId));
            DynamicObject focusNodeDy = HRBaseDaoFactory.getInstance(getEntityName()).queryOne("longnumber", focusNodeFilter);
            String focusNodeLongNumber = (String) focusNodeDy.get("longnumber");
            // Descendants carry the node's long number followed by "!", so 01!02 matches 01!02!03
            // but not 01!020. The or adds the node itself.
            QFilter filter = new QFilter("longnumber", "like", focusNodeLongNumber + "!%");// 包括下级组织
            filter.or(focusNodeFilter);
            QFilter[] filters = new QFilter[]{filter};
            DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance(getEntityName()).queryColl("adminorg.id adminorg", filters, null);
            List<Long> ids = new ArrayList<>(dyColl.size());
            int size = dyColl.size();
            for (int i = 0; i < size; i++) {
                ids.add(dyColl.get(i).getLong("adminorg"));
            }
            // The collected organization ids are matched against each file's directly affiliated
            // organization, not against the organization of the node's tree.
            nodeClicFilter = new QFilter("affiliateadminorg.id", "in", ids);//按直接归属组织查询
        }
        return nodeClicFilter;
    }

    @Override
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        //组织树形列表过滤字段
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = new ArrayList<>();
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", "affiliateadminorg");
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        return new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }
}
