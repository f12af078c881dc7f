// Stands in for the host platform: the main orgs (business units) where the signed-in user holds
// permission on a form, from the run's grants (HRPermissionServiceHelper), as ids or as a filter.
package kd.bos.entity.filter;

import java.util.List;

import host.Layouts;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;

public final class PermissionFilterUtil {
    private PermissionFilterUtil() {
    }

    /** The orgs (of the main org field's base data) where the user holds any permission on the form. */
    public static List<Long> getMainOrgIds(BasedataProp mainOrgProp, String formId) {
        return HRPermissionServiceHelper.getPermHROrgs(Layouts.get(formId).appId, formId);
    }

    /** A filter on the main org base data: its rows where the user holds permission on the form. */
    public static QFilter getMainOrgFilter(BasedataProp mainOrgProp, String formId) {
        return new QFilter("id", "in", getMainOrgIds(mainOrgProp, formId));
    }
}
