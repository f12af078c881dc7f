// Stands in for the haos app's service (IHAOSService, admin organisations), over the store's rows of
// haos_adminorg: parentorg (the parent org), iscompany, leader (a hers_person), hrbu (the bos_org that
// manages it).
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Rows;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HAOSService {
    static final String ORG = "haos_adminorg";

    static Long id(Object v) {
        java.math.BigDecimal n = Values.number(v);
        return n == null ? null : n.longValue();
    }

    private static DynamicObject org(Object id) {
        return Store.get().load(ORG, id(id));
    }

    /** The org, then its parent, and so on up to the root. */
    private static List<DynamicObject> upward(Object orgId) {
        List<DynamicObject> chain = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (DynamicObject o = org(orgId); o != null && seen.add(id(o.getPkValue())); o = org(Rows.value(o, "parentorg"))) {
            chain.add(o);
        }
        return chain;
    }

    /** The given orgs (one id or a collection of ids) and every org below them, found by the parent ids. */
    public List<Long> getSubAdminOrgList(Object orgIds, Object includeSelf) {
        Set<Long> out = new LinkedHashSet<>();
        List<Long> level = new ArrayList<>();
        for (Object o : Values.asList(orgIds)) {
            level.add(id(o));
        }
        if ("1".equals(String.valueOf(includeSelf))) {
            out.addAll(level);
        }
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject child : Store.get().load(ORG, new QFilter[]{new QFilter("parentorg", "in", level)}, "id")) {
                if (out.add(id(child.getPkValue()))) {
                    next.add(id(child.getPkValue()));
                }
            }
            level = next;
        }
        return new ArrayList<>(out);
    }

    /** The company the org belongs to: the nearest company at or above it, or with group true the top-most one. */
    public DynamicObject getCompanyByAdminOrgId(Object orgId, Object group) {
        DynamicObject company = null;
        for (DynamicObject o : upward(orgId)) {
            if (o.getBoolean("iscompany")) {
                company = o;
                if (!Values.bool(group)) {
                    break;
                }
            }
        }
        return company;
    }

    /** The id of the person who leads the org; 0 when it has none. */
    public Long getAdminOrgLeaderInfo(Object orgId) {
        DynamicObject o = org(orgId);
        Long leader = o == null ? null : id(Rows.value(o, "leader"));
        return leader == null ? 0L : leader;
    }

    /** The HR business unit that manages the org: its own, or that of the nearest org above it; under "hrbu". */
    public Map<String, Object> getHRBUFromManageRelStratgy(Object orgId, Object viewId, Object relationType) {
        Map<String, Object> out = new HashMap<>();
        for (DynamicObject o : upward(orgId)) {
            if (o.getDynamicObject("hrbu") != null) {
                out.put("hrbu", o.getDynamicObject("hrbu"));
                break;
            }
        }
        return out;
    }
}
