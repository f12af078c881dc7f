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
}
