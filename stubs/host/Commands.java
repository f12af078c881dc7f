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
                current.get().fire("customEvent", new kd.bos.form.events.CustomEventArgs(current.get().getControl(w.get(1)),
                        w.get(1), w.get(2), w.size() > 3 ? w.get(3) : null));
                return true;
            case "f7": // f7 FIELD: the user opens the lookup of a basedata field
                ((kd.bos.form.field.BasedataEdit) current.get().getControl(w.get(1))).click();
                return true;
            case "tab": // tab KEY TABKEY: the user selects a tab page
                ((kd.bos.form.container.Tab) current.get().getControl(w.get(1))).select(w.get(2));
                return true;
            case "upload": // upload KEY FILE: the user uploads a file onto an attachment or image control
                current.get().getControl(w.get(1)).upload(w.get(2));
                return true;
            case "link": // link FIELD ROW: the user clicks a hyperlink field of a row
                kd.bos.form.events.HyperLinkClickEvent.click(current.get(), w.get(1), Integer.parseInt(w.get(2)));
                return true;
            default:
                return false;
        }
    }

    /** The focus moves to a row of an entry grid: the grid selects it and its row-click listeners hear it. */
    static void entryRowClick(FormView view, String key, int row) {
        if (view.getControl(key) instanceof kd.bos.form.control.EntryGrid) {
            ((kd.bos.form.control.EntryGrid) view.getControl(key)).rowClick(row);
        }
    }
}
