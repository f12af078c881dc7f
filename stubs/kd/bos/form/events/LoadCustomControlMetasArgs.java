// Stands in for the host platform: controls that plug-ins add to the form's layout as it loads.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    /** The default values of the fields among the added controls, by field key: a new row starts with them. */
    public Map<String, Object> fieldDefaults() {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(items, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void collect(List<?> controls, Map<String, Object> out) {
        for (Object c : controls) {
            if (!(c instanceof Map)) {
                continue;
            }
            Map<String, Object> m = (Map<String, Object>) c;
            if (m.get("defvalue") != null && m.get("id") != null) {
                out.put(String.valueOf(m.get("id")), m.get("defvalue"));
            }
            if (m.get("items") instanceof List) {
                collect((List<?>) m.get("items"), out);
            }
        }
    }
}
