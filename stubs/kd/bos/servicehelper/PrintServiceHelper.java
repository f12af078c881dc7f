// Stands in for the host platform: the print service. A print template is a layout: its plugins are the
// print plug-ins, its fields the template's custom fields, its columns the fields it prints (none: each
// row's fields and the custom fields). The "PDF" is a text rendering of the bills, which the run records.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Host;
import host.Layout;
import host.Layouts;
import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.orm.query.QFilter;

public final class PrintServiceHelper {
    private PrintServiceHelper() {
    }

    /** Prints the bills of the form with the template; the address of the printed file. */
    public static String createPdfUrl(String pageId, String formId, String templateId, Object[] pkIds) {
        Layout template = Layouts.get(templateId);
        String entity = Layouts.get(formId).entity;
        List<DynamicObject> rows = Store.get().load(entity, new QFilter[]{new QFilter("id", "in",
                pkIds == null ? new ArrayList<>() : Values.asList(pkIds))}, "id");
        Set<String> customFields = new LinkedHashSet<>(template.fields.keySet());
        CustomPrintDataEntitiesArgs args = new CustomPrintDataEntitiesArgs(formId, customFields, rows);
        for (String className : template.plugins) {
            try {
                Host.invoke(Class.forName(className).getDeclaredConstructor().newInstance(), "customPrintDataEntities", args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("print template " + templateId + " names plug-in " + className, e);
            }
        }
        String url = "print/" + templateId + "/" + pageId + ".pdf";
        Host.get().log("print " + url);
        for (DynamicObject row : args.getDataEntities()) {
            Set<String> keys = new LinkedHashSet<>(template.columns);
            if (keys.isEmpty()) {
                keys.addAll(row.values().keySet());
                keys.addAll(customFields);
            }
            List<String> cells = new ArrayList<>();
            for (String k : keys) {
                cells.add(k + "=" + Values.format(row.get(k)));
            }
            Host.get().log("  " + String.join(", ", cells));
        }
        return url;
    }
}
