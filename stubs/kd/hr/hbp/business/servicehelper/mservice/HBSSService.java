// Stands in for the hbss app's service (IHBSSService, HR base data), over the store's rows of
// hbss_permfile (a user's permission file: user, adminorg, includesub), hbss_personrole (a person's
// work roles: person, role, startdate, enddate) and hbss_reportrel (administrative reporting lines:
// person, empposorgrel, superior, in their order).
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Rows;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HBSSService {
    private static final String ROLES = "hbss_personrole";
    private static final String ROLE_FIELDS = "id,person,role.id,role.name,startdate,enddate";

    /** The admin orgs the user's permission files grant, with the orgs below them where a file includes them. */
    public List<Long> getOrgListFromPermFiles(Object userId) {
        Set<Long> out = new LinkedHashSet<>();
        for (DynamicObject file : Store.get().load("hbss_permfile", new QFilter[]{new QFilter("user", "=", userId)}, "id")) {
            Object org = Rows.value(file, "adminorg");
            out.addAll(file.getBoolean("includesub") ? new HAOSService().getSubAdminOrgList(org, "1")
                    : List.of(HAOSService.id(org)));
        }
        return new ArrayList<>(out);
    }

    /** The person's work roles in force today. */
    public DynamicObjectCollection getRoleByPersonId(Object personId) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        QFilter current = new QFilter("startdate", "<=", today).or("startdate", "=", null);
        QFilter open = new QFilter("enddate", ">=", today).or("enddate", "=", null);
        return Store.get().query(ROLES, ROLE_FIELDS, new QFilter[]{new QFilter("person", "=", personId), current, open},
                "startdate", -1);
    }

    /** All the person's work roles, past and present. */
    public DynamicObjectCollection getRolesHisByPersonId(Object personId) {
        return Store.get().query(ROLES, ROLE_FIELDS, new QFilter[]{new QFilter("person", "=", personId)}, "startdate", -1);
    }

    /**
     * The person's direct superiors by administrative reporting, per position relation (all the
     * person's, when none is given).
     */
    public Map<Long, List<Long>> getSuperiorByAdministrativeReport(Object personId, Object orgId, Object empposorgrelId) {
        QFilter f = new QFilter("person", "=", personId);
        if (empposorgrelId != null) {
            f.and("empposorgrel", "=", empposorgrelId);
        }
        Map<Long, List<Long>> out = new LinkedHashMap<>();
        for (DynamicObject line : Store.get().load("hbss_reportrel", new QFilter[]{f}, "id")) {
            Long rel = HAOSService.id(Rows.value(line, "empposorgrel"));
            out.computeIfAbsent(rel == null ? 0L : rel, k -> new ArrayList<>()).add(HAOSService.id(Rows.value(line, "superior")));
        }
        return out;
    }

    /** For each person, the superiors by position relation. */
    public Map<Long, Map<Long, List<Long>>> getSuperiors(Object personIds) {
        Map<Long, Map<Long, List<Long>>> out = new LinkedHashMap<>();
        for (Object p : Values.asList(personIds)) {
            out.put(HAOSService.id(p), getSuperiorByAdministrativeReport(p, null, null));
        }
        return out;
    }
}
