// Stands in for the host platform's HR base layer: the base of HR lists filtered by the user's
// permission: the admin org field by the admin orgs of the user's permission files, the business unit
// field by the orgs where the user holds permission on the business unit's entity (none named: the list's bill form).
package kd.hr.hbp.formplugin.web;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

public abstract class HRFilterList extends HRDataBaseList {
    /** The list's admin org field (empty: none). */
    protected abstract String getAdminOrgFilterField();

    /** The list's business unit field (empty: none). */
    protected abstract String getBUFilterField();

    protected abstract String getBUFilterAppId();

    /** The entity whose permission gives the business units. */
    protected abstract String getBUFilterEntityName();

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String adminOrgField = getAdminOrgFilterField();
        if (!HRStringUtils.isEmpty(adminOrgField)) {
            e.getQFilters().add(HRCommonFilterTool.getAllAdminPermFilter(RequestContext.get().getCurrUserId(), "in",
                    adminOrgField));
        }
        String buField = getBUFilterField();
        if (!HRStringUtils.isEmpty(buField)) {
            String entity = getBUFilterEntityName();
            e.getQFilters().add(new QFilter(buField, "in", HRPermissionServiceHelper.getPermHROrgs(getBUFilterAppId(),
                    HRStringUtils.isEmpty(entity) ? ((kd.bos.list.IListView) getView()).getBillFormId() : entity)));
        }
    }
}
