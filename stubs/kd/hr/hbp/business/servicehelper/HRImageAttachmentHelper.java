// Stands in for the host platform's HR base layer: image attachments of a bill, kept as rows of an
// attachment entity: billid, formid, attmkey (the image control), url.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class HRImageAttachmentHelper {
    private HRImageAttachmentHelper() {
    }

    /** The urls of a bill's images, by the image control they belong to. */
    public static Map<String, List<String>> getImageAttms(String entity, long billId, String formId) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (DynamicObject row : Store.get().load(entity, new QFilter[]{new QFilter("billid", "=", billId),
            new QFilter("formid", "=", formId)}, "id")) {
            out.computeIfAbsent(row.getString("attmkey"), k -> new ArrayList<>()).add(row.getString("url"));
        }
        return out;
    }

    /** For each descriptor (attmkey, entityid, id), the bill's images of that key become the urls given for it. */
    public static void uploadImage(String entity, List<Map<String, Object>> attms, Map<String, List<String>> urls) {
        for (Map<String, Object> attm : attms) {
            String key = (String) attm.get("attmkey");
            keep(entity, attm.get("id"), (String) attm.get("entityid"), key, urls.get(key));
        }
    }

    /** The bill's images of each key become the urls given for it. */
    public static void uploadImage(String entity, Map<String, List<Object>> urls, Long billId, String formId) {
        urls.forEach((key, list) -> keep(entity, billId, formId, key, list));
    }

    private static void keep(String entity, Object billId, String formId, String key, List<?> urls) {
        Store.get().delete(entity, new QFilter[]{new QFilter("billid", "=", billId),
            new QFilter("formid", "=", formId), new QFilter("attmkey", "=", key)});
        for (Object url : urls == null ? new ArrayList<>() : urls) {
            DynamicObject row = new DynamicObject(Store.get().type(entity));
            row.set("billid", billId);
            row.set("formid", formId);
            row.set("attmkey", key);
            row.set("url", url);
            Store.get().save(entity, row);
        }
    }
}
