// Stands in for the host platform: attachments of a form's row, kept as bos_attachment rows in the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    private static QFilter[] of(String formId, Object pkId) {
        return new QFilter[]{new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", String.valueOf(pkId))};
    }

    /** The attachments of the form's row in that panel, oldest first: uid, name, url, size, type, createdate. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        QFilter[] filters = of(formId, pkId);
        for (DynamicObject r : Store.get().load(ENTITY, filters, "fcreatetime")) {
            if (!panelKey.equalsIgnoreCase(r.getString("fattachmentpanel"))) {
                continue;
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("uid", r.getString("fnumber"));
            a.put("name", r.getString("fattachmentname"));
            a.put("url", r.getString("ffileid"));
            a.put("size", r.get("fattachmentsize"));
            a.put("type", r.getString("fextname"));
            a.put("createdate", r.getDate("fcreatetime"));
            out.add(a);
        }
        return out;
    }

    /** Keeps uploaded files (each a map of uid, name, url, size) under the row, by panel key. */
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) {
        for (Map.Entry<String, Object> panel : attachments.entrySet()) {
            for (Object o : (List<?>) panel.getValue()) {
                Map<?, ?> file = (Map<?, ?>) o;
                String name = String.valueOf(file.get("name"));
                DynamicObject r = new DynamicObject(Store.get().type(ENTITY));
                r.set("fnumber", file.get("uid"));
                r.set("fbilltype", formId);
                r.set("finterid", String.valueOf(pkId));
                r.set("fattachmentname", name);
                r.set("faliasfilename", name);
                r.set("fextname", name.substring(name.lastIndexOf('.') + 1));
                r.set("fattachmentsize", file.get("size"));
                r.set("ffileid", file.get("url"));
                r.set("fcreatemen", RequestContext.get().getUserId());
                r.set("fcreatetime", new Date());
                r.set("fattachmentpanel", panel.getKey());
                r.set("fbillstatus", "1");
                Store.get().save(ENTITY, r);
                Host.get().log("attachment " + name + " saved to " + formId + " " + pkId + " (" + appId + ")");
            }
        }
    }

    /** Removes the row's attachment of that uid. */
    public static void remove(String formId, Object pkId, Object uid) {
        QFilter[] filters = of(formId, pkId);
        QFilter[] withUid = {filters[0], filters[1], new QFilter("fnumber", "=", uid)};
        if (Store.get().delete(ENTITY, withUid) > 0) {
            Host.get().log("attachment " + uid + " removed from " + formId + " " + pkId);
        }
    }
}
