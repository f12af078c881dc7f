// Stands in for the host platform: the launcher's commands for the host's other events.
package host;

import java.util.List;
import java.util.function.Supplier;

import kd.bos.mvc.form.FormView;

final class Commands {
    private Commands() {
    }

    /** Runs a command the launcher itself does not know; false when none does. */
    static boolean run(List<String> w, Supplier<FormView> current) throws Exception {
        switch (w.get(0)) {
            case "custom": // custom KEY EVENTNAME [ARGS]: a custom control of the client raises an event
                current.get().fire("customEvent", new kd.bos.form.events.CustomEventArgs(
                        current.get().getControl(w.get(1)), w.get(1), w.get(2), w.size() > 3 ? w.get(3) : null));
                return true;
            case "f7": // f7 FIELD: the user opens the lookup of a basedata field, or of a list's filter column
                if (current.get() instanceof kd.bos.mvc.list.ListView
                        && current.get().getLayout().filters.containsKey(w.get(1))) {
                    current.get().<kd.bos.filter.FilterContainer>getControl(kd.bos.filter.FilterContainer.KEY).lookup(w.get(1));
                    return true;
                }
                ((kd.bos.form.field.BasedataEdit) current.get().getControl(w.get(1))).click();
                return true;
            case "tab": // tab KEY TABKEY: the user selects a tab page
                ((kd.bos.form.container.Tab) current.get().getControl(w.get(1))).select(w.get(2));
                return true;
            case "upload": // upload KEY FILE: the user uploads a file onto an attachment or image control
                current.get().getControl(w.get(1)).upload(Launcher.file(w.get(2)).toUri().toString());
                return true;
            case "unload": // unload KEY INDEX [INDEX ...]: the user removes the files at those positions from an attachment or image control
                current.get().getControl(w.get(1)).removeUploaded(w.subList(2, w.size()).stream().mapToInt(Integer::parseInt).toArray());
                return true;
            case "link": // link FIELD ROW: the user clicks a hyperlink field of a row
                kd.bos.form.events.HyperLinkClickEvent.click(current.get(), w.get(1), Integer.parseInt(w.get(2)));
                return true;
            case "dblrow": // dblrow KEY ROW: a double tap on a list row
                ((kd.bos.mvc.list.ListView) current.get()).rowClick(w.get(1), Integer.parseInt(w.get(2)), true);
                return true;
            case "select": // select ROW [ROW ...]: the user ticks these rows of a list, besides those already ticked
                for (String r : w.subList(1, w.size())) {
                    ((kd.bos.mvc.list.ListView) current.get()).select(Integer.parseInt(r));
                }
                return true;
            case "node": // node NODEID: a click on a node of a tree list's tree
                Host.fire(current.get().getPlugins(), "nodeClick", w.get(1));
                return true;
            case "filter": // filter FIELD [VALUE ...]: the user chooses values in a list's filter panel (none: clears)
                current.get().<kd.bos.filter.FilterContainer>getControl(kd.bos.filter.FilterContainer.KEY)
                        .choose(w.get(1), new java.util.ArrayList<>(w.subList(2, w.size())));
                ((kd.bos.mvc.list.ListView) current.get()).refresh();
                return true;
            case "query": // query: the user queries a report with its filter panel's values
                kd.bos.report.plugin.AbstractReportFormPlugin.query(current.get());
                return true;
            case "qing": // qing: the analysis extracts the data of the current form's analysis providers
                kd.bos.entity.qing.IQingDataProvider.extract(current.get());
                return true;
            case "task": // task CLASS [key=value ...]: the schedule runs a task with these parameters
                ((kd.bos.schedule.executor.AbstractTask) create(w.get(1))).execute(kd.bos.context.RequestContext.get(),
                        params(w, 2));
                Host.get().log("task " + w.get(1) + " done");
                return true;
            case "wf": // wf CLASS BUSINESSKEY: the process of a bill calls a workflow plug-in
                kd.bos.workflow.engine.impl.ExecutionEntity.notify((kd.bos.workflow.engine.extitf.IWorkflowPlugin)
                        create(w.get(1)), w.get(2));
                return true;
            case "ai": // ai CLASS COMMAND [key=value ...]: the AI assistant sends a command to a web API plug-in
                kd.bos.bill.events.AICommandEvent ai = new kd.bos.bill.events.AICommandEvent(w.get(1),
                        new kd.bos.bill.AICommand(w.get(2), params(w, 3)));
                ((kd.bos.bill.AbstractBillWebApiPlugin) create(w.get(1))).doAICommand(ai);
                Host.get().log("ai " + w.get(2) + ": " + com.alibaba.fastjson.JSON.toJSONString(
                        ai.getResult() == null ? null : ai.getResult().getData()));
                return true;
            case "import": // import CLASS FORMID FILE [option=value ...]: an import plug-in imports a sheet
                kd.bos.form.plugin.impt.BatchImport.run(w.get(1), w.get(2), Launcher.file(w.get(3)), params(w, 4));
                return true;
            default:
                return false;
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The name=value words from an index on. */
    private static java.util.Map<String, Object> params(List<String> w, int from) {
        java.util.Map<String, Object> out = new java.util.LinkedHashMap<>();
        for (String p : w.subList(Math.min(from, w.size()), w.size())) {
            int eq = p.indexOf('=');
            out.put(p.substring(0, eq), Launcher.value(p.substring(eq + 1)));
        }
        return out;
    }

    /** The focus moves to a row of an entry grid: the grid selects it and its row-click listeners hear it. */
    static void entryRowClick(FormView view, String key, int row) {
        if (view.getControl(key) instanceof kd.bos.form.control.EntryGrid) {
            ((kd.bos.form.control.EntryGrid) view.getControl(key)).rowClick(row);
        }
    }
}
