// Stands in for the host platform: the log of one imported file: its messages by level (0: a row's error,
// 3: the file failed); each message goes to the run's log too.
package kd.bos.entity.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;

import host.Host;

public class ImportLogger {
    private final String file;

    public ImportLogger(String file) {
        this.file = file;
    }

    public void log(int level, String message) {
        Host.get().log("import " + file + " [" + level + "]: " + message);
    }

    public static String formatException(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        String text = out.toString();
        return text.contains("\n") ? text.substring(0, text.indexOf('\n')).trim() : text.trim();
    }

    /** A message about an imported row. */
    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
