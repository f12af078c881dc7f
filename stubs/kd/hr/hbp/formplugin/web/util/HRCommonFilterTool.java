// Stands in for the host platform's HR base layer: filters of the admin orgs that a user's permission
// files grant (hbss_permfile, through the hbss service).
package kd.hr.hbp.formplugin.web.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;

public final class HRCommonFilterTool {
    private HRCommonFilterTool() {
    }

    /** The field compared (by the operator) with the admin orgs that the user's permission files grant. */
    @SuppressWarnings("unchecked")
    public static QFilter getAllAdminPermFilter(Long userId, String cp, String field) {
        List<Long> orgs = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService",
                "getOrgListFromPermFiles", userId);
        return new QFilter(field, cp, orgs);
    }

    /** Each list field of the info in the signed-in user's permitted admin orgs; null without fields. */
    public static QFilter assembleQFilterInfo(HRFilterFieldInfo info) {
        QFilter out = null;
        if (info != null) {
            for (HRFilterFieldItemInfo item : info.getItems()) {
                QFilter f = getAllAdminPermFilter(RequestContext.get().getCurrUserId(), "in", item.getEntityField());
                out = out == null ? f : out.and(f);
            }
        }
        return out;
    }
}
