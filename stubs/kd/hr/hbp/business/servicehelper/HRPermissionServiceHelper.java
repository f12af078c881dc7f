// Stands in for the host platform's HR base layer: function permissions, answered from the run's data:
// each grant is a row of perm_userperm: user, entity (the form), permitem, and optionally app and org
// (no app: any app; no org: every org). A user with no row granted has no permission.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Store;
import host.Values;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class HRPermissionServiceHelper {
    public static final String GRANTS = "perm_userperm";

    private HRPermissionServiceHelper() {
    }

    /** The user's grants on the entity in the app (of one permission item, when it is given). */
    private static List<DynamicObject> grants(long userId, String appId, String entity, String permItem) {
        QFilter f = new QFilter("user", "=", userId).and("entity", "=", entity)
                .and(new QFilter("app", "=", null).or("app", "=", appId));
        if (permItem != null) {
            f.and("permitem", "=", permItem);
        }
        return Store.get().load(GRANTS, new QFilter[]{f}, "id");
    }

    public static boolean hasPerm(long userId, String appId, String entity, String permItem) {
        return !grants(userId, appId, entity, permItem).isEmpty();
    }

    /** Whether the user holds the permission item on the entity in that org. */
    public static boolean hasPermission(long userId, long orgId, String appId, String entity, String permItem) {
        for (DynamicObject g : grants(userId, appId, entity, permItem)) {
            if (g.get("org") == null || Values.same(g.get("org"), orgId)) {
                return true;
            }
        }
        return false;
    }

    /** The orgs where the signed-in user holds any permission on the entity; a grant without org gives every org. */
    public static List<Long> getPermHROrgs(String appId, String entity) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject g : grants(RequestContext.get().getCurrUserId(), appId, entity, null)) {
            if (g.get("org") == null) {
                for (DynamicObject org : Store.get().load("bos_org", null, "id")) {
                    orgs.add(Values.number(org.getPkValue()).longValue());
                }
            } else {
                orgs.add(Values.number(g.get("org")).longValue());
            }
        }
        return new ArrayList<>(orgs);
    }
}
