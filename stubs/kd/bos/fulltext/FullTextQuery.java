// Stands in for the host platform: searches the in-memory full-text index.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Rows;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class FullTextQuery {
    FullTextQuery() {
    }

    public List<FTRowData> search(String index, String fields, FTFilter filter, int pageIndex, int pageSize) {
        return search(index, fields, filter, new String[0], pageIndex, pageSize);
    }

    /** One page (from 1) of the documents that pass the filter, in the sort order, with the asked fields. */
    public List<FTRowData> search(String index, String fields, FTFilter filter, String[] sortFields, int pageIndex,
                                  int pageSize) {
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject doc : Store.get().load(index, null, "id")) {
            if (filter == null || filter.test(doc)) {
                hits.add(doc);
            }
        }
        hits.sort(Rows.order(String.join(",", sortFields)));
        List<FTRowData> out = new ArrayList<>();
        for (int i = (pageIndex - 1) * pageSize; i < hits.size() && i < pageIndex * pageSize; i++) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String[] f : Rows.fields(fields)) {
                values.put(f[1].toLowerCase(java.util.Locale.ROOT), hits.get(i).values().get(f[0].toLowerCase(java.util.Locale.ROOT)));
            }
            out.add(new FTRowData(String.valueOf(hits.get(i).getPkValue()), values));
        }
        return out;
    }
}
