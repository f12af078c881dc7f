// Stands in for the hpbs app's service (IHPBSService, HR business parameters), over the store's rows of
// hpbs_dynfilecnf: the file page shown for a page kind: pagebelong, formid, cnfid.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HPBSService {
    /** The form (and its configuration) of the file page of the kind info.pagebelongid; null when none is set. */
    public Map<String, Object> getDynFileInfo(Object info) {
        Object kind = ((Map<?, ?>) info).get("pagebelongid");
        List<DynamicObject> rows = Store.get().load("hpbs_dynfilecnf",
                new QFilter[]{new QFilter("pagebelong", "=", kind)}, "id");
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> out = new HashMap<>();
        out.put("formid", rows.get(0).getString("formid"));
        out.put("cnfid", rows.get(0).get("cnfid"));
        return out;
    }
}
