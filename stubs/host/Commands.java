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
            default:
                return false;
        }
    }

    /** The focus moves to a row of an entry grid. */
    static void entryRowClick(FormView view, String key, int row) {
    }
}
