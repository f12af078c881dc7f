// Stands in for the host platform's HR base layer: the base of tree lists of admin orgs: the tree of the
// admin structure (haos_adminstruct: adminorg, parent org, longnumber, isleaf) from its top org down.
package kd.hr.hbp.formplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class HRAdminOrgTreeList extends HRStandardTreeList {
    private static final String STRUCT = "haos_adminstruct";

    protected HRAdminOrgTreeList() {
        super(STRUCT, null, false);
    }

    /** The top org of the structure: the one without a parent. */
    @Override
    protected String getRootId() {
        for (DynamicObject row : QueryServiceHelper.query(STRUCT, "adminorg.id id,parent", null, "longnumber")) {
            if (row.get("parent") == null || row.getLong("parent") == 0L) {
                return row.getString("id");
            }
        }
        return null;
    }

    @Override
    protected DynamicObject getRootDynamicObject() {
        return QueryServiceHelper.queryOne(getEntityName(), "adminorg.id id,adminorg.name name,longnumber",
                new QFilter[]{new QFilter("adminorg", "=", getRootId())});
    }

    @Override
    protected DynamicObjectCollection getTreeViewCollection(String entityName, String parentId) {
        return QueryServiceHelper.query(entityName, "adminorg.id id,adminorg.name name,parent,longnumber,isleaf",
                new QFilter[]{new QFilter("parent", "=", parentId)}, "longnumber");
    }
}
